/*
 * Approximates the moon's position from a day count. It uses linear mean elements in degrees, one
 * periodic correction each for longitude, latitude and distance, and then AstronomyMath's
 * ecliptic-to-equatorial conversion. Right ascension and declination come back in radians.
 */
package com.syrelix.fishmemo.utils;

import com.syrelix.fishmemo.models.CelestialPosition;

/**
 * Estimates the moon's right ascension, declination and distance for the given day number.
 */
public class MoonPositionCalculator {
    private static final double RADIAN = 0.017453292519943295;

    public static CelestialPosition calculateMoonPosition(double j2000Days) {
        // These mean angles grow without bound and are never reduced modulo 360, which the sin and
        // cos calls tolerate.
        double meanLongitude = 218.316 + 13.176396 * j2000Days;
        double meanAnomaly = 134.963 + 13.064993 * j2000Days;
        double ascendingMeanLongitude = 93.272 + 13.229350 * j2000Days;

        double eclipticLongitude = RADIAN * meanLongitude + RADIAN * 6.289 * Math.sin(RADIAN * meanAnomaly);
        double eclipticLatitude = RADIAN * 5.128 * Math.sin(RADIAN * ascendingMeanLongitude);
        // The distance swings 385001 ± 20905: 364096 when the mean anomaly is 0 degrees and 405906
        // at 180 degrees.
        double earthMoonDistance = 385001 - 20905 * Math.cos(RADIAN * meanAnomaly);

        return new CelestialPosition(AstronomyMath.rightAscensionFromEcliptic(eclipticLongitude, eclipticLatitude),
                AstronomyMath.eclipticToDeclination(eclipticLongitude, eclipticLatitude), earthMoonDistance);
    }
}
