/*
 * Rates how good a given hour is for fishing at a location as a rounded weighted average of
 * component scores. computeRating first collects the sunrise and sunset hours, two moon event
 * hours, and two hour pairs found by scanning the moon's position hourly from local midnight. Each
 * component that fires adds to both a score total and a weight total. Season and moon phase are
 * always added, so the weight total is never below 1.45 and the final division cannot be by zero.
 */
package com.syrelix.fishmemo.utils;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import com.syrelix.fishmemo.models.RiseSetEvent;

public class FishingForecast {

    // Rating is calculated from several parameters called components. Every component adds its
    // own score and its own weight. Weight shows the importance of the component. Resulting rating
    // is the sum of all scores divided by the sum of all weights.

    private static float hourProximityScore(int hour, int moonPlaneEast, int moonPlaneWest, int hourSunrise,
                                                                int hourSunset) {
        // hr1..hr8 are the hours one before and one after sunrise, sunset, and the east and west
        // moon crossings.
        int hr1, hr2, hr3, hr4, hr5, hr6, hr7, hr8;
        //bounds are +- 1h
        hr1 = addHoursWrapped(hourSunrise, -1);
        hr2 = addHoursWrapped(hourSunrise, 1);
        hr3 = addHoursWrapped(hourSunset, -1);
        hr4 = addHoursWrapped(hourSunset, 1);
        hr5 = addHoursWrapped(moonPlaneEast, -1);
        hr6 = addHoursWrapped(moonPlaneEast, 1);
        hr7 = addHoursWrapped(moonPlaneWest, -1);
        hr8 = addHoursWrapped(moonPlaneWest, 1);


        // Being at or within one hour of either moon crossing returns 1 before the window checks
        // run.
        if (hour == moonPlaneEast || hour == hr5 || hour == hr6 || hour == moonPlaneWest || hour == hr7 ||
                hour == hr8) return 1;

        // The score is 2 in the open windows between a crossing and the sunrise or sunset bounds.
        // For example, with east = 10 and sunset = 18 (so hr3 = 17), hour 14 passes 14 > 10 and 14
        // < 17 and scores 2, while hour 11 already returned 1 above.
        if ((hour > moonPlaneEast && hour < hr3)
                || (hour > hr2 && hour < moonPlaneEast)
                || (hour > hr4 && hour < moonPlaneWest)
                || (hour > moonPlaneWest && hour < hr1)
                ) return 2;

        return 0;

    }

    private static float moonPhaseScore(DateTime date) {
        // Takes the phase fraction from the second element of AstroCalculator.moonPhase. Values
        // exactly on a band edge, such as 0.03, match neither of the first two tests and score 3.
        double pp = AstroCalculator.moonPhase(date.toCalendar(Locale.getDefault())).getSecond();

        // Phase close to 0, 0.5 or 1
        if ((pp >= 0 && pp < 0.03) || (pp >= 0.47 && pp <= 0.53) || (pp > 0.97 && pp <= 1.0)) return 1;

        // Phase bands in between
        if ((pp > 0.03 && pp <= 0.095) || (pp >= 0.155 &&  pp < 0.220)
                || (pp > 0.28 && pp <= 0.34500000000000003) || (pp >= 0.40499999999999997 && pp < 0.47)
                || (pp > 0.53 && pp <= 0.595) || (pp >= 0.655 && pp < 0.720)
                || (pp > 0.78 && pp <= 0.845) || (pp >= 0.905 && pp < 0.97))
            return 5;

        // Any other phase
        return 3;
    }

    /**
     * Wraps only a step of one hour. 23+1 gives 0 and 0-1 gives 23, so a result matches the 0..23
     * range of getHourOfDay. Larger deltas are not wrapped.
     */
    private static int addHoursWrapped(int hour, int delta) {
        if (hour == 23 && (hour+delta == 24)) return 0;
        if (hour == 0 && (hour+delta == -1)) return 23;
        return hour + delta;
    }

