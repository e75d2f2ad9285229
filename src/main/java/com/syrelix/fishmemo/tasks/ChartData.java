/*
 * Builds the datasets behind the statistics charts: each nested AsyncTask computes one series in
 * doInBackground off the main thread and passes it to its own listener interface from
 * onPostExecute on the main thread. Every task except DistanceTask and SummaryTask first asks
 * shouldUseDemoData and, when it returns true, answers with random sample data instead of querying
 * FishingDataStore. Real place, bait, method, species and weather series are sorted by value and
 * cut to six entries plus an "Others" bucket by keepTopAndGroupInts or keepTopAndGroupFloats.
 * Calendar series come back as fixed-size int arrays with one slot per weekday, month or
 * moon-phase index, and hour labels go through formatHour when the device is not in 24-hour mode.
 */
package com.syrelix.fishmemo.tasks;

import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.util.Pair;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.syrelix.fishmemo.Bait;
import com.syrelix.fishmemo.Fish;
import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.FishingLog;
import com.syrelix.fishmemo.FishingLogWeather;
import com.syrelix.fishmemo.Method;
import com.syrelix.fishmemo.MyApp;
import com.syrelix.fishmemo.Places;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.Species;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DebugLog;
import com.syrelix.fishmemo.weather.MoonPhase;
import com.syrelix.fishmemo.weather.WeatherData;
import com.syrelix.fishmemo.weather.WeatherParser;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.joda.time.DateTime;
import org.json.JSONException;

/**
 * Only static helpers and nested task classes live here; the static fields below are read only by
 * the sample generators.
 */
public class ChartData {
    /**
     * Thirty random increments are spread over the small sample arrays, so each of those arrays
     * sums to 30; it is also the exclusive bound for small sample counts, giving 0 to 29.
     */
    private static int sampleCount = 30;
    /**
     * Exclusive bound for most random sample counts (0 to 59), the number of increments in the
     * larger sample arrays, and the base for the Others replacement bounds maxValue / 3 = 20 and
     * maxValue / 2 = 30.
     */
    private static int maxValue = 60;
    /**
     * 7 × 24 × 3600 = 604800 seconds; it bounds each sample month duration.
     */
    private static int SECONDS_PER_WEEK = 604800;
    /**
     * Five weeks, 5 × 604800 = 3,024,000 seconds, bounding each sample place and year duration.
     */
    private static int maxDuration = SECONDS_PER_WEEK * 5;
    /**
     * Sample place labels; every sample place list keeps this order and has exactly these five
     * entries.
     */
    private static String[] samplePlaces = {"Some lake", "Some river", "Other lake", "Other river", "My favorite spot"};

    /**
     * Sample per-place averages for the demo mode of PlaceAverageTask, one value in the range 1.0
     * to 4.0 per sample place, rounded to one decimal.
     */
    private static ArrayList<Pair<String, Float>> sampleDistances() {
        ArrayList<Pair<String, Float>> list = new ArrayList<>();
        Random r = new Random();

        // US symbols make the decimal separator a dot, which Float.parseFloat accepts, and the
        // one-digit min and max round every value to exactly one decimal.
        DecimalFormat df = new DecimalFormat();
        df.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
        df.setMinimumFractionDigits(1);
        df.setMaximumFractionDigits(1);

        for (String samplePlace : samplePlaces) {
            // nextInt(4) yields 0 to 3 and nextFloat 0 to just under 1, so the product plus one
            // lies in [1, 4); for example 0.66 × 2 + 1 = 2.32 formats as "2.3" and parses back to
            // 2.3f, while 3.97 rounds up to 4.0.
            float value = Float.parseFloat(df.format((r.nextFloat() * r.nextInt(4)) + 1).replace(",", "."));
            list.add(new Pair<>(samplePlace, value));
        }

        return list;
    }

    /**
     * Five year labels counting down from the newest, each with a random count from 0 to 59; a new
     * Random is built for each entry.
     */
    private static ArrayList<Pair<String, Integer>> sampleYearCounts() {
        ArrayList<Pair<String, Integer>> list = new ArrayList<>();
        for (int i = 2016; i > 2011; i--) {
            list.add(new Pair<>(String.valueOf(i), new Random().nextInt(maxValue)));
        }
        return list;
    }

    /**
     * One random count from 0 to 59 per sample place, used by the demo mode of PlaceAmountTask.
     */
    private static ArrayList<Pair<String, Integer>> samplePlaceCounts() {
        ArrayList<Pair<String, Integer>> list = new ArrayList<>();
        for (String samplePlace : samplePlaces) {
            list.add(new Pair<>(samplePlace, new Random().nextInt(maxValue)));
        }
        return list;
    }

    /**
     * Like samplePlaceCounts but bounded by sampleCount, so counts run from 0 to 29; used by the
     * demo mode of PlaceCountTask.
     */
    private static ArrayList<Pair<String, Integer>> samplePlaceSmallCounts() {
        ArrayList<Pair<String, Integer>> list = new ArrayList<>();
        for (String samplePlace : samplePlaces) {
            list.add(new Pair<>(samplePlace, new Random().nextInt(sampleCount)));
        }
        return list;
    }

    /**
     * One random duration in seconds per sample place, below five weeks, for the demo mode of
     * PlaceTimeTask.
     */
    private static ArrayList<Pair<String, Integer>> samplePlaceDurations() {
        ArrayList<Pair<String, Integer>> list = new ArrayList<>();
        for (String samplePlace : samplePlaces) {
            list.add(new Pair<>(samplePlace, new Random().nextInt(maxDuration)));
        }
        return list;
    }

    /**
     * Every task that offers demo data branches on this; it returns true whenever MyApp's
     * isPremium() returns false, so the same flag switches all charts at once.
     */
    private static boolean shouldUseDemoData() {
        return !MyApp.getInstance().isPremium();
    }

    /**
     * Each of the 30 draws increments one random weekday slot, so the seven slots always sum to
     * 30; for example slots 4, 5, 3, 6, 4, 5, 3.
     */
    private static int[] sampleWeekdayCounts() {
        int[] array = new int[7];

        for (int i = 0; i < sampleCount; i++) {
            array[new Random().nextInt(array.length)]++;
        }
        return array;
    }

    /**
     * Eight slots, matching the real moon-phase array of HourCountTask, whose values again sum to
     * 30.
     */
    private static int[] sampleDayCounts() {
        int[] array = new int[8];

        for (int i = 0; i < sampleCount; i++) {
            array[new Random().nextInt(array.length)]++;
        }

        return array;
    }

    /**
     * Twelve month slots whose counts sum to 30, used by the demo mode of MonthCountTask.
     */
    private static int[] sampleMonthCounts() {
        int[] array = new int[12];

        for (int i = 0; i < sampleCount; i++) {
            array[new Random().nextInt(array.length)]++;
        }

        return array;
    }

    /**
     * Five year labels with counts from 0 to 29 each, for the demo mode of YearListTask.
     */
    private static ArrayList<Pair<String, Integer>> sampleYearAmounts() {
        ArrayList<Pair<String, Integer>> list = new ArrayList<>();
        for (int i = 2016; i > 2011; i--) {
            list.add(new Pair<>(String.valueOf(i), new Random().nextInt(sampleCount)));
        }
        return list;
    }

