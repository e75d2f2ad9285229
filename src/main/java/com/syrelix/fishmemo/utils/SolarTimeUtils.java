/*
 * Helper formulas for solar timing, each a direct calculation on values passed in by the caller.
 */
package com.syrelix.fishmemo.utils;

public class SolarTimeUtils {
    public static double julianCycle(double d, double lw) {
        // Math.round returns the nearest whole number, which is then widened back to double.
        return Math.round(d - 0.0009 - lw / (2 * Math.PI));
    }

    public static double approxTransit(double Ht, double lw, double n) {
        return 0.0009  + (Ht + lw) / (2 * Math.PI) + n;
    }

    public static double hourAngle(double h, double phi, double d) {
        // Math.acos returns NaN when the ratio falls outside [-1, 1], which happens when the sun
        // never reaches the target height on that day.
        return Math.acos((Math.sin(h) - Math.sin(phi) * Math.sin(d)) / (Math.cos(phi) * Math.cos(d)));
    }

    public static double solarTransit(double ds, double M, double L) {
        return 2451545.0 + ds + 0.0053 * Math.sin(M) - 0.0069 * Math.sin(2 * L);
    }
}