    public static int computeRating(DateTime curDateTime, double latitude, double longitude) {
        DateTime sunrise, sunset;
        // The hour comes from curDateTime in its own zone, while all the moon scans start at
        // midnight in the device's default zone.
        int hour = curDateTime.getHourOfDay();

        DateTimeZone zone = DateTimeZone.forTimeZone(TimeZone.getDefault());
        // Midnight of the same calendar date; the crossing scan, the descent scan and the moon
        // phase all use this instant rather than curDateTime.
        DateTime nightearlydate = new DateTime(curDateTime.getYear(), curDateTime.getMonthOfYear(),
                curDateTime.getDayOfMonth(), 0, 0, 0, zone);
        // Both fallbacks are curDateTime. If the event list has no SUNRISE (or SUNSET), that hour
        // equals the current hour, so the same-hour solar component fires.
        sunrise = sunset = curDateTime;
        List<RiseSetEvent> revents = AstroCalculator.riseSetEvents(curDateTime, latitude, longitude);
        double[] moon_rise_set_millis = AstroCalculator.moonRiseSetMillis(curDateTime, latitude, longitude);

        //to find out hour of sunrise and sunset
        boolean isSunriseSet = false;
        boolean isSunsetSet = false;

        // Keeps the first event of each type in list order and stops once both have been found.
        for (int i = 0; i < revents.size(); i++) {
            if (revents.get(i).getType() == RiseSetEvent.RiseSetType.SUNRISE && !isSunriseSet) {
                sunrise = new DateTime(revents.get(i).getTime());
                isSunriseSet = true;
            }
            if (revents.get(i).getType() == RiseSetEvent.RiseSetType.SUNSET && !isSunsetSet) {
                sunset = new DateTime(revents.get(i).getTime());
                isSunsetSet = true;
            }

            if (isSunriseSet && isSunsetSet) {
                break;
            }
        }



        int[] moonNadirArray = findMoonDescents(nightearlydate, latitude, longitude);
        int moonNadirHour1 = moonNadirArray[0];
        int moonNadirHour2 = moonNadirArray[1];

        int[] planeCrossingMoonHoursArray = findMoonCrossings(nightearlydate, latitude, longitude);
        int moonPlaneEastHour = planeCrossingMoonHoursArray[0];
        int moonPlaneWestHour = planeCrossingMoonHoursArray[1];

        int hourSunrise = sunrise.getHourOfDay();

        int hourSunset = sunset.getHourOfDay();

        // The two moon event times are cast from double milliseconds and read as hours in Joda's
        // default zone.
        int hourMoonrise1 = new DateTime((long)moon_rise_set_millis[0]).getHourOfDay();

        int hourMoonrise2 = new DateTime((long)moon_rise_set_millis[1]).getHourOfDay();

        float score = 0;
        float sum_weight = 0;
        // Set by either solar component and read by the lunar component below.
        boolean flag_is_near_solar = false;


        // Solar component: the hour is next to sunrise or sunset
        if (addHoursWrapped(hour,1) == hourSunrise || addHoursWrapped(hour, -1) == hourSunrise
                || addHoursWrapped(hour, 1) == hourSunset || addHoursWrapped(hour, -1) == hourSunset
                ) {
            sum_weight ++; score +=2;
            flag_is_near_solar = true;
        }


        // Solar component 2: the hour is the hour of sunrise or sunset
        if (hour == hourSunrise || hour == hourSunset) {
            sum_weight++;
            score +=3;
            flag_is_near_solar = true;
        }


        // Lunar component: the hour is at or next to one of the two moon event hours.
        // It scores more if the hour is near sunrise or sunset as well.

        if (addHoursWrapped(hour, 1) == hourMoonrise1 || addHoursWrapped(hour, -1) == hourMoonrise1 || hour == hourMoonrise1
                || addHoursWrapped(hour, 1) == hourMoonrise2 || addHoursWrapped(hour, -1) == hourMoonrise2 || hour == hourMoonrise2) {
            // When the moon event lines up with sunrise or sunset, the moon adds a heavy score on
            // a light weight (5 on 0.45), which raises the average much more than the 3-on-1 or
            // 2-on-1 cases.
            if (flag_is_near_solar == true) {
                sum_weight += 0.45;
                score += 5;
            }
            else if(hour == hourMoonrise1 || hour == hourMoonrise2) {
                sum_weight++;
                score += 3;
            }
            else {
                sum_weight++;
                score += 2;
            }
        }



        // Moon nadir component 1.
        if (moonNadirHour1 != -1 && (addHoursWrapped(hour, 1) == moonNadirHour1 || addHoursWrapped(hour, -1) == moonNadirHour1 || hour == moonNadirHour1)) {
            sum_weight += 0.3;
            if (hour == moonNadirHour1)
                score += 5;
            else
                score += 4;
        }

        // Moon nadir component 2.
        if (moonNadirHour2 != -1 && (addHoursWrapped(hour, 1) == moonNadirHour2 || addHoursWrapped(hour, -1) == moonNadirHour2 || hour == moonNadirHour2)) {
            sum_weight += 0.3;
            if (hour == moonNadirHour2)
                score += 5;
            else
                score += 4;
        }


        // Moon plane crossing component. Bounds are +- 1 hour. Scores are 1 or 2
        float score_planes_from_64e8 = hourProximityScore(hour, moonPlaneEastHour, moonPlaneWestHour,hourSunrise,hourSunset);
        // A zero result leaves both totals unchanged; a score of 1 or 2 adds 0.8 or 1.6 to the
        // score against a weight of 0.9.
        if (score_planes_from_64e8 != 0) {
            sum_weight += 0.9;
            score += 0.8 * score_planes_from_64e8;
        }


        // Adjust final score and weight by the day components

        // Season component
        score += 0.2 * getSeason(curDateTime);
        sum_weight += 0.6;

        // Moon phase component
        score += 0.7 * moonPhaseScore(nightearlydate);
        sum_weight += 0.85;

        // Worked example: the hour equals sunrise (3 on 1), it is January (0.2 on 0.6), the phase
        // score is 3 (2.1 on 0.85), and nothing else fires. That gives 5.3 / 2.45 ≈ 2.16, which
        // rounds to 2.
        int retval =  Math.round(score / (float)sum_weight);
        return retval;
    }

