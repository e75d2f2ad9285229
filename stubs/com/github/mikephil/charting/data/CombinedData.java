// Stand-in for MPAndroidChart 2.1.x (not served): only the members this app calls.
package com.github.mikephil.charting.data;

import java.util.List;

/** Line and bar data shown together on one chart; its data sets are those of both parts. */
public class CombinedData extends ChartData<DataSet<? extends Entry>> {
    private LineData lineData;
    private BarData barData;

    public CombinedData(List<String> xVals) {
        super(xVals);
    }

    public void setData(LineData data) {
        if (lineData != null) dataSets.removeAll(lineData.getDataSets());
        lineData = data;
        dataSets.addAll(data.getDataSets());
    }

    public void setData(BarData data) {
        if (barData != null) dataSets.removeAll(barData.getDataSets());
        barData = data;
        dataSets.addAll(data.getDataSets());
    }
}
