// Stand-in for MPAndroidChart 2.1.x (not served): only the members this app calls.
package com.github.mikephil.charting.interfaces;

/** A chart that provides line data (passed to FillFormatter). */
public interface LineDataProvider {
}