    // Seasonal score 1..4 from month and day
    public static int getSeason(DateTime curDateTime) {
        int season = 1;
        int month = curDateTime.getMonthOfYear();
        int day = curDateTime.getDayOfMonth();

        // Every month from 1 to 12 is matched by one branch; June, March and September split on
        // day 22. For example, March 21 gives 3 and March 22 gives 4.
        if (month == 1 || month == 7 || (month == 6 && day >= 22)) season = 1;
        else if (month == 2 || (month == 6 && day < 22) || month == 8 || month == 12) season = 2;
        else if ((month == 3 && day < 22) || month == 5 || (month == 9 && day < 22) || month == 11) season = 3;
        else if ((month == 3 && day >= 22) || month == 4 || month == 10 || (month == 9 && day >= 22)) season = 4;

        return season;
    }

    private static int[] findMoonCrossings(DateTime nearly_early_datetime, double latitude, double longitude) {


        // Seeded at hr == 1 with the azimuth at midnight, so the first comparison is midnight
        // against 01:00.
        double lastAzimuth = 0.0;
        double azimuth;
        int hr;
        boolean flag_is_hour_is_found_1 = false;
        boolean flag_is_hour_is_found_2 = false;
        DateTime hourDatetime;
        int hour1 = -1;
        int hour2 = -1;

        // Samples hours 1..23 after midnight by adding fixed milliseconds. The midnight sample is
        // used only as the previous value, so hour 0 is never returned.
        for (hr=1; hr<=23; hr++) {
            if(hr==1) {
                lastAzimuth = AstroCalculator.moonAzimuth(nearly_early_datetime.toCalendar(Locale.getDefault()), latitude, longitude).getSecond();
                lastAzimuth = lastAzimuth * 180.0 / Math.PI;
            }
            hourDatetime = new DateTime( ((long) (nearly_early_datetime.getMillis()) + (hr*3600L*1000L)));

            azimuth = AstroCalculator.moonAzimuth(hourDatetime.toCalendar(Locale.getDefault()), latitude, longitude).getSecond();
            // Converts the azimuth from radians to degrees before the 180 and 360 comparisons.
            azimuth = azimuth * 180.0 / Math.PI;

            if (!flag_is_hour_is_found_1) {
                // hour1 is the first sampled hour at which the azimuth reaches 180 degrees or more
                // after being at most 180 at the previous sample.
                if (lastAzimuth <= 180.0 && azimuth >= 180.0) {
                    flag_is_hour_is_found_1 = true;
                    hour1 = hourDatetime.getHourOfDay();
                }
            }

            if (!flag_is_hour_is_found_2) {
                // hour2 is set where the azimuth has fallen since the previous hour, that is where
                // it wraps past 360 back towards 0.
                if (lastAzimuth <= 360.0 && azimuth >= 0.0 && lastAzimuth > azimuth) {
                    flag_is_hour_is_found_2 = true;
                    hour2 = hourDatetime.getHourOfDay();
                }
            }

            // The scan stops early once both hours are known. Any hour not found stays -1, and
            // computeRating checks for that value on the descent results.
            if (flag_is_hour_is_found_1 && flag_is_hour_is_found_2) {
                break;
            }


            lastAzimuth = azimuth;
        }

        int [] retval = {hour1, hour2};

        return retval;
    }


