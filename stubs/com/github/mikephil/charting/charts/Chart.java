// Stand-in for MPAndroidChart 2.1.x (not served): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Base of all charts: keeps the data, legend, listener and settings. A plain view: it draws
 * nothing of the chart.
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends ViewGroup {
    protected T data;
    protected Legend legend = new Legend();
    protected OnChartValueSelectedListener selectionListener;
    protected Highlight[] indicesToHighlight;

    public Chart(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public void setData(T data) {
        this.data = data;
        indicesToHighlight = null;
        invalidate();
    }

    public T getData() {
        return data;
    }

    /** Drops the data; the chart shows its no-data state. */
    public void clear() {
        data = null;
        indicesToHighlight = null;
        invalidate();
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    /** The x label at the given index, or null when there is none. */
    public String getXValue(int index) {
        if (data == null || data.getXVals().size() <= index) return null;
        return data.getXVals().get(index);
    }

    /** Highlights the value at the x-index in the given data set; the listener is not called. */
    public void highlightValue(int xIndex, int dataSetIndex) {
        if (data == null || xIndex < 0 || dataSetIndex < 0
                || xIndex >= data.getXVals().size() || dataSetIndex >= data.getDataSets().size()) {
            indicesToHighlight = null;
        } else {
            indicesToHighlight = new Highlight[]{new Highlight(xIndex, dataSetIndex)};
        }
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        selectionListener = l;
    }

    public void setDescription(String desc) {
    }

    public void setNoDataText(String text) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public Legend getLegend() {
        return legend;
    }
}