    /**
     * Each of the twelve slots receives exactly one draw below one week of seconds; the += starts
     * from the array's zero default.
     */
    private static int[] sampleMonthDurations() {
        int[] array = new int[12];

        for (int i = 0; i < array.length; i++) {
            array[i] += new Random().nextInt(SECONDS_PER_WEEK);
        }
        return array;
    }

    /**
     * Five year labels with durations below five weeks, for the demo mode of YearTimeTask.
     */
    private static ArrayList<Pair<String, Integer>> sampleYearDurations() {
        ArrayList<Pair<String, Integer>> list = new ArrayList<>();
        for (int i = 2016; i > 2011; i--) {
            list.add(new Pair<>(String.valueOf(i), new Random().nextInt(maxDuration)));
        }
        return list;
    }

    // Calculates the distance, in meters, between the given points
    public static double distanceMeters(LatLng startPoint, LatLng endPoint) {
        // Haversine formula: the great-circle distance is computed in miles with a mean Earth
        // radius, then scaled by a whole-number meters-per-mile factor.
        double EARTH_RADIUS_IN_MILES = 3958.75;
        int METERS_PER_MILE = 1609;

        // The LatLng fields hold degrees; they are converted with Math.toRadians only where
        // differences and cosines need it below.
        double latStartRad = startPoint.latitude;
        double latEndRad = endPoint.latitude;
        double lonStartRad = startPoint.longitude;
        double lonEndRad = endPoint.longitude;

        double diffLat = Math.toRadians(latEndRad - latStartRad);
        double diffLon = Math.toRadians(lonEndRad - lonStartRad);

        // a is the haversine of the central angle: sin²(Δlat/2) +
        // cos(lat1)·cos(lat2)·sin²(Δlon/2), which lies in [0, 1] for real coordinates.
        double a =
                Math.sin(diffLat / 2)
                        * Math.sin(diffLat / 2)
                        + Math.cos(Math.toRadians(latStartRad))
                        * Math.cos(Math.toRadians(latEndRad))
                        * Math.sin(diffLon / 2)
                        * Math.sin(diffLon / 2);
        // atan2(√a, √(1−a)) doubled gives the central angle in radians; times the radius gives
        // miles, e.g. one degree of latitude gives about 0.017453 × 3958.75 ≈ 69.09 miles.
        double distanceInMiles = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * EARTH_RADIUS_IN_MILES;
        // Continuing the example, 69.09 miles × 1609 ≈ 111,170 meters.
        double distanceInMeters = distanceInMiles * METERS_PER_MILE;
        // The value is narrowed to float and widened back to double on return, so the result
        // carries only float precision, about seven significant digits.
        return Double.valueOf(distanceInMeters).floatValue();
    }

    /**
     * Sums the path length, in meters, along an ordered list of points and delivers the total to a
     * DistanceListener.
     */
    public static class DistanceTask extends AsyncTask<Void, Void, Double> {
        DistanceListener listener;
        List<LatLng> points;

        public DistanceTask(DistanceListener listener, List<LatLng> models) {
            this.listener = listener;
            this.points = models;
        }

        public interface DistanceListener {
            void onDistance(double value);
        }

        @Override
        protected Double doInBackground(Void... params) {
            double distance = 0;

            // Adds the leg from each point to the next, so the order of points matters; with zero
            // or one point the loop does not run and the total is 0.
            for (int i = 0; i < points.size() - 1; i++) {
                LatLng start = points.get(i);
                LatLng end = points.get(i + 1);
                distance += distanceMeters(start, end);
            }

            return distance;
        }

        /**
         * Runs on the main thread after doInBackground; the listener must be non-null or this call
         * throws.
         */
        @Override
        protected void onPostExecute(Double result) {
            super.onPostExecute(result);
            listener.onDistance(result);
        }
    }

    /**
     * Turns a 24-hour integer string into a 12-hour label: "0" → "12 AM", "11" → "11 AM", "12" →
     * "12 PM", "13" → "1 PM", "23" → "11 PM"; a non-numeric string makes parseInt throw
     * NumberFormatException.
     */
    private static String formatHour(String s) {
        String value;
        int hour = Integer.parseInt(s);
        if (hour < 12) {
            if (hour == 0) {
                hour = 12;
            }
            value = String.valueOf(hour) + " AM";
        } else {
            if (hour > 12) {
                hour -= 12;
            }
            value = String.valueOf(hour) + " PM";
        }
        return value;
    }

    /**
     * Builds demo weather buckets for WeatherChartTask: mode 0 pressure, 1 precipitation, 2
     * temperature, 3 wind speed, 4 wind direction; each step from minimum up to, but not
     * including, maximum gets a random count.
     */
    private static ArrayList<Pair<String, Integer>> generateChartData(int mode) {
        ArrayList<Pair<String, Integer>> chartData = new ArrayList<>();
        int increment = 2;
        int minimum = 0;
        int maximum = 0;
        String unit = "";

        // Any mode other than 0 to 4 leaves minimum and maximum at 0, so the fill loop never runs
        // and the result is an empty list.
        switch (mode) {
            case 0:
                minimum = 1000;
                maximum = 1032;
                increment = 2;
                unit = " hpa";
                break;
            case 1:
                minimum = 0;
                maximum = 6;
                increment = 1;
                unit = " mm/h";
                break;
            case 2:
                // The bounds come from converting fixed values into the display unit; a maximum
                // above 15 in the display unit selects a step of 3 to keep the bucket count down,
                // otherwise the step is 1.
                minimum = (int) WeatherData.toDisplayTemp(3);
                maximum = (int) WeatherData.toDisplayTemp(15);
                unit = WeatherData.getTempUnit();
                if (maximum > 15) {
                    increment = 3;
                } else {
                    increment = 1;
                }
                break;
            case 3:
                // Same scheme for wind speed: a converted maximum above 10 widens the step to 2.
                minimum = (int) WeatherData.toDisplaySpeed(2);
                maximum = (int) WeatherData.toDisplaySpeed(10);
                unit = WeatherData.getSpeedUnit();
                if (maximum > 10) {
                    increment = 2;
                } else {
                    increment = 1;
                }
                break;
            case 4:
                minimum = 0;
                maximum = 360;
                increment = 45;
                unit = "";
                break;
        }

        Random r = new Random();

        // Fill each step with a random count
        for (int i = minimum; i < maximum; i += increment) {
            // The bound is exclusive, so mode 0 yields the 16 labels "1000 hpa" through "1030 hpa"
            // and mode 4 yields the eight angles 0, 45, …, 315.
            chartData.add(new Pair<>(String.valueOf(i) + unit, r.nextInt(maxValue)));
        }

        // Mode 4 labels carry an empty unit, so each label parses as a bare angle before
        // AppUtils.compassDirection replaces it with a direction name.
        if (mode == 4) {
            // Replace angle with direction strings
            int size = chartData.size();
            for (int i = 0; i < size; i++) {
                chartData.set(i, new Pair<>(AppUtils.compassDirection(Float.parseFloat(chartData.get(i).first)), chartData.get(i).second));
            }
        }

        // Keep top 6 categories, group others to the 7th
        chartData = keepTopAndGroupInts(6, chartData);

        // A seventh entry exists only when there were more than six buckets; its summed Others
        // value is replaced with a random count from 0 to 19 (maxValue / 3). Mode 1 has exactly
        // six buckets, so it keeps all six and gets no Others entry.
        if (chartData.size() == 7) {
            Pair<String, Integer> pair = chartData.get(chartData.size() - 1);
            Pair<String, Integer> newPair = new Pair<>(pair.first,
                    new Random().nextInt((maxValue / 3)));
            chartData.set(chartData.size() - 1, newPair);
        }

        return chartData;
    }

