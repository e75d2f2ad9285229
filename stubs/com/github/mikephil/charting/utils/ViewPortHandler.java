// Stand-in for MPAndroidChart 2.1.x (not served): only the members this app calls.
package com.github.mikephil.charting.utils;

/** The chart's drawing area (passed to ValueFormatter); this stand-in draws nothing. */
public class ViewPortHandler {
}
