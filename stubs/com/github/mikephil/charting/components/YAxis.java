// Stand-in for MPAndroidChart 2.1.x (not served): only the members this app calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

/** A y axis (left or right) with its range and label settings. */
public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency axisDependency;
    private boolean startAtZero = true;
    /**
     * The custom bounds, spacing and start-at-zero setting are only stored here. No axis range is
     * computed from them, unlike MPAndroidChart, where they set the drawn range.
     */
    private float customAxisMax = Float.NaN;
    private float customAxisMin = Float.NaN;
    private float spaceTop = 10f;
    private float spaceBottom = 10f;
    private int labelCount = 6;
    private boolean forceLabels;
    private YAxisValueFormatter valueFormatter;

    public YAxis(AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
    }

    public void setStartAtZero(boolean enabled) {
        startAtZero = enabled;
    }

    public void setAxisMaxValue(float max) {
        customAxisMax = max;
    }

    public void setAxisMinValue(float min) {
        customAxisMin = min;
    }

    public void resetAxisMaxValue() {
        customAxisMax = Float.NaN;
    }

    public void resetAxisMinValue() {
        customAxisMin = Float.NaN;
    }

    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    public void setSpaceBottom(float percent) {
        spaceBottom = percent;
    }

    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, Math.min(25, count));
        forceLabels = force;
    }

    public void setValueFormatter(YAxisValueFormatter f) {
        valueFormatter = f;
    }
}