    /**
     * Sorts the list in place by descending value, then folds every entry from index maxCategories
     * onward into one "Others" entry at that index; the same list object is returned, with at most
     * maxCategories + 1 entries.
     */
    private static ArrayList<Pair<String, Float>> keepTopAndGroupFloats(final int maxCategories, ArrayList<Pair<String, Float>> array) {
        Collections.sort(array, new Comparator<Pair<String, Float>>() {
            public int compare(final Pair<String, Float> a, final Pair<String, Float> b) {
                // Values are compared with equals, then >; ties return 0, and because
                // Collections.sort is stable, tied entries keep their input order.
                if (a.second.equals(b.second)) {
                    return 0;
                } else if (a.second > b.second) {
                    return -1;
                }
                return 1;
            }
        });

        if (array.size() > maxCategories) {
            int firstTooMany = maxCategories;
            int size = array.size();
            for (int i = firstTooMany; i < size; i++) {
                int index = firstTooMany;
                // Index firstTooMany accumulates the tail: for values 10, 9, 8, 7, 6, 5, 4, 3, 2
                // it holds 4, then 4 + 3 = 7, then 7 + 2 = 9, labelled "Others".
                Pair<String, Float> pair = new Pair<>("Others", (i == firstTooMany) ? array.get(i).second : array.get(firstTooMany).second + array.get(i).second);
                array.set(index, pair);
            }

            // Removing from the end down to index maxCategories + 1 keeps the indices of the
            // remaining entries valid and leaves the Others entry as the last one.
            for (int i = size - 1; i > maxCategories; i--) {
                array.remove(i);
            }
        }
        return array;
    }

    /**
     * Integer twin of keepTopAndGroupFloats: a list of exactly seven entries still has its seventh
     * renamed "Others" with its own value, and a list of six or fewer is only sorted.
     */
    private static ArrayList<Pair<String, Integer>> keepTopAndGroupInts(final int maxCategories, ArrayList<Pair<String, Integer>> array) {
        Collections.sort(array, new Comparator<Pair<String, Integer>>() {
            public int compare(final Pair<String, Integer> a, final Pair<String, Integer> b) {
                if (a.second.equals(b.second)) {
                    return 0;
                } else if (a.second > b.second) {
                    return -1;
                }
                return 1;
            }
        });

        if (array.size() > maxCategories) {
            int firstTooMany = maxCategories;
            int size = array.size();
            for (int i = firstTooMany; i < size; i++) {
                int index = firstTooMany;
                // With eight counts 9, 8, 7, 6, 5, 4, 3, 1, the entry at index 6 becomes
                // ("Others", 3) and then ("Others", 4), leaving seven entries.
                Pair<String, Integer> pair = new Pair<>("Others", (i == firstTooMany) ? array.get(i).second : array.get(firstTooMany).second + array.get(i).second);
                array.set(index, pair);
            }

            for (int i = size - 1; i > maxCategories; i--) {
                array.remove(i);
            }
        }
        return array;
    }

    /**
     * Demo bait counts taken from the initial_baits string array: each bait gets 0 to 59 catches,
     * the list is cut to the top six, and any Others entry is reset to a random value from 0 to
     * 29.
     */
    private static ArrayList<Pair<String, Integer>> sampleBaits() {
        ArrayList<Pair<String, Integer>> list = new ArrayList<>();
        String[] baits = MyApp.getInstance().getResources().getStringArray(R.array.initial_baits);

        for (String bait : baits) {
            list.add(new Pair<>(bait, new Random().nextInt(maxValue)));
        }

        // Keep top 6 categories, group others to the 7th
        list = keepTopAndGroupInts(6, list);

        if (list.size() == 7) {
            Pair<String, Integer> pair = list.get(list.size() - 1);
            Pair<String, Integer> newPair = new Pair<>(pair.first,
                    new Random().nextInt((maxValue / 2)));
            list.set(list.size() - 1, newPair);
        }

        return list;
    }

    /**
     * Seven slots filled by 60 random increments, so the counts sum to 60; WeekdayCatchTask uses
     * it as its demo data.
     */
    private static int[] sampleMonths() {
        int[] array = new int[7];

        for (int i = 0; i < maxValue; i++) {
            array[new Random().nextInt(array.length)]++;
        }
        return array;
    }

    /**
     * Demo hour distribution: nine distinct hours with nonzero counts, sorted from latest to
     * earliest and labelled in the device's hour format.
     */
    private static ArrayList<Pair<String, Integer>> sampleHours() {
        ArrayList<Pair<String, Integer>> list = new ArrayList<>();
        int[] hours = new int[9];
        Random r = new Random();

        // Pick distinct random hours
        for (int i = 0; i < hours.length; i++) {
            // nextInt(23) returns 0 to 22, so hour 23 never appears in the sample.
            int randomInt = r.nextInt(23);
            boolean checkAgain = true;

            // Redraws until the value matches none of hours[0..i]; hours[i] still holds its
            // default 0 during the check, so 0 can only be taken in slot 0. With 9 slots and 23
            // possible values the loop always finds a free value.
            while (checkAgain && i != 0) {
                checkAgain = false;
                for (int j = 0; j <= i; j++) {
                    if (randomInt == hours[j]) {
                        checkAgain = true;
                        break;
                    }
                }
                if (checkAgain) {
                    randomInt = r.nextInt(23);
                }
            }
            hours[i] = randomInt;
        }

        for (int hour : hours) {
            int count = new Random().nextInt(maxValue);
            // A zero count is raised to 1, so every sampled hour shows a bar.
            if (count == 0) count++;
            list.add(new Pair<>(String.valueOf(hour), count));
        }

        // Sorts numerically by hour, descending, before the labels are reformatted, since the
        // formatted labels no longer sort numerically.
        Collections.sort(list, new Comparator<Pair<String, Integer>>() {
            public int compare(final Pair<String, Integer> a, final Pair<String, Integer> b) {
                if (Integer.parseInt(a.first) == Integer.parseInt(b.first)) {
                    return 0;
                } else if (Integer.parseInt(a.first) > Integer.parseInt(b.first)) {
                    return -1;
                }
                return 1;
            }
        });


        boolean hourFormat = DateFormat.is24HourFormat(MyApp.getInstance());

        for (int i = 0; i < list.size(); i++) {
            // In 24-hour mode the hour is zero-padded, e.g. 7 → "07"; otherwise formatHour gives
            // e.g. 19 → "7 PM".
            list.set(i, new Pair<>(hourFormat ? new DecimalFormat("00").format(Integer.parseInt(list.get(i).first)) : formatHour(list.get(i).first), list.get(i).second));
        }


        return list;
    }

