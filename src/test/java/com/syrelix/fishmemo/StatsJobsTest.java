/*
 * Drives the statistics section of MainActivity under Robolectric and checks what its charts,
 * legends, upgrade overlay and ad banner show. Each test seeds trips, catches, places or weather
 * records through FishingDataStore, sets the static StatsPremium paid flag, builds a fresh
 * activity and waits for chart data that is filled later, then compares label-to-value maps read
 * from the first data set. Waiting helpers idle the main looper and sleep 10 ms up to 3000 times,
 * about 30 s, before failing. Seeding must come before the activity is built, because data is read
 * when the section opens. The paid flag is reset after every test.
 */
package com.syrelix.fishmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.StatsPremium;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.google.android.material.navigation.NavigationView;
import com.syrelix.fishmemo.activity.UpgradeActivity;
import com.syrelix.fishmemo.weather.MoonPhase;
import com.syrelix.fishmemo.weather.WeatherData;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The statistics section, its charts, the purchase gate (upgrade screen) and the ad banner. */
@RunWith(RobolectricTestRunner.class)
public class StatsJobsTest {

    /**
     * Three start times on different weekdays: A and B share a month and year, C falls in a later
     * year. A and B start at 10:00 and C at 08:00, which the hour charts depend on.
     */
    private static final DateTime A = new DateTime(2023, 3, 15, 10, 0);   // Wednesday
    private static final DateTime B = new DateTime(2023, 3, 20, 10, 0);   // Monday
    private static final DateTime C = new DateTime(2024, 7, 6, 8, 0);     // Saturday

    /**
     * Set by openStatistics or directly by a test; chart() and click() look views up in it, so one
     * of those must run first.
     */
    private MainActivity activity;

    @After
    public void unpaid() {
        // The flag is static, so without this reset a paid test would leave later unpaid tests
        // seeing premium behaviour.
        StatsPremium.setPaid(false);
    }

    // ---- helpers ----

    private static void log(String uid, DateTime start, int minutes, String placeUid) {
        // The end time is start plus the given minutes, so 120 gives a trip of 7200 seconds; an
        // empty placeUid leaves the trip without a place.
        FishingDataStore.createFishingLogWithId(uid, "Trip " + uid, 3, start.toString(),
                start.plusMinutes(minutes).toString(), placeUid, false, "", null);
    }

    /** Three trips: 2h and 1.5h in March 2023, 1h in July 2024. */
    private static void seedTrips() {
        log("a", A, 120, "");
        log("b", B, 90, "");
        log("c", C, 60, "");
    }

    private static void fish(String uid, String logUid, String species, String bait, String method,
                             DateTime time, int amount, DateTime end) {
        // Creates the catch first, then a second call sets its fish count and optional end time; a
        // null end is passed through as null.
        FishingDataStore.addFishCatch(uid, logUid, species, 1f, 30, bait, method, time.toString(), 1, 2, 10, "");
        FishingDataStore.updateFishCatch(uid, amount, end == null ? null : end.toString(), 1f);
    }

