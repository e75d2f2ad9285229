// Stand-in for MPAndroidChart 2.1.x (not served): only the members this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/** The x labels and data sets of a chart; min/max and counts are computed from the entries. */
public abstract class ChartData<T extends DataSet<? extends Entry>> {
    protected List<String> xVals;
    protected List<T> dataSets = new ArrayList<>();

    public ChartData() {
        this.xVals = new ArrayList<>();
    }

    public ChartData(List<String> xVals) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
    }

    public ChartData(List<String> xVals, T dataSet) {
        this(xVals);
        // The set is added without comparing its entry count to the number of x labels.
        // MPAndroidChart's ChartData throws IllegalArgumentException when a data set has more
        // entries than there are x values.
        if (dataSet != null) dataSets.add(dataSet);
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public T getDataSetByIndex(int index) {
        if (index < 0 || index >= dataSets.size()) return null;
        return dataSets.get(index);
    }

    public void addDataSet(T d) {
        if (d != null) dataSets.add(d);
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : dataSets) count += set.getEntryCount();
        return count;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        boolean any = false;
        for (T set : dataSets) {
            if (set.getEntryCount() == 0) continue;
            max = Math.max(max, set.getYMax());
            any = true;
        }
        return any ? max : 0f;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        boolean any = false;
        for (T set : dataSets) {
            if (set.getEntryCount() == 0) continue;
            min = Math.min(min, set.getYMin());
            any = true;
        }
        return any ? min : 0f;
    }

    public void setValueTextSize(float size) {
        for (T set : dataSets) set.setValueTextSize(size);
    }

    public void setValueTextColor(int color) {
        for (T set : dataSets) set.setValueTextColor(color);
    }

    public void setDrawValues(boolean enabled) {
        for (T set : dataSets) set.setDrawValues(enabled);
    }

    public void setValueFormatter(ValueFormatter f) {
        for (T set : dataSets) set.setValueFormatter(f);
    }
}