    /**
     * Demo method counts from the initial_methods string array, cut to the top six with any Others
     * entry reset to 0 to 29.
     */
    private static ArrayList<Pair<String, Integer>> sampleMethods() {
        ArrayList<Pair<String, Integer>> list = new ArrayList<>();
        String[] methods = MyApp.getInstance().getResources().getStringArray(R.array.initial_methods);

        for (String method : methods) {
            list.add(new Pair<>(method, new Random().nextInt(maxValue)));
        }

        // Keep top 6 categories, group others to the 7th
        list = keepTopAndGroupInts(6, list);

        if (list.size() == 7) {
            Pair<String, Integer> pair = list.get(list.size() - 1);
            Pair<String, Integer> newPair = new Pair<>(pair.first,
                    new Random().nextInt((maxValue / 2)));
            list.set(list.size() - 1, newPair);
        }

        return list;
    }

    /**
     * Eight slots summing to 60, one per moon-phase index, used as DayCatchTask demo data.
     */
    private static int[] sampleDayCountsByWeek() {
        int[] array = new int[8];

        for (int i = 0; i < maxValue; i++) {
            array[new Random().nextInt(array.length)]++;
        }
        return array;
    }

    /**
     * Demo species counts from the initial_species string array, cut to the top six with any
     * Others entry reset to 0 to 29.
     */
    private static ArrayList<Pair<String, Integer>> sampleSpecies() {
        ArrayList<Pair<String, Integer>> list = new ArrayList<>();
        String[] species = MyApp.getInstance().getResources().getStringArray(R.array.initial_species);

        for (String fish : species) {
            list.add(new Pair<>(fish, new Random().nextInt(maxValue)));
        }

        // Keep top 6 categories, group others to the 7th
        list = keepTopAndGroupInts(6, list);

        if (list.size() == 7) {
            Pair<String, Integer> pair = list.get(list.size() - 1);
            Pair<String, Integer> newPair = new Pair<>(pair.first,
                    new Random().nextInt((maxValue / 2)));
            list.set(list.size() - 1, newPair);
        }

        return list;
    }

    /**
     * Twelve month slots summing to 60, used as MonthCatchTask demo data.
     */
    private static int[] sampleMonthCountsByYear() {
        int[] array = new int[12];

        for (int i = 0; i < maxValue; i++) {
            array[new Random().nextInt(array.length)]++;
        }
        return array;
    }

    /**
     * Counts fishing logs per place and delivers the top six places plus Others through
     * PlaceCountListener.
     */
    public static class PlaceCountTask extends AsyncTask<Void, Void, ArrayList<Pair<String, Integer>>> {
        PlaceCountListener listener;
        public interface PlaceCountListener {
            void onResult(ArrayList<Pair<String, Integer>> list);
        }

        public PlaceCountTask(PlaceCountListener listener) {
            this.listener = listener;
        }

        @Override
        protected ArrayList<Pair<String, Integer>> doInBackground(Void... params) {
            if (shouldUseDemoData()) {
                return samplePlaceSmallCounts();
            } else {
                ArrayList<Pair<String, Integer>> list = new ArrayList<>();
                List<Places> places = FishingDataStore.listPlaces();

                for (int i = 0; i < places.size(); i++) {
                    // The store returns a number that is cast to int; places with no logs are left
                    // out, so they neither take a top slot nor add to Others.
                    int count = (int) FishingDataStore.countLogsAtPlace(places.get(i).uId);
                    if (count != 0) {
                        Pair<String, Integer> pair = new Pair<>(places.get(i).name, count);
                        list.add(pair);
                    }
                }

                // Keep top 6 categories, group others to the 7th
                list = keepTopAndGroupInts(6, list);
                return list;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Pair<String, Integer>> result) {
            super.onPostExecute(result);
            listener.onResult(result);
        }
    }

    /**
     * Sums the catches per place, drops places with none, and delivers the top six plus Others
     * through PlaceAmountListener.
     */
    public static class PlaceAmountTask extends AsyncTask<Void, Void, ArrayList<Pair<String, Integer>>> {
        PlaceAmountListener listener;
        public interface PlaceAmountListener {
            void onPlaceAmounts(ArrayList<Pair<String, Integer>> list);
        }

        public PlaceAmountTask(PlaceAmountListener listener) {
            this.listener = listener;
        }

        @Override
        protected ArrayList<Pair<String, Integer>> doInBackground(Void... params) {
            if (shouldUseDemoData()) {
                return samplePlaceCounts();
            } else {
                ArrayList<Pair<String, Integer>> list = new ArrayList<>();
                List<Places> places = FishingDataStore.listPlaces();
                for (int i = 0; i < places.size(); i++) {
                    int count = (int) FishingDataStore.sumCatchesAtPlace(places.get(i).uId);
                    if (count != 0) {
                        list.add(new Pair<>(places.get(i).name, count));
                    }
                }
                // Keep top 6 categories, group others to the 7th
                list = keepTopAndGroupInts(6, list);
                return list;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Pair<String, Integer>> result) {
            super.onPostExecute(result);
            listener.onPlaceAmounts(result);
        }
    }

    /**
     * Total fishing time per place in seconds, from the start and end times of every log at that
     * place, cut to the top six plus Others.
     */
    public static class PlaceTimeTask extends AsyncTask<Void, Void, ArrayList<Pair<String, Integer>>> {
        PlaceTimeListener listener;

        public PlaceTimeTask(PlaceTimeListener listener) {
            this.listener = listener;
        }

        public interface PlaceTimeListener {
            void onPlaceTimes(ArrayList<Pair<String, Integer>> list);
        }

        @Override
        protected ArrayList<Pair<String, Integer>> doInBackground(Void... params) {
            if (shouldUseDemoData()) {
                return samplePlaceDurations();
            } else {
                ArrayList<Pair<String, Integer>> list = new ArrayList<>();
                List<Places> places = FishingDataStore.listPlaces();

                for (int i = 0; i < places.size(); i++) {
                    List<FishingLog> logs = FishingDataStore.listLogsAtPlace(places.get(i).uId);
                    int durationSeconds = 0;
                    for (int j = 0; j < logs.size(); j++) {
                        Long startMs = new DateTime(logs.get(j).startTime).getMillis();
                        Long endMs = new DateTime(logs.get(j).endTime).getMillis();
                        // Each log's span is truncated to whole seconds before it is added, so a
                        // 90,500 ms log counts as 90 seconds.
                        durationSeconds += (endMs - startMs) / 1000;
                    }
                    // A place is kept once it has any log, even when the summed duration is 0,
                    // while places without logs are skipped.
                    if (logs.size() != 0) {
                        list.add(new Pair<>(places.get(i).name, durationSeconds));
                    }
                }
                // Keep top 6 categories, group others to the 7th
                list = keepTopAndGroupInts(6, list);
                return list;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Pair<String, Integer>> result) {
            super.onPostExecute(result);
            listener.onPlaceTimes(result);
        }
    }