    private static int[] findMoonDescents(DateTime nearly_early_datetime,  double latitude, double longitude) {
        DateTime hourDatetime;
        double lastMoonAltitude;
        double moonAltitude;
        int hr;
        int hour1 = -1;
        int hour2 = -1;
        boolean flag_is_hour_is_found_1 = false;
        boolean flag_is_hour_is_found_2 = false;

        lastMoonAltitude = 0.0;


        for (hr=1; hr<=23; hr++) {
            if(hr==1) {
                // Uses the first element of AstroCalculator.moonHourAngle, converted to degrees,
                // with the same hourly scan as findMoonCrossings.
                lastMoonAltitude = AstroCalculator.moonHourAngle(nearly_early_datetime.toCalendar(Locale.getDefault()), latitude, longitude).first;
                lastMoonAltitude = lastMoonAltitude * 180.0 / Math.PI;
            }
            hourDatetime = new DateTime( ((long) (nearly_early_datetime.getMillis()) + (hr*3600L*1000L)));
            moonAltitude = AstroCalculator.moonHourAngle(hourDatetime.toCalendar(Locale.getDefault()), latitude, longitude).first;
            moonAltitude = moonAltitude * 180.0 / Math.PI;

            if (!flag_is_hour_is_found_1) {
                // hour1 is the first hour at which the value reaches 180 degrees or more after
                // being at most 180 at the previous sample.
                if (lastMoonAltitude <= 180.0 && moonAltitude >= 180.0) {
                    flag_is_hour_is_found_1 = true;
                    hour1 = hourDatetime.getHourOfDay();
                }
            }

            if (!flag_is_hour_is_found_2) {
                // As in the crossing search, hour2 here also requires the value to have fallen
                // since the previous hour.
                if (lastMoonAltitude<=360.0 && moonAltitude >= 0.0 && lastMoonAltitude > moonAltitude) {
                    flag_is_hour_is_found_2 = true;
                    hour2 = hourDatetime.getHourOfDay();
                }
            }

            if (flag_is_hour_is_found_1 && flag_is_hour_is_found_2) {
                break;
            }

            lastMoonAltitude = moonAltitude;
        }

        int [] _retval = {hour1, hour2};
        return _retval;
    }

}
