// Stand-in for MPAndroidChart 2.1.x (not served): only the members this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.FillFormatter;

import java.util.List;

/** Entries of one line, with its line, circle and fill styling. */
public class LineDataSet extends DataSet<Entry> {
    private boolean drawFilled;
    private boolean drawCubic;
    private boolean drawCircles = true;
    private float circleSize = 8f;
    private float cubicIntensity = 0.2f;
    private float lineWidth = 1f;
    private int fillAlpha = 85;
    private int fillColor;
    private FillFormatter fillFormatter;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setDrawCubic(boolean enabled) {
        drawCubic = enabled;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setCircleSize(float size) {
        circleSize = size;
    }

    public void setCubicIntensity(float intensity) {
        cubicIntensity = Math.max(0.05f, Math.min(1f, intensity));
    }

    /**
     * Kept as given in this stub, while the library clamps the width to between 0.2 and 10 and
     * converts it from dp to pixels.
     */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setFillFormatter(FillFormatter formatter) {
        fillFormatter = formatter;
    }
}