    /**
     * Average catch count per fishing log at each place, as floats, cut to the top six plus
     * Others.
     */
    public static class PlaceAverageTask extends AsyncTask<Void, Void, ArrayList<Pair<String, Float>>> {
        PlaceAverageListener listener;
        public interface PlaceAverageListener {
            void onPlaceAverages(ArrayList<Pair<String, Float>> list);
        }

        public PlaceAverageTask(PlaceAverageListener listener) {
            this.listener = listener;
        }

        @Override
        protected ArrayList<Pair<String, Float>> doInBackground(Void... params) {
            if (shouldUseDemoData()) {
                return sampleDistances();
            }
            else {
                ArrayList<Pair<String, Float>> list = new ArrayList<>();
                List<Places> places = FishingDataStore.listPlaces();

                for (int i = 0; i < places.size(); i++) {
                    List<FishingLog> logs = FishingDataStore.listLogsAtPlace(places.get(i).uId);
                    float sum = 0.0F;
                    for (int j = 0; j < logs.size(); j++) {
                        sum += (float) FishingDataStore.countCatchesInLog(logs.get(j).uId);
                    }
                    // Dividing only when logs exist avoids a 0/0 NaN; for logs with 2, 0 and 4
                    // catches the average is 6 / 3 = 2.0. An Others entry holds the sum of the
                    // averages it folds in.
                    if (logs.size() != 0) {
                        list.add(new Pair<>(places.get(i).name, sum / logs.size()));
                    }
                }
                // Keep top 6 categories, group others to the 7th
                list = keepTopAndGroupFloats(6, list);
                return list;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Pair<String, Float>> result) {
            super.onPostExecute(result);
            listener.onPlaceAverages(result);
        }
    }

    /**
     * Delivers catches per year: real data comes straight from FishingDataStore.countCatchesByYear
     * without sorting or grouping here.
     */
    public static class YearCountTask extends AsyncTask<Void, Void, ArrayList<Pair<String, Integer>>> {
        YearCountListener listener;

        public YearCountTask(YearCountListener listener) {
            this.listener = listener;
        }

        public interface YearCountListener {
            void onYearCounts(ArrayList<Pair<String, Integer>> list);
        }

        @Override
        protected ArrayList<Pair<String, Integer>> doInBackground(Void... params) {
            if (shouldUseDemoData()) {
                return sampleYearCounts();
            }
            else {
                return FishingDataStore.countCatchesByYear();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Pair<String, Integer>> result) {
            super.onPostExecute(result);
            listener.onYearCounts(result);
        }
    }

    /**
     * Sums caught fish per moon-phase index into eight slots, using the first element of
     * MoonPhase.calcMoonPhase for each catch date.
     */
    public static class DayCatchTask extends AsyncTask<Void, Void, int[]> {
        DayCatchListener listener;
        public interface DayCatchListener {
            void onDayCatches(int[] array);
        }

        public DayCatchTask(DayCatchListener listener) {
            this.listener = listener;
        }

        @Override
        protected int[] doInBackground(Void... params) {
            if (shouldUseDemoData()) {
                return sampleDayCountsByWeek();
            } else {
                List<Fish> fishList = FishingDataStore.listRecentFish();
                int[] array = new int[8];
                int count = fishList.size();
                MoonPhase moonPhase = new MoonPhase();

                for (int i = 0; i < count; i++) {
                    DateTime dateTime = new DateTime(fishList.get(i).time);
                    // Only the year, month and day of the catch are passed, so the time of day
                    // does not affect the phase; the returned index must lie in 0 to 7 or the
                    // array store throws.
                    int moonPhaseIndex = moonPhase.calcMoonPhase(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth())[0];
                    // The fish record's amount is added, so one record of three fish adds 3 to its
                    // phase slot.
                    array[moonPhaseIndex] += fishList.get(i).getAmount();
                }
                return array;
            }
        }

        @Override
        protected void onPostExecute(int[] result) {
            super.onPostExecute(result);
            listener.onDayCatches(result);
        }
    }

    /**
     * Catches per weekday, one FishingDataStore query per index 0 to 6; the demo branch reuses the
     * seven-slot sampleMonths array.
     */
    public static class WeekdayCatchTask extends AsyncTask<Void, Void, int[]> {
        WeekdayCatchListener listener;
        public interface WeekdayCatchListener {
            void onWeekdayCatches(int[] array);
        }

        public WeekdayCatchTask(WeekdayCatchListener listener) {
            this.listener = listener;
        }

        @Override
        protected int[] doInBackground(Void... params) {
            if (shouldUseDemoData()) {
                return sampleMonths();
            } else {
                int[] array = new int[7];
                int length = array.length;

                for (int i = 0; i < length; i++) {
                    array[i] += FishingDataStore.countCatchesOnWeekday(i);
                }
                return array;
            }
        }

        @Override
        protected void onPostExecute(int[] result) {
            super.onPostExecute(result);
            listener.onWeekdayCatches(result);
        }
    }

    /**
     * Catch counts per hour from FishingDataStore.countCatchesByHour, ordered latest first and
     * relabelled for 12-hour devices.
     */
    public static class HourListTask extends AsyncTask<Void, Void, ArrayList<Pair<String, Integer>>> {
        HourListListener listener;
        public interface HourListListener {
            void onHourList(ArrayList<Pair<String, Integer>> list);
        }

        public HourListTask(HourListListener listener) {
            this.listener = listener;
        }

        @Override
        protected ArrayList<Pair<String, Integer>> doInBackground(Void... params) {
            if (shouldUseDemoData()) {
                ArrayList<Pair<String, Integer>> list = sampleHours();
                return list;
            } else {
                ArrayList<Pair<String, Integer>> list = FishingDataStore.countCatchesByHour();
                // Compares the labels as strings in descending order, which matches numeric order
                // only when all labels have the same width, e.g. "09" sorts after "10" but "9"
                // would sort before it.
                Collections.sort(list, new Comparator<Pair<String, Integer>>() {
                    public int compare(final Pair<String, Integer> a, final Pair<String, Integer> b) {
                        return -(a.first).compareTo(b.first);
                    }
                });

                // Convert to 12H format for non 24H systems
                if (!DateFormat.is24HourFormat(MyApp.getInstance())) {
                    for (int i = 0; i < list.size(); i++) {
                        // formatHour parses each label as an integer, so the labels from the store
                        // must be plain hour numbers at this point.
                        Pair<String, Integer> pair = new Pair<>(formatHour(list.get(i).first), list.get(i).second);
                        list.set(i, pair);
                    }
                }

                return list;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Pair<String, Integer>> result) {
            super.onPostExecute(result);
            listener.onHourList(result);
        }
    }

    /**
     * Catches per bait, keyed by bait title; baits with no catches are dropped before the top six
     * plus Others are kept.
     */
    public static class BaitCountTask extends AsyncTask<Void, Void, ArrayList<Pair<String, Integer>>> {
        BaitCountListener listener;
        public interface BaitCountListener {
            void onBaitCounts(ArrayList<Pair<String, Integer>> list);
        }

        public BaitCountTask(BaitCountListener listener) {
            this.listener = listener;
        }

