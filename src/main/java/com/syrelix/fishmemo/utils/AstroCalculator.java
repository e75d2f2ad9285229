package com.syrelix.fishmemo.utils;

import android.util.Pair;

import com.syrelix.fishmemo.models.CelestialPosition;
import com.syrelix.fishmemo.models.Coordinate;
import com.syrelix.fishmemo.models.RiseSetEvent;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Sun and moon figures for FishingForecast: moon phase, moon azimuth and hour angle, moonrise and
 * moonset, sunrise and sunset. A facade over AstronomyMath, SolarPosition, SolarTimeUtils and
 * MoonPositionCalculator. Days are counted from J2000 (2000-01-01 12:00 UTC); angles are in
 * radians; latitude and longitude are given in degrees (east positive).
 */
public class AstroCalculator {
    private static final double RADIAN = Math.PI / 180;
    private static final double DAY_MS = 86400000.0;
    private static final double J1970 = 2440588;
    private static final double J2000 = 2451545;
    // mean earth-sun distance, in kilometres
    private static final double SUN_DISTANCE = 149598000;
    // altitude of the sun's centre at sunrise and sunset (refraction and the sun's radius)
    private static final double SUN_HORIZON = -0.833 * RADIAN;
    // altitude of the moon's centre at moonrise and moonset
    private static final double MOON_HORIZON = 0.133 * RADIAN;

    private static double toDays(long millis) {
        return millis / DAY_MS - 0.5 + J1970 - J2000;
    }

    private static long julianToMillis(double julian) {
        return Math.round((julian + 0.5 - J1970) * DAY_MS);
    }

    // hour angle of the moon, not wrapped
    private static double moonHourAngle(double days, double longitude, CelestialPosition moon) {
        return AstronomyMath.hourAngle(days, RADIAN * -longitude) - moon.getRightAscension();
    }

    /**
     * Returns (illuminated fraction 0..1, phase 0..1). The phase is 0 (and 1) at new moon, 0.25 at
     * first quarter, 0.5 at full moon and 0.75 at last quarter.
     */
    public static Coordinate moonPhase(Calendar date) {
        double days = toDays(date.getTimeInMillis());
        Coordinate sun = SolarPosition.sunCoordinates(days);
        CelestialPosition moon = MoonPositionCalculator.calculateMoonPosition(days);
        double sunRa = sun.getFirst();
        double sunDec = sun.getSecond();
        double raDiff = sunRa - moon.getRightAscension();

        double elongation = Math.acos(Math.sin(sunDec) * Math.sin(moon.getDeclination())
                + Math.cos(sunDec) * Math.cos(moon.getDeclination()) * Math.cos(raDiff));
        double inc = Math.atan2(SUN_DISTANCE * Math.sin(elongation),
                moon.getDistance() - SUN_DISTANCE * Math.cos(elongation));
        double angle = Math.atan2(Math.cos(sunDec) * Math.sin(raDiff),
                Math.sin(sunDec) * Math.cos(moon.getDeclination())
                        - Math.cos(sunDec) * Math.sin(moon.getDeclination()) * Math.cos(raDiff));

        double fraction = (1 + Math.cos(inc)) / 2;
        double phase = 0.5 + 0.5 * inc * (angle < 0 ? -1 : 1) / Math.PI;
        return new Coordinate(fraction, phase);
    }

    /**
     * Returns (altitude, azimuth) of the moon. The azimuth runs from 0 to 2pi, measured from north
     * through east.
     */
    public static Coordinate moonAzimuth(Calendar date, double latitude, double longitude) {
        double days = toDays(date.getTimeInMillis());
        double phi = RADIAN * latitude;
        CelestialPosition moon = MoonPositionCalculator.calculateMoonPosition(days);
        double h = moonHourAngle(days, longitude, moon);
        return new Coordinate(AstronomyMath.altitudeFromHourAngle(h, phi, moon.getDeclination()),
                AstronomyMath.azimuthFromHourAngle(h, phi, moon.getDeclination()));
    }

    /**
     * Returns (hour angle, altitude) of the moon. The hour angle is wrapped to 0..2pi: it is 0 when
     * the moon crosses the meridian overhead and pi at its lower transit (nadir).
     */
    public static Pair<Double, Double> moonHourAngle(Calendar date, double latitude, double longitude) {
        double days = toDays(date.getTimeInMillis());
        CelestialPosition moon = MoonPositionCalculator.calculateMoonPosition(days);
        double h = moonHourAngle(days, longitude, moon);
        double altitude = AstronomyMath.altitudeFromHourAngle(h, RADIAN * latitude, moon.getDeclination());
        h = h % (2 * Math.PI);
        if (h < 0) {
            h += 2 * Math.PI;
        }
        return new Pair<>(h, altitude);
    }

