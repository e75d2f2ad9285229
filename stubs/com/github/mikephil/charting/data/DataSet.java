// Stand-in for MPAndroidChart 2.1.x (not served): only the members this app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/** A labelled list of entries, ordered by x-index, with its colours and value styling. */
public abstract class DataSet<T extends Entry> {
    protected List<T> yVals;
    protected String label;
    protected List<Integer> colors = new ArrayList<>();
    protected int valueTextColor = Color.BLACK;
    protected float valueTextSize = 17f;
    protected ValueFormatter valueFormatter;
    protected YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    protected boolean drawValues = true;

    public DataSet(List<T> yVals, String label) {
        this.yVals = yVals == null ? new ArrayList<T>() : yVals;
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
    }

    public int getEntryCount() {
        return yVals.size();
    }

    public List<T> getYVals() {
        return yVals;
    }

    /**
     * Returns the entry at the given x-index, found by binary search over the entries; if none
     * has that x-index, the one with the closest x-index. Null when the set is empty.
     */
    public T getEntryForXIndex(int x) {
        int index = getEntryIndex(x);
        return index < 0 ? null : yVals.get(index);
    }

    private int getEntryIndex(int x) {
        int low = 0;
        int high = yVals.size() - 1;
        int closest = -1;
        while (low <= high) {
            int m = (high + low) / 2;
            int xIndex = yVals.get(m).getXIndex();
            if (x == xIndex) {
                // the first entry with this x-index
                while (m > 0 && yVals.get(m - 1).getXIndex() == x) m--;
                return m;
            }
            if (x > xIndex) low = m + 1;
            else high = m - 1;
            closest = m;
        }
        return closest;
    }

    /** Removes the entry at the given x-index; true if one was removed. */
    public boolean removeEntry(int xIndex) {
        for (int i = 0; i < yVals.size(); i++) {
            if (yVals.get(i).getXIndex() == xIndex) {
                yVals.remove(i);
                return true;
            }
        }
        return false;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (T e : yVals) min = Math.min(min, e.getVal());
        return yVals.isEmpty() ? 0f : min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T e : yVals) max = Math.max(max, e.getVal());
        return yVals.isEmpty() ? 0f : max;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setColor(int color) {
        colors = new ArrayList<>();
        colors.add(color);
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueFormatter(ValueFormatter f) {
        valueFormatter = f;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        axisDependency = dependency;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    @Override
    public String toString() {
        return "DataSet, label: " + label + ", entries: " + yVals.size();
    }
}