        @Override
        protected ArrayList<Pair<String, Integer>> doInBackground(Void... params) {
            if (shouldUseDemoData()) {
                return sampleBaits();
            } else {
                List<Bait> baits = FishingDataStore.listBaits();
                int count = baits.size();
                ArrayList<Pair<String, Integer>> list = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    int catches = FishingDataStore.countCatchesByBait(baits.get(i).uId);
                    if (catches != 0) {
                        list.add(new Pair<>(baits.get(i).title, catches));
                    }
                }

                // Keep top 6 categories, group others to the 7th
                list = keepTopAndGroupInts(6, list);
                return list;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Pair<String, Integer>> result) {
            super.onPostExecute(result);
            listener.onBaitCounts(result);
        }
    }

    /**
     * Catches per method, keyed by method title, with the same zero filter and top-six grouping as
     * the bait task.
     */
    public static class MethodCountTask extends AsyncTask<Void, Void, ArrayList<Pair<String, Integer>>> {
        MethodCountListener listener;
        public interface MethodCountListener {
            void onMethodCounts(ArrayList<Pair<String, Integer>> list);
        }

        public MethodCountTask(MethodCountListener listener) {
            this.listener = listener;
        }

        @Override
        protected ArrayList<Pair<String, Integer>> doInBackground(Void... params) {
            if (shouldUseDemoData()) {
                return sampleMethods();
            } else {
                List<Method> methods = FishingDataStore.listMethods();
                int count = methods.size();
                ArrayList<Pair<String, Integer>> list = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    int catches = FishingDataStore.countCatchesByMethod(methods.get(i).uId);
                    if (catches != 0) {
                        list.add(new Pair<>(methods.get(i).title, catches));
                    }
                }

                // Keep top 6 categories, group others to the 7th
                list = keepTopAndGroupInts(6, list);
                return list;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Pair<String, Integer>> result) {
            super.onPostExecute(result);
            listener.onMethodCounts(result);
        }
    }

    /**
     * Catches per species: each species uId is passed to countCatchesByFishName and the title
     * becomes the label; zero counts are dropped before grouping.
     */
    public static class SpeciesCountTask extends AsyncTask<Void, Void, ArrayList<Pair<String, Integer>>> {
        SpeciesCountListener listener;
        public interface SpeciesCountListener {
            void onSpeciesCounts(ArrayList<Pair<String, Integer>> list);
        }

        public SpeciesCountTask(SpeciesCountListener listener) {
            this.listener = listener;
        }

        @Override
        protected ArrayList<Pair<String, Integer>> doInBackground(Void... params) {
            if (shouldUseDemoData()) {
                return sampleSpecies();
            } else {
                List<Species> species = FishingDataStore.listSpecies();
                int count = species.size();
                ArrayList<Pair<String, Integer>> list = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    int catches = FishingDataStore.countCatchesByFishName(species.get(i).uId);
                    if (catches != 0) {
                        list.add(new Pair<>(species.get(i).title, catches));
                    }
                }

                // Keep top 6 categories, group others to the 7th
                list = keepTopAndGroupInts(6, list);
                return list;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Pair<String, Integer>> result) {
            super.onPostExecute(result);
            listener.onSpeciesCounts(result);
        }
    }

    /**
     * Catches per calendar month, as a twelve-slot array where index 0 is month 1.
     */
    public static class MonthCatchTask extends AsyncTask<Void, Void, int[]> {
        MonthCatchListener listener;

        public MonthCatchTask(MonthCatchListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPostExecute(int[] result) {
            super.onPostExecute(result);
            listener.onResult(result);
        }

        @Override
        protected int[] doInBackground(Void... params) {
            if (shouldUseDemoData()) {
                return sampleMonthCountsByYear();
            } else {
                int[] array = new int[12];
                int length = array.length;
                // Months are queried as 1 to 12 and stored at i − 1, so array[11] holds month 12.
                for (int i = 1; i < length + 1; i++) {
                    int monthCount = FishingDataStore.countCatchesInMonth(i);
                    array[i - 1] += monthCount;
                }
                return array;
            }
        }

        public interface MonthCatchListener {
            void onResult(int[] array);
        }
    }

    /**
     * Fills five summary TextViews: the store is read in doInBackground, and the views are written
     * only in onPostExecute on the main thread.
     */
    public static class SummaryTask extends AsyncTask<Void, Void, Void>{
        TextView titleView;
        TextView totalView;
        TextView firstValueView;
        TextView secondValueView;
        TextView countView;
        /**
         * These fields carry the results from the background thread to onPostExecute; they stay
         * unset until doInBackground has finished.
         */
        long logCount;
        String label;
        private float[] values;
        private int count;

        public SummaryTask(TextView title, TextView total, TextView value1, TextView value2, TextView count) {
            titleView = title;
            totalView = total;
            firstValueView = value1;
            secondValueView = value2;
            countView = count;
        }

        @Override
        protected Void doInBackground(Void... params) {
            logCount = FishingDataStore.countLogs();
            label = FishingDataStore.getTotalFishingTime();
            // values must hold at least two entries, since onPostExecute reads indices 0 and 1.
            values = FishingDataStore.getCatchStats();
            count = FishingDataStore.countCatchesTotal();
            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            titleView.setText(""+ logCount);
            totalView.setText(label);
            // The first stat is truncated toward zero, e.g. 7.9 shows as "7".
            firstValueView.setText(""+ (int)values[0]);
            // The second stat is rounded to one decimal with US formatting, so 2.36 shows as "2.4"
            // with a dot on every device locale.
            secondValueView.setText(String.format(Locale.US, "%.1f", values[1]));
            countView.setText(""+ count);
        }
    }

    /**
     * Fishing time per month in seconds, twelve slots where index 0 is month 1.
     */
    public static class MonthTimeTask extends AsyncTask<Void, Void, int[]> {
        MonthTimeListener listener;

        public MonthTimeTask(MonthTimeListener listener ) {
            this.listener = listener;
        }

        @Override
        protected void onPostExecute(int[] result) {
            super.onPostExecute(result);
            listener.onResult(result);
        }

        @Override
        protected int[] doInBackground(Void... params) {
            if (shouldUseDemoData()) {
                return sampleMonthDurations();
            } else {
                int[] array = new int[12];
                List<FishingLog> fishingLogs = FishingDataStore.listAllLogs();
                int count = fishingLogs.size();

                for (int i = 0; i < count; i++) {
                    DateTime startTime = new DateTime(fishingLogs.get(i).startTime);
                    DateTime endTime = new DateTime(fishingLogs.get(i).endTime);
                    // Duration is the log's span in whole seconds, truncated from milliseconds.
                    long duration = (endTime.getMillis() - startTime.getMillis()) / 1000;
                    // Bucketed by the start month only, so a log that starts late in one month and
                    // ends in the next counts entirely in the start month.
                    array[startTime.getMonthOfYear() - 1] += duration;
                }
                return array;
            }
        }

        public interface MonthTimeListener {
            void onResult(int[] array);
        }
    }

