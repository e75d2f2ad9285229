/*
 * Converts between celestial coordinate systems with spherical trigonometry. It turns ecliptic
 * longitude and latitude into right ascension and declination, and turns hour angle, observer
 * latitude and declination into altitude and azimuth. All angles going in and coming out are in
 * radians.
 */
package com.syrelix.fishmemo.utils;

public class AstronomyMath {
    // obliquity of the ecliptic, in radians
    private static final double SUN_ECLIPTICAL_TILT = 0.40909994067971484;
    /**
     * Degrees-to-radians factor, equal to pi/180.
     */
    private static final double RADIAN = 0.017453292519943295;

    public static double eclipticToDeclination(double eclipticLongitude, double eclipticLatitude) {
        return Math.asin(Math.sin(eclipticLatitude) * Math.cos(SUN_ECLIPTICAL_TILT) +
                Math.cos(eclipticLatitude) * Math.sin(SUN_ECLIPTICAL_TILT) * Math.sin(eclipticLongitude));
    }

    public static double altitudeFromHourAngle(double hourAngle, double latitude, double declination) {
        return Math.asin(Math.sin(latitude) * Math.sin(declination) + Math.cos(latitude) * Math.cos(declination) * Math.cos(hourAngle));
    }

    public static double rightAscensionFromEcliptic(double eclipticLongitude, double eclipticLatitude) {
        return Math.atan2(Math.sin(eclipticLongitude) * Math.cos(SUN_ECLIPTICAL_TILT) - Math.tan(eclipticLatitude) *
                Math.sin(SUN_ECLIPTICAL_TILT), Math.cos(eclipticLongitude));
    }

    /**
     * atan2 returns a value in (-pi, pi], so adding pi moves the result into (0, 2pi].
     */
    public static double azimuthFromHourAngle(double hourAngle, double latitude, double declination) {
        return Math.atan2(Math.sin(hourAngle), Math.cos(hourAngle) * Math.sin(latitude) - Math.tan(declination) *
                Math.cos(latitude)) + Math.PI;
    }

    /**
     * Rotates 360.9856235 degrees per day from 280.16 degrees at day zero, converts that to
     * radians and subtracts the right ascension. The result is not wrapped to a range, but the sin
     * and cos calls in this class accept any angle. For example, day 0 with right ascension 0
     * gives 280.16 degrees, about 4.8897 rad.
     */
    public static double hourAngle(double j2000Days, double rightAscensionEarth) {
        return (360.9856235 * j2000Days + 280.16) * RADIAN - rightAscensionEarth;
    }

}