    private MainActivity openStatistics() {
        // Always builds a new activity, so calling this again after seeding makes the section read
        // the data added in between.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onNavigationDrawerItemSelected(R.id.statistics);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private Chart<?> chart(int id) throws InterruptedException {
        Chart<?> chart = activity.findViewById(id);
        // Polls until the chart has data or 3000 rounds pass; the assertion names the chart's
        // resource entry so a timeout says which chart stayed empty.
        for (int i = 0; i < 3000 && chart.getData() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull("chart filled: " + activity.getResources().getResourceEntryName(id), chart.getData());
        return chart;
    }

    /** Clicks a toggle and waits until the chart holds new data. */
    private Chart<?> click(int buttonId, int chartId) throws InterruptedException {
        Chart<?> chart = chart(chartId);
        // The old data object is kept to detect a refill by identity: the loop ends as soon as the
        // chart holds a different object, even if its values are equal.
        Object before = chart.getData();
        activity.findViewById(buttonId).performClick();
        for (int i = 0; i < 3000 && chart.getData() == before; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Fails if the roughly 30 s wait ran out without the chart being given new data.
        assertNotSame(before, chart.getData());
        return chart;
    }

    private static DataSet<?> set(Chart<?> chart) {
        // Every helper reads only the first data set of a chart.
        return chart.getData().getDataSetByIndex(0);
    }

    /** Label -> value of every entry, in entry order. */
    private static Map<String, Float> values(Chart<?> chart) {
        Map<String, Float> map = new LinkedHashMap<>();
        // Each entry's label comes from the chart's x values at the entry's index. The
        // LinkedHashMap keeps entry order, but Map.equals ignores order, so tests that care about
        // order compare keySet lists separately.
        for (Entry e : set(chart).getYVals()) {
            map.put(chart.getXValue(e.getXIndex()), e.getVal());
        }
        return map;
    }

    /** The bar label the chart's value formatter gives for a value. */
    private static String shownValue(Chart<?> chart, float value) throws Exception {
        // The formatter is a private field of the chart library's DataSet, read by reflection;
        // renaming it there breaks this helper.
        java.lang.reflect.Field f = DataSet.class.getDeclaredField("valueFormatter");
        f.setAccessible(true);
        return ((com.github.mikephil.charting.formatter.ValueFormatter) f.get(set(chart)))
                .getFormattedValue(value, null, 0, null);
    }

    /**
     * Arguments alternate label and number; any Number is turned into a float, so ints can be
     * written directly, and an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Float> map(Object... labelValue) {
        Map<String, Float> map = new LinkedHashMap<>();
        for (int i = 0; i < labelValue.length; i += 2) {
            map.put((String) labelValue[i], ((Number) labelValue[i + 1]).floatValue());
        }
        return map;
    }

    private static String month(int m) {
        // Short month name in the default locale, the same form the month charts use as labels;
        // the year only makes the date valid.
        return new DateTime(2015, m, 1, 0, 0).toString("MMM");
    }

    private static List<String> texts(View legendRoot, int columnId) {
        // Reads one legend column's children in order; a child that is not a TextView throws
        // ClassCastException.
        ViewGroup column = legendRoot.findViewById(columnId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < column.getChildCount(); i++) {
            texts.add(((TextView) column.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static int phase(DateTime d) {
        // The expected moon phase bin comes from the same MoonPhase calculation, taking element 0
        // of its result as the label, so no phase values are written into the tests.
        return new MoonPhase().calcMoonPhase(d.getYear(), d.getMonthOfYear(), d.getDayOfMonth())[0];
    }

    private static void add(Map<String, Float> map, String key, float value) {
        Float old = map.get(key);
        // Sums values under the same key, so two trips in one phase give 2 in a single bin.
        map.put(key, old == null ? value : old + value);
    }

    // ---- jobs ----

    /** STAT-1: trips per month (Dec..Jan bars) and, by the year toggle, per year padded to four years. */
    @Test
    public void tripsPerMonthAndPerYear() throws Exception {
        StatsPremium.setPaid(true);
        seedTrips();
        openStatistics();

        Chart<?> chart = chart(R.id.trips_per_chart);
        // Twelve month bars whose first label is December, so months run down to January; A and B
        // share a month and give 2, C gives 1 and months with no trip give 0.
        assertEquals(12, set(chart).getEntryCount());
        assertEquals(month(12), chart.getXValue(0));
        assertEquals(2f, values(chart).get(month(3)), 0);
        assertEquals(1f, values(chart).get(month(7)), 0);
        assertEquals(0f, values(chart).get(month(1)), 0);

        click(R.id.btn_trips_per_year, R.id.trips_per_chart);
        // Per year only C's and A's years have trips; two zero years counting down pad the list to
        // four bars.
        assertEquals(map("2024", 1, "2023", 2, "2022", 0, "2021", 0), values(chart));
        // Map equality ignores order, so the descending year order is checked on the key list.
        assertEquals(Arrays.asList("2024", "2023", "2022", "2021"), new ArrayList<>(values(chart).keySet()));
    }

    /** STAT-2: time spent fishing per month and per year, in seconds shown as durations. */
    @Test
    public void timeFishingPerMonthAndPerYear() throws Exception {
        StatsPremium.setPaid(true);
        seedTrips();
        openStatistics();

        Chart<?> chart = chart(R.id.time_spent_fishing_chart);
        // A and B are 120 and 90 minutes, 210 minutes or 12600 seconds in one month; C's 60
        // minutes give 3600.
        assertEquals(12600f, values(chart).get(month(3)), 0);
        assertEquals(3600f, values(chart).get(month(7)), 0);
        // The formatter renders 12600 seconds as 3 hours and 30 minutes.
        assertEquals("3h 30min", shownValue(chart, 12600f));

        click(R.id.tv_time_spent_yearly, R.id.time_spent_fishing_chart);
        assertEquals(map("2024", 3600, "2023", 12600, "2022", 0, "2021", 0), values(chart));
    }

    /** STAT-3/4: trips by weekday and by moon phase; empty bins are dropped; legends follow the charts. */
    @Test
    public void tripsByWeekdayAndMoonPhase() throws Exception {
        StatsPremium.setPaid(true);
        seedTrips();
        openStatistics();

        Chart<?> weekday = chart(R.id.trips_day_of_week_chart);
        // Each trip falls on its own weekday, so three bins of 1; map equality leaves their order
        // unchecked.
        assertEquals(map(B.toString("EEE"), 1, A.toString("EEE"), 1, C.toString("EEE"), 1), values(weekday));
        // Child 0 of the legend container is the inflated legend whose info and percent columns
        // are read.
        View legend = ((ViewGroup) activity.findViewById(R.id.trips_day_of_week_legend)).getChildAt(0);
        assertEquals(3, texts(legend, R.id.info_layout).size());
        // The percent column here holds counts, one per bin, not percentages.
        assertEquals(Arrays.asList("1", "1", "1"), texts(legend, R.id.percent_layout));

        Map<String, Float> phases = new LinkedHashMap<>();
        // If two trips share a phase, add() merges them and the chart and legend expect one bin
        // fewer.
        for (DateTime d : new DateTime[]{A, B, C}) {
            add(phases, String.valueOf(phase(d)), 1);
        }
        Chart<?> moon = chart(R.id.trips_moon_phase_chart);
        assertEquals(phases, values(moon));
        View moonLegend = ((ViewGroup) activity.findViewById(R.id.trips_moon_phase_legend)).getChildAt(0);
        assertEquals(phases.size(), texts(moonLegend, R.id.info_layout).size());
    }

    /** The seeded pickers' entries the catches use. */
    private static Species species(int i) {
        return FishingDataStore.listSpecies().get(i);
    }

    /** STAT-5/6/7: catches by species (default), by method and by bait; a record of 3 fish counts 3. */
    @Test
    public void catchesBySpeciesMethodAndBait() throws Exception {
        StatsPremium.setPaid(true);
        openStatistics();   // seeds the species, baits and methods
        seedTrips();
        // Only the first two baits and the first method are used, so these lists must hold at
        // least that many entries after the first open.
        String bait0 = FishingDataStore.listBaits().get(0).uId, bait1 = FishingDataStore.listBaits().get(1).uId;
        String method0 = FishingDataStore.listMethods().get(0).uId;
        fish("f1", "a", species(0).uId, bait0, method0, A.plusMinutes(20), 1, null);
        fish("f2", "b", species(0).uId, bait0, method0, B.plusMinutes(20), 3, null);
        fish("f3", "c", species(1).uId, bait1, method0, C.plusMinutes(20), 1, null);
        // A fresh activity is needed so the section reads the catches added after the first open.
        openStatistics();

        Chart<?> chart = chart(R.id.chart_catches_by);
        // Counts sum fish amounts, not records: species 0 has 1 plus 3 is 4, species 1 has 1.
        assertEquals(map(species(0).title, 4, species(1).title, 1), values(chart));
        View legend = ((ViewGroup) activity.findViewById(R.id.legend_catches_by)).getChildAt(0);
        // Legend rows follow the chart's order, larger count first, each with its count.
        assertEquals(Arrays.asList(species(0).title, species(1).title), texts(legend, R.id.info_layout));
        assertEquals(Arrays.asList("4", "1"), texts(legend, R.id.percent_layout));

        click(R.id.btn_by_method, R.id.chart_catches_by);
        // All three catches share one method, so 1 plus 3 plus 1 gives a single bar of 5.
        assertEquals(map(FishingDataStore.listMethods().get(0).title, 5), values(chart));
        click(R.id.btn_by_bait, R.id.chart_catches_by);
        assertEquals(map(FishingDataStore.listBaits().get(0).title, 4, FishingDataStore.listBaits().get(1).title, 1), values(chart));
    }

    /** STAT-8: catches per month and, by the year toggle, per year padded to four years. */
    @Test
    public void catchesPerMonthAndPerYear() throws Exception {
        StatsPremium.setPaid(true);
        seedTrips();
        // Species, bait and method ids need not match seeded entries for the per-month and
        // per-year counts.
        fish("f1", "a", "sp", "", "", A.plusMinutes(20), 1, null);
        fish("f2", "b", "sp", "", "", B.plusMinutes(20), 3, null);
        fish("f3", "c", "sp", "", "", C.plusMinutes(20), 1, null);
        openStatistics();

        Chart<?> chart = chart(R.id.chart_catches_per_month_year);
        // Amounts of the two catches in A's and B's month add up to 4; C's month gets 1.
        assertEquals(4f, values(chart).get(month(3)), 0);
        assertEquals(1f, values(chart).get(month(7)), 0);
        click(R.id.btn_catches_per_year, R.id.chart_catches_per_month_year);
        assertEquals(Arrays.asList("2024", "2023", "2022", "2021"), new ArrayList<>(values(chart).keySet()));
        // Per year the same amounts give 1 for C's year and 4 for A's, padded to four years.
        assertEquals(map("2024", 1, "2023", 4, "2022", 0, "2021", 0), values(chart));
    }

    /** STAT-9/10/11: catches by weekday, by hour (a group spread over the hours it spans) and by moon phase. */
    @Test
    public void catchesByWeekdayHourAndMoonPhase() throws Exception {
        StatsPremium.setPaid(true);
        seedTrips();
        fish("f1", "a", "sp", "", "", A.plusMinutes(20), 1, null);
        // This group of 3 spans hours 10, 11 and 12, giving 1 each; with f1 at 10:20 hour 10
        // reaches 2, and f3 at 08:30 fills hour 8.
        fish("f2", "b", "sp", "", "", B.plusMinutes(40), 3, B.plusMinutes(170));   // 10:40-12:50
        fish("f3", "c", "sp", "", "", C.plusMinutes(30), 1, null);
        openStatistics();

        assertEquals(map(A.toString("EEE"), 1, B.toString("EEE"), 3, C.toString("EEE"), 1),
                values(chart(R.id.chart_catches_by_day_of_week)));

        // Hour labels depend on the device's 24-hour setting, so the expected keys are chosen by
        // it.
        boolean h24 = DateFormat.is24HourFormat(activity);
        Chart<?> hours = chart(R.id.chart_catches_by_hour_of_day);
        // Hours run in descending order; hour 9 has no catch and gets no bar.
        assertEquals(h24 ? Arrays.asList("12", "11", "10", "08") : Arrays.asList("12 PM", "11 AM", "10 AM", "8 AM"),
                new ArrayList<>(values(hours).keySet()));
        assertEquals(Arrays.asList(1f, 1f, 2f, 1f), new ArrayList<>(values(hours).values()));

        Map<String, Float> phases = new LinkedHashMap<>();
        add(phases, String.valueOf(phase(A)), 1);
        add(phases, String.valueOf(phase(B)), 3);
        add(phases, String.valueOf(phase(C)), 1);
        assertEquals(phases, values(chart(R.id.chart_catches_by_moon_phase)));
    }

    /**
     * Builds a minimal weather JSON with only pressure, temperature, wind speed, wind direction
     * and 3-hour rain varying; float concatenation writes values such as 1013.2.
     */
    private static String weatherJson(float pressure, float temp, float speed, float deg, float rain) {
        return "{\"coord\":{\"lat\":1,\"lon\":2},\"sys\":{\"country\":\"X\",\"sunrise\":1,\"sunset\":2},"
                + "\"name\":\"Lake\",\"weather\":[{\"id\":800,\"description\":\"clear\",\"main\":\"Clear\",\"icon\":\"01d\"}],"
                + "\"main\":{\"humidity\":50,\"pressure\":" + pressure + ",\"temp_max\":20,\"temp_min\":5,\"temp\":" + temp + "},"
                + "\"wind\":{\"speed\":" + speed + ",\"deg\":" + deg + "},\"rain\":{\"3h\":" + rain + "},"
                + "\"clouds\":{\"all\":10},\"dt\":\"1\"}";
    }

    /** STAT-12: best weather conditions: each catch takes the log's weather of its hour; five toggles. */
    @Test
    public void bestWeatherConditions() throws Exception {
        StatsPremium.setPaid(true);
        seedTrips();
        // Log a's weather record shares A's start time, so f1 at 20 minutes after A lies in the
        // same hour and takes this record.
        FishingDataStore.addWeatherRecord("a", A.toString(), weatherJson(1013.2f, 12.4f, 3.6f, 90, 0.4f));
        // Log b's record sits two hours after B's start, outside the hour of f2.
        FishingDataStore.addWeatherRecord("b", B.plusHours(2).toString(), weatherJson(1020f, 8f, 1f, 180, 0));
        fish("f1", "a", "sp", "", "", A.plusMinutes(20), 2, null);
        fish("f2", "b", "sp", "", "", B.plusMinutes(20), 1, null);   // no weather at 10:xx: left out
        openStatistics();

        Chart<?> chart = chart(R.id.chart_weather_best_conditions);
        // The default pressure view shows 1013.2 as 1013 with the count 2 from f1's amount.
        assertEquals(map("1013 hpa", 2), values(chart));
        click(R.id.best_cond_precipitation, R.id.chart_weather_best_conditions);
        assertEquals(map("0.0 mm/h", 2), values(chart));
        click(R.id.best_cond_temperature, R.id.chart_weather_best_conditions);
        assertEquals(map("12" + WeatherData.getTempUnit(), 2), values(chart));
        click(R.id.best_cond_wind_speed, R.id.chart_weather_best_conditions);
        // A wind speed of 3.6 is labelled 4, so the label rounds rather than truncates.
        assertEquals(map("4" + WeatherData.getSpeedUnit(), 2), values(chart));
        click(R.id.best_cond_wind_dir, R.id.chart_weather_best_conditions);
        // A direction of 90 degrees is labelled E.
        assertEquals(map("E", 2), values(chart));
    }

    /** STAT-13: places by visits, catches, time fished and catches per visit, with their legends. */
    @Test
    public void placesCharts() throws Exception {
        StatsPremium.setPaid(true);
        String lake = FishingDataStore.createPlace("Lake", 1, 2, false, 10, "").uId;
        String river = FishingDataStore.createPlace("River", 3, 4, false, 10, "").uId;
        // Pond has no trips, so it must be absent from every place chart.
        FishingDataStore.createPlace("Pond", 5, 6, false, 10, "");
        log("a", A, 120, lake);
        log("b", B, 60, lake);
        log("c", C, 30, river);
        fish("f1", "a", "sp", "", "", A.plusMinutes(20), 3, null);
        fish("f2", "b", "sp", "", "", B.plusMinutes(20), 1, null);
        openStatistics();

        // Visits count trips per place: Lake has two, River one.
        assertEquals(map("Lake", 2, "River", 1), values(chart(R.id.chart_places_most_visits)));
        // River's trip has no catches, so it gets no slice; Lake has 3 plus 1.
        assertEquals(map("Lake", 4), values(chart(R.id.chart_places_most_catches)));
        // Lake's 120 plus 60 minutes are 10800 seconds, River's 30 minutes are 1800, and the
        // legend shows them as durations.
        assertEquals(map("Lake", 10800, "River", 1800), values(chart(R.id.chart_places_time_fished)));
        View timeLegend = ((ViewGroup) activity.findViewById(R.id.legend_places_time_fished)).getChildAt(0);
        assertEquals(Arrays.asList("3h 0min", "30min"), texts(timeLegend, R.id.percent_layout));
        assertEquals("a place with no catches has no slice", map("Lake", 2), values(chart(R.id.chart_places_catches_per_visit)));
        View perVisit = ((ViewGroup) activity.findViewById(R.id.legend_places_catches_per_visit)).getChildAt(0);
        // Lake's 4 catches over 2 visits give 2.0, formatted with one decimal.
        assertEquals(Arrays.asList(new java.text.DecimalFormat("#0.0").format(2.0)), texts(perVisit, R.id.percent_layout));
    }

    /** STAT-14: the Home statistics card's totals, filled by ChartData.SummaryTask (not gated). */
    @Test
    public void summaryNumbersOnHome() throws Exception {
        seedTrips();
        fish("f1", "a", "sp", "", "", A.plusMinutes(20), 1, null);
        fish("f2", "b", "sp", "", "", B.plusMinutes(20), 3, null);
        fish("f3", "b", "sp", "", "", B.plusMinutes(30), 1, null);
        // No paid flag is set, so the Home card shows its totals to unpaid users too; the loop
        // waits until the trips total reads 3.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView trips = activity.findViewById(R.id.stats_total_trips);
        for (int i = 0; i < 3000 && !"3".contentEquals(trips.getText()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals("3", trips.getText().toString());
        // 120 plus 90 plus 60 minutes are 270, shown as 4 hours 30 minutes.
        assertEquals("4h 30min", ((TextView) activity.findViewById(R.id.stats_time_fished)).getText().toString());
        assertEquals("5", ((TextView) activity.findViewById(R.id.stats_total_catches)).getText().toString());
        // Trip b holds 3 plus 1 fish, the most of any trip.
        assertEquals("most in one trip", "4", ((TextView) activity.findViewById(R.id.stats_catches_per_trip)).getText().toString());
        // Five fish over three trips are 1.67, shown with one decimal as 1.7.
        assertEquals("1.7", ((TextView) activity.findViewById(R.id.stats_avg_catches_per_trip)).getText().toString());
    }

    /** Each tab shows its empty state to a paying user with nothing logged, and starts no chart. */
    @Test
    public void emptyStateOfEachTab() throws Exception {
        StatsPremium.setPaid(true);
        openStatistics();
        // Each pair holds a tab's empty view first and its normal view second.
        for (int[] ids : new int[][]{{R.id.view_trips_no_entries, R.id.view_trips_normal},
                {R.id.view_catches_no_entries, R.id.view_catches_normal},
                {R.id.view_places_no_entries, R.id.view_places_normal}}) {
            assertEquals(View.VISIBLE, activity.findViewById(ids[0]).getVisibility());
            assertEquals(View.GONE, activity.findViewById(ids[1]).getVisibility());
        }
        // The sample-data overlay stays hidden for a paying user even when there is no data.
        assertEquals(View.GONE, activity.findViewById(R.id.stats_sample_data_layout).getVisibility());
    }

    /**
     * An unpaid user with nothing logged sees random sample charts under the upgrade overlay; its
     * button and the drawer's upgrade item open the purchase screen (769), which buys nothing here.
     */
    @Test
    public void unpaidUserSeesSampleDataAndUpgrade() throws Exception {
        // Unpaid by default, so the section shows sample charts under the overlay although nothing
        // is logged.
        openStatistics();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stats_sample_data_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_trips_normal).getVisibility());
        Chart<?> months = chart(R.id.trips_per_chart);
        float sum = 0;
        for (float v : values(months).values()) sum += v;
        assertEquals("30 sample trips over 12 months", 12, set(months).getEntryCount());
        // The twelve sample month bars always add up to 30 trips.
        assertEquals(30f, sum, 0);
        List<String> samplePlaces = Arrays.asList("Some lake", "Some river", "Other lake", "Other river", "My favorite spot");
        // Sample place names come from this fixed set, so only membership is checked, not the
        // counts.
        assertTrue(samplePlaces.containsAll(values(chart(R.id.chart_places_most_visits)).keySet()));
        // At most seven slices: six categories plus Others.
        assertTrue(values(chart(R.id.chart_catches_by)).size() <= 7);

        activity.findViewById(R.id.btn_upgrade_to_premium).performClick();
        // The overlay's button starts the upgrade screen for a result with request code 769.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UpgradeActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(769, started.requestCode);
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, started.intent).setup().get();
        upgrade.findViewById(R.id.btn_purchase_premium).performClick();
        // The purchase button leaves the upgrade screen open and the app not premium.
        assertFalse("the stand-in makes no purchase", upgrade.isFinishing());
        assertFalse(MyApp.getInstance().isPremium());

        NavigationView nav = activity.findViewById(R.id.navigation_view);
        // The drawer's upgrade item is visible to an unpaid user and opens the same screen with
        // the same request code.
        assertTrue(nav.getMenu().findItem(R.id.upgrade_to_premium).isVisible());
        activity.onNavigationDrawerItemSelected(R.id.upgrade_to_premium);
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UpgradeActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(769, started.requestCode);
    }

    /** A purchase reported back (769) hides the overlay and rebuilds the pages with the user's own data. */
    @Test
    public void purchaseShowsOwnData() throws Exception {
        openStatistics();
        activity.findViewById(R.id.btn_upgrade_to_premium).performClick();
        Intent upgrade = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The trip and the paid flag are set after the upgrade screen starts but before its result
        // arrives, so only the rebuild can show them.
        log("a", A, 120, "");
        StatsPremium.setPaid(true);
        shadowOf(activity).receiveResult(upgrade, Activity.RESULT_OK, null);
        // Advancing the clock by 500 ms runs delayed tasks posted on the result before the
        // remaining ones are idled.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, activity.findViewById(R.id.stats_sample_data_layout).getVisibility());
        assertEquals(View.GONE, activity.adView.getVisibility());
        Chart<?> chart = chart(R.id.trips_per_chart);
        for (int i = 0; i < 3000 && values(chart).get(month(3)) != 1f; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            // The chart is looked up again each round because the rebuilt pages replace the chart
            // view.
            chart = chart(R.id.trips_per_chart);
        }
        Map<String, Float> own = new LinkedHashMap<>();
        // Expected months run from December down, with only A's month holding the one trip.
        for (int m = 12; m > 0; m--) own.put(month(m), m == 3 ? 1f : 0f);
        assertEquals(own, values(chart));
    }

    /** The ad banner of an unpaid user hides on this section (even when an ad loads) and returns on leave. */
    @Test
    public void adBannerHiddenOnStatisticsAndShownOnLeave() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // With ads loaded at start, the banner is visible on the default section.
        assertTrue(activity.adLoaded);
        assertEquals(View.VISIBLE, activity.adView.getVisibility());

        activity.onNavigationDrawerItemSelected(R.id.statistics);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.adView.getVisibility());
        // Loading an ad while on statistics must not show the banner again.
        activity.adView.loadAd();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.adView.getVisibility());

        // Leaving for the fishing log brings the banner back.
        activity.onNavigationDrawerItemSelected(R.id.fishing_log);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
    }

    /** A paying user never sees the banner, on this section or after it. */
    @Test
    public void paidUserHasNoAdBanner() {
        StatsPremium.setPaid(true);
        openStatistics();
        // Leaving statistics for Home still leaves the banner hidden for a paying user.
        activity.onNavigationDrawerItemSelected(R.id.home_fragment);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.adView.getVisibility());
    }

    // ---- rules ----

    /** Pie charts keep the six largest categories and fold the rest into "Others" (their sum). */
    @Test
    public void topSixAndOthers() throws Exception {
        StatsPremium.setPaid(true);
        openStatistics();
        // The first open seeds the species; amounts[i] goes to species i, so at least eight
        // species must be seeded.
        seedTrips();
        // The two smallest are 2 and 3 at the last indexes, so Others gets 2 plus 3 is 5, and the
        // top six are picked by value, not by index.
        int[] amounts = {9, 8, 7, 6, 5, 4, 2, 3};
        for (int i = 0; i < amounts.length; i++) {
            fish("f" + i, "a", species(i).uId, "", "", A.plusMinutes(i), amounts[i], null);
        }
        openStatistics();
        Map<String, Float> expected = new LinkedHashMap<>();
        for (int i = 0; i < 6; i++) expected.put(species(i).title, (float) amounts[i]);
        expected.put("Others", 5f);
        assertEquals(expected, values(chart(R.id.chart_catches_by)));
    }

    /** A year list of one or two years is padded with zero years counting down from the last. */
    @Test
    public void yearPaddingCountsDownFromTheLastYear() throws Exception {
        StatsPremium.setPaid(true);
        log("c", C, 60, "");
        log("old", new DateTime(2019, 5, 1, 12, 0), 60, "");
        log("older", new DateTime(2016, 5, 1, 12, 0), 60, "");
        openStatistics();
        chart(R.id.trips_per_chart);
        Chart<?> chart = click(R.id.btn_trips_per_year, R.id.trips_per_chart);
        // Three distinct years gain one zero year below the oldest; the gaps between them are not
        // filled.
        assertEquals("three years gain one", Arrays.asList("2024", "2019", "2016", "2015"),
                new ArrayList<>(values(chart).keySet()));
    }

    /** With few catch hours the hour chart adds the two empty hours before the earliest catch. */
    @Test
    public void hourChartPadsTwoHoursBeforeALoneCatch() throws Exception {
        StatsPremium.setPaid(true);
        seedTrips();
        fish("f1", "a", "sp", "", "", A.plusMinutes(20), 1, null);   // 10:20
        openStatistics();
        Chart<?> hours = chart(R.id.chart_catches_by_hour_of_day);
        boolean h24 = DateFormat.is24HourFormat(activity);
        // A lone catch at 10:20 gives hour 10 a count of 1, and zero bars for hours 9 and 8 are
        // added below it.
        assertEquals(h24 ? map("10", 1, "09", 0, "08", 0) : map("10 AM", 1, "9 AM", 0, "8 AM", 0), values(hours));
    }

    /** A group of 9 fish over 10:00-15:30 is spread over six hours without a negative hour. */
    @Test
    public void hourChartSpreadsAGroupWithoutNegativeHours() throws Exception {
        StatsPremium.setPaid(true);
        seedTrips();
        // 330 minutes from 10:00 end at 15:30, spanning hours 10 to 15.
        fish("f1", "a", "sp", "", "", A, 9, A.plusMinutes(330));
        openStatistics();
        Chart<?> hours = chart(R.id.chart_catches_by_hour_of_day);
        boolean h24 = DateFormat.is24HourFormat(activity);
        // The 9 fish are split as 2, 2, 2, 2, 1 and 0 from hour 10 to hour 15, summing to 9 with
        // no bar below zero.
        assertEquals(h24 ? map("15", 0, "14", 1, "13", 2, "12", 2, "11", 2, "10", 2)
                : map("3 PM", 0, "2 PM", 1, "1 PM", 2, "12 PM", 2, "11 AM", 2, "10 AM", 2), values(hours));
    }
}
