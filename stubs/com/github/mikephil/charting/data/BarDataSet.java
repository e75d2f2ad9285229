// Stand-in for MPAndroidChart 2.1.x (not served): only the members this app calls.
package com.github.mikephil.charting.data;

import java.util.List;

/** Entries of a bar series. */
public class BarDataSet extends DataSet<BarEntry> {
    private float barSpace = 0.15f;

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    /** Space between bars in percent of the bar width. */
    public void setBarSpacePercent(float percent) {
        barSpace = percent / 100f;
    }
}