    // moon altitude with atmospheric refraction, in radians
    private static double moonAltitude(long millis, double latitude, double longitude) {
        double days = toDays(millis);
        CelestialPosition moon = MoonPositionCalculator.calculateMoonPosition(days);
        double h = AstronomyMath.altitudeFromHourAngle(moonHourAngle(days, longitude, moon),
                RADIAN * latitude, moon.getDeclination());
        double hr = h < 0 ? 0 : h;
        return h + 0.0002967 / Math.tan(hr + 0.00312536 / (hr + 0.08901179));
    }

    /**
     * Returns {moonrise, moonset} in epoch milliseconds for the day of date (from its midnight, in
     * its zone). A moonrise or moonset that does not happen that day is 0.
     */
    public static double[] moonRiseSetMillis(DateTime date, double latitude, double longitude) {
        long start = date.withTimeAtStartOfDay().getMillis();
        double rise = Double.NaN;
        double set = Double.NaN;

        // Altitudes are sampled every hour; each pair of two-hour steps is fitted by a parabola
        // whose roots give the crossings of the horizon.
        double h0 = moonAltitude(start, latitude, longitude) - MOON_HORIZON;
        for (int i = 1; i <= 24; i += 2) {
            double h1 = moonAltitude(start + i * 3600000L, latitude, longitude) - MOON_HORIZON;
            double h2 = moonAltitude(start + (i + 1) * 3600000L, latitude, longitude) - MOON_HORIZON;
            double a = (h0 + h2) / 2 - h1;
            double b = (h2 - h0) / 2;
            double xe = -b / (2 * a);
            double ye = (a * xe + b) * xe + h1;
            double d = b * b - 4 * a * h1;
            int roots = 0;
            double x1 = 0;
            double x2 = 0;
            if (d >= 0) {
                double dx = Math.sqrt(d) / (Math.abs(a) * 2);
                x1 = xe - dx;
                x2 = xe + dx;
                if (Math.abs(x1) <= 1) roots++;
                if (Math.abs(x2) <= 1) roots++;
                if (x1 < -1) x1 = x2;
            }
            if (roots == 1) {
                if (h0 < 0) rise = i + x1;
                else set = i + x1;
            } else if (roots == 2) {
                rise = i + (ye < 0 ? x2 : x1);
                set = i + (ye < 0 ? x1 : x2);
            }
            if (!Double.isNaN(rise) && !Double.isNaN(set)) {
                break;
            }
            h0 = h2;
        }

        double[] millis = new double[2];
        millis[0] = Double.isNaN(rise) ? 0 : start + rise * 3600000.0;
        millis[1] = Double.isNaN(set) ? 0 : start + set * 3600000.0;
        return millis;
    }

    /**
     * Returns the sunrise and the sunset of the day of date (in its zone), in time order. The list
     * is empty where the sun neither rises nor sets that day (polar day or night).
     */
    public static List<RiseSetEvent> riseSetEvents(DateTime date, double latitude, double longitude) {
        double lw = RADIAN * -longitude;
        double phi = RADIAN * latitude;
        double days = toDays(date.withTimeAtStartOfDay().plusHours(12).getMillis());

        double cycle = SolarTimeUtils.julianCycle(days, lw);
        double transitDays = SolarTimeUtils.approxTransit(0, lw, cycle);
        double meanAnomaly = SolarPosition.meanAnomaly(transitDays);
        double eclipticLongitude = SolarPosition.eclipticLongitude(meanAnomaly,
                SolarPosition.equationOfCenter(meanAnomaly));
        double declination = AstronomyMath.eclipticToDeclination(eclipticLongitude, 0);
        double noon = SolarTimeUtils.solarTransit(transitDays, meanAnomaly, eclipticLongitude);

        List<RiseSetEvent> events = new ArrayList<>();
        double w = SolarTimeUtils.hourAngle(SUN_HORIZON, phi, declination);
        if (!Double.isNaN(w)) {
            double set = SolarTimeUtils.solarTransit(SolarTimeUtils.approxTransit(w, lw, cycle),
                    meanAnomaly, eclipticLongitude);
            double rise = noon - (set - noon);
            events.add(new RiseSetEvent(RiseSetEvent.RiseSetType.SUNRISE, julianToMillis(rise)));
            events.add(new RiseSetEvent(RiseSetEvent.RiseSetType.SUNSET, julianToMillis(set)));
        }
        return events;
    }
}