    /**
     * Fishing time per year in seconds, as (year label, seconds) pairs sorted newest first.
     */
    public static class YearTimeTask extends AsyncTask<Void, Void, ArrayList<Pair<String, Integer>>> {
        YearTimeListener listener;

        public YearTimeTask(YearTimeListener listener) {
            this.listener = listener;
        }

        @Override
        protected ArrayList<Pair<String, Integer>> doInBackground(Void... params) {
            if (shouldUseDemoData()) {
                return sampleYearDurations();
            } else {
                ArrayList<Pair<String, Integer>> list = new ArrayList<>();
                List<FishingLog> fishingLogs = FishingDataStore.listAllLogs();
                int count = fishingLogs.size();

                for (int i = 0; i < count; i++) {
                    DateTime startTime = new DateTime(fishingLogs.get(i).startTime);
                    DateTime endTime = new DateTime(fishingLogs.get(i).endTime);
                    // The span is cast to int seconds, which holds about 68 years of time.
                    int duration = (int) ((endTime.getMillis() - startTime.getMillis()) / 1000);

                    // Linear search over the years seen so far: a matching year gets this duration
                    // added; reaching the last entry without a match appends a new year. For logs
                    // in years A, A, B the list becomes (A, d1), then (A, d1 + d2), then adds (B,
                    // d3).
                    int yearCount = list.size();
                    for (int j = 0; j < yearCount; j++) {
                        int year = Integer.valueOf(list.get(j).first);
                        if (year == startTime.getYear()) {
                            Pair<String, Integer> pair = new Pair<>(list.get(j).first, list.get(j).second + duration);
                            list.set(j, pair);
                            break;
                        }
                        else if (j == yearCount - 1) {
                            list.add(new Pair<>(startTime.toString("YYYY"), duration));
                        }
                    }

                    // An empty list skips the search loop entirely, so the first log starts the
                    // list here.
                    if (list.size() == 0) {
                        list.add(0, new Pair<>(startTime.toString("YYYY"), duration));
                    }
                }

                // Sorts numerically by year, descending, so the newest year is first.
                Collections.sort(list, new Comparator<Pair<String, Integer>>() {
                    public int compare(final Pair<String, Integer> a, final Pair<String, Integer> b) {
                        if (Integer.parseInt(a.first) == Integer.parseInt(b.first)) {
                            return 0;
                        } else if (Integer.parseInt(a.first) > Integer.parseInt(b.first)) {
                            return -1;
                        }
                        return 1;
                    }
                });

                return list;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Pair<String, Integer>> result) {
            super.onPostExecute(result);
            listener.onResult(result);
        }

        public interface YearTimeListener {
            void onResult(ArrayList<Pair<String, Integer>> list);
        }
    }

    /**
     * Fishing logs per weekday, one store query per index 0 to 6, with the 30-sum sample array as
     * demo data.
     */
    public static class WeekdayCountTask extends AsyncTask<Void, Void, int[]> {
        WeekdayCountListener listener;

        public WeekdayCountTask(WeekdayCountListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPostExecute(int[] result) {
            super.onPostExecute(result);
            listener.onWeekdayCounts(result);
        }

        @Override
        protected int[] doInBackground(Void... params) {
            if (shouldUseDemoData()) {
                return sampleWeekdayCounts();
            } else {
                int[] array = new int[7];
                int length = array.length;
                for (int i = 0; i < length; i++) {
                    int monthCount = FishingDataStore.countLogsOnWeekday(i);
                    array[i] += monthCount;
                }
                return array;
            }
        }

        public interface WeekdayCountListener {
            void onWeekdayCounts(int[] array);
        }
    }

    /**
     * Fishing logs per moon-phase index in eight slots, each slot filled by
     * FishingDataStore.countLogsByMoonPhase.
     */
    public static class HourCountTask extends AsyncTask<Void, Void, int[]> {
        HourCountListener listener;

        public HourCountTask(HourCountListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPostExecute(int[] result) {
            super.onPostExecute(result);
            listener.onHourCounts(result);
        }

        @Override
        protected int[] doInBackground(Void... params) {
            if (shouldUseDemoData()) {
                return sampleDayCounts();
            } else {
                int[] array = new int[8];
                int length = array.length;
                for (int i = 0; i < length; i++) {
                    int monthCount = FishingDataStore.countLogsByMoonPhase(i);
                    array[i] += monthCount;
                }
                return array;
            }
        }

        public interface HourCountListener {
            void onHourCounts(int[] array);
        }
    }

    /**
     * Fishing logs per calendar month, twelve slots where index 0 is month 1, with the 30-sum
     * twelve-slot sample as demo data.
     */
    public static class MonthCountTask extends AsyncTask<Void, Void, int[]> {
        MonthCountListener listener;

        public MonthCountTask(MonthCountListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPostExecute(int[] result) {
            super.onPostExecute(result);
            listener.onMonthCounts(result);
        }

        @Override
        protected int[] doInBackground(Void... params) {
            if (shouldUseDemoData()) {
                return sampleMonthCounts();
            }
            else {
                int[] array = new int[12];
                int length = array.length;
                for (int i = 1; i < length + 1; i++) {
                    int monthCount = FishingDataStore.countLogsInMonth(i);
                    array[i - 1] += monthCount;
                }
                return array;
            }
        }

        public interface MonthCountListener {
            void onMonthCounts(int[] array);
        }
    }

    /**
     * Logs per year straight from FishingDataStore.countLogsByYear, with no sorting or grouping
     * here.
     */
    public static class YearListTask extends AsyncTask<Void, Void, ArrayList<Pair<String, Integer>>> {
        YearListListener listener;

        public YearListTask(YearListListener listener) {
            this.listener = listener;
        }

        @Override
        protected ArrayList<Pair<String, Integer>> doInBackground(Void... params) {
            if (shouldUseDemoData()) {
                return sampleYearAmounts();
            }
            else {
                return FishingDataStore.countLogsByYear();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Pair<String, Integer>> result) {
            super.onPostExecute(result);
            listener.onYearList(result);
        }

        public interface YearListListener {
            void onYearList(ArrayList<Pair<String, Integer>> list);
        }
    }

    /**
     * Catch totals bucketed by one weather quantity at catch time; mode selects pressure (0),
     * precipitation (1), temperature (2), wind speed (3) or wind direction (4).
     */
    public static class WeatherChartTask extends AsyncTask<Void, Void, ArrayList<Pair<String, Integer>>> {
        WeatherChartListener listener;
        /**
         * Selects both the quantity read from the weather data and the label format in
         * formatValue; it is fixed by the constructor before execution.
         */
        int mode = 0;

        public WeatherChartTask(WeatherChartListener listener, int mode) {
            this.listener = listener;
            this.mode = mode;
        }

        @Override
        protected ArrayList<Pair<String, Integer>> doInBackground(Void... params) {
            if (shouldUseDemoData()) {
                // The demo branch builds its buckets through generateChartData with the same mode,
                // so the demo chart uses the same kind of labels.
                return generateChartData(mode);
            } else {
                ArrayList<Pair<String, Integer>> list = new ArrayList<>();
                List<Fish> fishList = FishingDataStore.listRecentFish();
                int count = fishList.size();
                for (int i = 0; i < count; i++) {
                    // Weather records are looked up per catch through the log the fish belongs to.
                    List<FishingLogWeather> fishingLogWeatherList = FishingDataStore.listWeatherForLog(fishList.get(i).logId);
                    int weatherCount = fishingLogWeatherList.size();
                    DateTime catchTime = new DateTime(fishList.get(i).time);
                    FishingLogWeather properWeather = null;
                    WeatherData properWeatherData = null;

                    for (int k = 0; k < weatherCount; k++) {
                        DateTime weatherTime = new DateTime(fishingLogWeatherList.get(k).getDateTime());

                        // A record matches when its weekday and hour equal the catch's; the first
                        // match in list order wins, and a catch with no match adds nothing to the
                        // chart.
                        if (catchTime.getDayOfWeek() == weatherTime.getDayOfWeek()
                                && catchTime.getHourOfDay() == weatherTime.getHourOfDay()) {

                            properWeather = fishingLogWeatherList.get(k);
                            break;
                        }
                    }

                    if (properWeather != null) {
                        WeatherParser parser = new WeatherParser();

                        // Weather JSON that fails to parse is skipped: properWeatherData stays
                        // null and the catch is not counted.
                        try {
                            properWeatherData = parser.parseCurrent(properWeather.getWeatherData());
                        } catch (JSONException ignored) {

                        }

                        if (properWeatherData != null) {
                            switch (mode) {
                                case 0:
                                    // Each value is rounded to a whole number before bucketing, so
                                    // 1012.6 hPa and 1013.4 hPa both land in "1013 hpa".
                                    addValue(Math.round(properWeatherData.atmosphere.getPressure()), " hpa", list, fishList.get(i).getAmount());
                                    break;
                                case 1:
                                    // Rain and snow amounts are added before rounding, so 0.3 +
                                    // 0.4 gives 1 and lands in "1.0 mm/h".
                                    addValue(Math.round(properWeatherData.rain.getAmount() + properWeatherData.snow.getAmount()), " mm/h", list, fishList.get(i).getAmount());
                                    break;
                                case 2:
                                    addValue(Math.round(properWeatherData.temperature.getTemp()), WeatherData.getTempUnit(), list, fishList.get(i).getAmount());
                                    break;
                                case 3:
                                    addValue(Math.round(properWeatherData.wind.getSpeed()), WeatherData.getSpeedUnit(), list, fishList.get(i).getAmount());
                                    break;
                                case 4:
                                    // Direction is bucketed by whole degrees with no unit;
                                    // groupByLabel later merges these into compass directions.
                                    addValue(Math.round(properWeatherData.wind.getDirection()), "", list, fishList.get(i).getAmount());
                                    break;
                            }
                        }
                    }
                }
                // Only wind direction needs the extra merge, because many degree values share one
                // compass direction.
                if (mode == 4) {
                    // Group similar values
                    list = groupByLabel(list);

                }
                // Keep top 6 categories, group others to the 7th
                list = keepTopAndGroupInts(6, list);
                // The list handed back is the grouped one, with at most seven entries, the last of
                // them "Others" when more than six buckets existed.
                return list;
            }
        }

        /**
         * Label for a bucket value: mode 1 keeps one to two decimals ("#0.0#", so 2 → "2.0"),
         * every other mode shows a whole number ("#0", so 1013 → "1013"); the format uses the
         * default locale's symbols.
         */
        private String formatValue(float value) {
            switch (mode) {
                case 0:
                    return new DecimalFormat("#0").format(value);
                case 1:
                    return new DecimalFormat("#0.0#").format(value);
                case 2:
                    return new DecimalFormat("#0").format(value);
                case 3:
                    return new DecimalFormat("#0").format(value);
                case 4:
                    return new DecimalFormat("#0").format(value);
                default:
                    return new DecimalFormat("#0").format(value);
            }
        }

        /**
         * Adds a catch amount to the bucket whose label equals the formatted value plus unit, or
         * appends a new bucket when none matches.
         */
        private void addValue(float selectedValue, String unit, ArrayList<Pair<String, Integer>> list, int amount) {
            DebugLog.debug("selectedValue: " + selectedValue);
            int catchSize = list.size();

            // catchSize was read before this append, so the search loop below does not run and the
            // amount is not added a second time.
            if (catchSize == 0) {
                list.add(new Pair<>(formatValue(selectedValue) + unit, amount));
            }
            // For a list holding ("1013 hpa", 3), adding 1013 with amount 2 updates it to 5, while
            // adding 1008 with amount 1 matches nothing and appends ("1008 hpa", 1) after the last
            // entry is checked.
            for (int i = 0; i < catchSize; i++) {
                if (String.valueOf(formatValue(selectedValue) + unit).equals(list.get(i).first)) {
                    Pair<String, Integer> pair = new Pair<>(formatValue(selectedValue) + unit, list.get(i).second + amount);
                    list.set(i, pair);
                    break;
                }
                else if (i == catchSize - 1) {
                    // Appending after the last entry is checked does not disturb the loop, since
                    // its bound was fixed by catchSize.
                    list.add(new Pair<>(formatValue(selectedValue) + unit, amount));
                }
            }
        }

        /**
         * Replaces every degree label in the given list with its compass direction, in place, then
         * builds a new list where entries sharing a direction are merged with summed counts, in
         * first-seen order.
         */
        private ArrayList<Pair<String, Integer>> groupByLabel(ArrayList<Pair<String, Integer>> list) {
            ArrayList<Pair<String, Integer>> groupedList = new ArrayList<>();
            int count = list.size();

            for (int i = 0; i < count; i++) {
                // AppUtils.parseLocalizedDouble reads the label, which has no unit in mode 4.
                list.set(i, new Pair<>(AppUtils.compassDirection(AppUtils.parseLocalizedDouble(list.get(i).first)), list.get(i).second));
                // The first entry starts the grouped list directly, since there is nothing to
                // merge with yet.
                if (i != 0) {
                    boolean addDirection = false;

                    // Two degree buckets that map to the same direction D with counts 3 and 4
                    // become one entry (D, 7).
                    for (int j = 0; j < groupedList.size(); j++) {
                        if (list.get(i).first.equals(groupedList.get(j).first)) {
                            addDirection = true;
                            Pair<String, Integer> pair = new Pair<>(groupedList.get(j).first, groupedList.get(j).second + list.get(i).second);
                            groupedList.set(j, pair);
                            break;
                        }
                    }
                    // A direction not seen before is added as a new entry, so groupedList never
                    // holds two entries with the same label.
                    if (!addDirection) {
                        groupedList.add(list.get(i));
                    }
                } else {
                    groupedList.add(list.get(i));
                }

            }
            return groupedList;
        }

        /**
         * Delivers the list on the main thread; the listener must be non-null.
         */
        @Override
        protected void onPostExecute(ArrayList<Pair<String, Integer>> result) {
            super.onPostExecute(result);
            listener.onResult(result);
        }

        /**
         * Receives the weather buckets in value order, at most seven entries, possibly empty when
         * no catch has matching weather.
         */
        public interface WeatherChartListener {
            void onResult(ArrayList<Pair<String, Integer>> date);
        }
    }
}
