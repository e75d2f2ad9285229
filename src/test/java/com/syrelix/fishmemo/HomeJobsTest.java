/*
 * Drives MainActivity's home screen under Robolectric and checks its cards: the ongoing trip, the
 * next planned trip, recent catches, the summary, the weather card with its daily strip, and the
 * four-day fishing prediction chart. It also checks the start, stop, open and cancel actions with
 * their confirmation dialogs, the one-time tracking tooltip, and the season boundaries of the
 * rating. Each test stores its data in FishingDataStore before building the activity, so the home
 * fragment sees that data when it loads. startServer and stopServer bracket every test with a
 * local weather server that WeatherApi is pointed at. Background results arrive through idle, wait
 * and waitUntil, which pump the main looper until posted work has run.
 */
package com.syrelix.fishmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.openweathermap.LocalWeatherServer;
import com.syrelix.fishmemo.dialogs.PlacesDialog;
import com.syrelix.fishmemo.services.OngoingService;
import com.syrelix.fishmemo.utils.FishingForecast;
import com.syrelix.fishmemo.weather.WeatherApi;
import com.syrelix.fishmemo.weather.WeatherData;
import com.syrelix.fishmemo.weather.WeatherParser;

import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import com.syrelix.fishmemo.utils.AppSettings;

import java.time.Duration;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ui.tutorial.overlay.showcase.TutorialOverlay;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * A fresh local weather server for each test, started in startServer and stopped in
     * stopServer.
     */
    private LocalWeatherServer server;

    @Before
    public void startServer() throws Exception {
        server = new LocalWeatherServer();
        server.start();
        // The URL is read after start() and set before any activity is built, so the first weather
        // request of a test already goes to this server.
        WeatherApi.baseUrl = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void waitUntil(BooleanSupplier condition) {
        // The final assertion makes a condition that never came true fail here with "timed out",
        // not later on a null view.
        MapsJobsTest.idleUntil(condition);
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static View forecastCard(MainActivity a) {
        // Returns null while the card shows no weather, so the tests use non-null as the sign that
        // a weather load has reached the card.
        return home(a).getView().findViewById(R.id.log_weather_temp);
    }

    /**
     * Returns one text per child of the daily strip, so the array's length is the number of strip
     * entries; the text is whatever the strip currently shows (pressure or humidity).
     */
    private static String[] stripTexts(MainActivity a) {
        ViewGroup strip = home(a).getView().findViewById(R.id.forecast_card_daily_layout);
        String[] texts = new String[strip.getChildCount()];
        for (int i = 0; i < texts.length; i++) texts[i] = text(strip.getChildAt(i), R.id.forecast_card_condition);
        return texts;
    }

    private static MainActivity start() {
        // setup() takes the activity through create, start and resume; the idle that follows lets
        // the home fragment's background loads land before the test reads views.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper until background AsyncTasks have delivered (they run on another thread). */
    private static void idle() {
        // Thirty rounds of idling with 10 ms sleeps give background threads about 300 ms of real
        // time to post their results.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(10); } catch (InterruptedException e) { }
        }
        // One more idle delivers whatever was posted during the last sleep.
        ShadowLooper.idleMainLooper();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static HomeFragment home(MainActivity a) {
        // The cast holds only while the home section fills the container; after another section
        // opens it throws ClassCastException.
        return (HomeFragment) a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** A catch as FishActivity stores it: the row, then its amount. */
    private static void addCatch(String uid, String logUid, String speciesUid, DateTime time) {
        // Weight 2 and length 60 are fixed; only the time varies, which sets each catch's order in
        // the recent list.
        FishingDataStore.addFishCatch(uid, logUid, speciesUid, 2f, 60, "", "", time.toString(), 1, 2, 10, "");
        // Amount 1 makes each catch count once in the summary.
        FishingDataStore.updateFishCatch(uid, 1, null, 2f);
    }

    /**
     * Taps the positive button of the most recent dialog, which must be an AlertDialog, then idles
     * so the chosen action completes.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void wait(int ms) {
        // Moves the looper clock forward so delayed posts, such as the tooltip's, run; the idle
        // after it lets any work they start finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        idle();
    }

    private static TutorialOverlay findOverlay(MainActivity a) {
        // The overlay is looked for only among the decor view's direct children; null means none
        // is shown.
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TutorialOverlay) return (TutorialOverlay) decor.getChildAt(i);
        }
        return null;
    }

    @Test
    public void dashboardShowsOngoingPlannedRecentCatchesAndSummary() {
        DateTime now = DateTime.now();
        Places lake = FishingDataStore.createPlace("Lake Home", 46.5, 15.6, false, 10F, "");
        // Start equals end tomorrow, at the lake: a planned trip.
        FishingDataStore.createFishingLogWithId("planned", "Tomorrow", 0, now.plusDays(1).toString(), now.plusDays(1).toString(), lake.uId, false, "", null);
        // Flagged ongoing and started 90 minutes ago, at the same lake.
        FishingDataStore.createFishingLogWithId("ongoing", "Evening bite", 0, now.minusMinutes(90).toString(), now.minusMinutes(90).toString(), lake.uId, true, "", null);
        // A finished two-hour trip three days back with no place; it owns both catches.
        FishingDataStore.createFishingLogWithId("past", "Past", 0, now.minusDays(3).toString(), now.minusDays(3).plusHours(2).toString(), "", false, "", null);
        Species pike = FishingDataStore.createSpecies("Pike", "");
        addCatch("f1", "past", pike.uId, now.minusDays(3).plusMinutes(30));
        addCatch("f2", "past", pike.uId, now.minusDays(3).plusMinutes(40));

        MainActivity activity = start();
        View root = home(activity).getView();

        assertEquals("Evening bite", text(root, R.id.ongoing_card_title));
        // With a place set, this view carries the place's name.
        assertEquals("Lake Home", text(root, R.id.ongoing_no_place_warning));
        assertEquals(activity.getString(R.string.fab_menu_stop_fishing), text(root, R.id.button_start_stop_fishing));

        assertEquals("Lake Home", text(root, R.id.planned_place));
        // The planned date is expected in the pattern "EEE, MMM dd, YYYY" applied to the same
        // instant.
        assertEquals(now.plusDays(1).toString("EEE, MMM dd, YYYY"), text(root, R.id.planned_date));
        // The planned card's start button is hidden here, where a trip is already ongoing.
        assertEquals(View.GONE, root.findViewById(R.id.planned_start).getVisibility());

        RecyclerView catches = root.findViewById(R.id.catch_photo_list);
        assertEquals(2, catches.getAdapter().getItemCount());

        // All three logs count as trips, whether planned, ongoing or past.
        assertEquals("3", text(root, R.id.stats_total_trips));
        assertEquals("2", text(root, R.id.stats_total_catches));
        // While a trip is ongoing, the last-trip field shows the "now ongoing" text instead of a
        // date.
        assertEquals(activity.getString(R.string.now_ongoing), text(root, R.id.stats_last_trip));

        // The show-list link replaces the home section with CatchesFragment in the same container.
        root.findViewById(R.id.catches_show_list).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CatchesFragment);
    }

    @Test
    public void startAndStopFishingFromTheOngoingCard() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = start();
        View root = home(activity).getView();
        // With no logs stored, the button offers to start fishing.
        assertEquals(activity.getString(R.string.fab_menu_start_fishing), text(root, R.id.button_start_stop_fishing));

        root.findViewById(R.id.button_start_stop_fishing).performClick();
        idle();
        // The button only opens a dialog; the log is created and OngoingService started once the
        // dialog is confirmed.
        confirm();
        FishingLog ongoing = FishingDataStore.getOngoingLog();
        assertNotNull(ongoing);
        assertEquals(OngoingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(activity.getString(R.string.fab_menu_stop_fishing), text(root, R.id.button_start_stop_fishing));
        // The log created from the button has no name, so the card shows the generic ongoing
        // title.
        assertEquals(activity.getString(R.string.title_ongoing_fishing), text(root, R.id.ongoing_card_title));

        root.findViewById(R.id.button_start_stop_fishing).performClick();
        idle();
        // A second confirmed tap stops the trip: the log stays stored with its ongoing flag
        // cleared, and the service is stopped.
        confirm();
        assertFalse(FishingDataStore.isAnyLogOngoing());
        assertFalse(FishingDataStore.getLog(ongoing.uId).onGoing);
        assertEquals(OngoingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(activity.getString(R.string.fab_menu_start_fishing), text(root, R.id.button_start_stop_fishing));
    }

    @Test
    public void plannedTripStartsOpensAndCancelsFromItsCard() {
        DateTime tomorrow = DateTime.now().plusDays(1);
        FishingDataStore.createFishingLogWithId("p1", "Dawn pike", 0, tomorrow.toString(), tomorrow.toString(), "", false, "", null);
        // p2 starts three days from now, so p1 is the next planned trip the card shows.
        FishingDataStore.createFishingLogWithId("p2", "Later", 0, tomorrow.plusDays(2).toString(), tomorrow.plusDays(2).toString(), "", false, "", null);
        MainActivity activity = start();
        View root = home(activity).getView();
        // Neither trip has a place, so the card shows the not-available text.
        assertEquals(activity.getString(R.string.n_a), text(root, R.id.planned_place));

        // open: the next planned trip in LogActivity
        root.findViewById(R.id.planned_open_fishing).performClick();
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LogActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("p1", open.getStringExtra("logUId"));
        // The trip opens for a result, with request code 5 passed as an extra.
        assertEquals(5, open.getIntExtra("requestCode", 0));
        // Building LogActivity from the captured intent checks that it starts with these extras.
        Robolectric.buildActivity(LogActivity.class, open).setup();

        // start: the planned trip becomes the ongoing one, beginning now
        root.findViewById(R.id.planned_start).performClick();
        idle();
        confirm();
        FishingLog started = FishingDataStore.getLog("p1");
        assertTrue(started.onGoing);
        // Starting moves the trip's start time to now; the check allows up to 60 seconds between
        // the click and the assertion.
        assertTrue(Math.abs(new DateTime(started.startTime).getMillis() - System.currentTimeMillis()) < 60000);
        assertEquals("Dawn pike", text(root, R.id.ongoing_card_title));
        assertEquals(View.GONE, root.findViewById(R.id.planned_start).getVisibility());
        // The card moves on to p2, and the start button stays hidden while p1 is ongoing.
        assertEquals("the card moves on to the next planned trip", "p2", FishingDataStore.getLatestLog().uId);

        // cancel: the next planned trip is deleted
        root.findViewById(R.id.planned_cancel_fishing).performClick();
        idle();
        confirm();
        assertNull(FishingDataStore.getLog("p2"));
        // With p2 deleted no planned trip remains, so getLatestLog returns null.
        assertNull(FishingDataStore.getLatestLog());
    }

    @Test
    public void recentCatchOpensInFishActivity() {
        DateTime now = DateTime.now();
        // A finished trip from five to two hours ago; its catches sit at four and three hours ago.
        FishingDataStore.createFishingLogWithId("log", "Trip", 0, now.minusHours(5).toString(), now.minusHours(2).toString(), "", false, "", null);
        Species perch = FishingDataStore.createSpecies("Perch", "");
        addCatch("older", "log", perch.uId, now.minusHours(4));
        addCatch("newer", "log", perch.uId, now.minusHours(3));
        MainActivity activity = start();
        RecyclerView list = home(activity).getView().findViewById(R.id.catch_photo_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(810, View.MeasureSpec.EXACTLY));
        // A RecyclerView binds view holders only after measure and layout; without them
        // findViewHolderForAdapterPosition would return null.
        list.layout(0, 0, 1080, 810);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Perch", text(first, R.id.recent_catch_name));

        first.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FishActivity.class.getName(), intent.getComponent().getClassName());
        // Position 0 holds the catch from three hours ago, so the list runs newest first.
        assertEquals("newest first", "newer", intent.getStringExtra("fishUid"));
        assertEquals("log", intent.getStringExtra("logUId"));
        // The catch opens for a result with request code 16; the activity built next checks it
        // starts from this intent.
        assertEquals(16, intent.getIntExtra("requestCode", 0));
        Robolectric.buildActivity(FishActivity.class, intent).setup();
    }

    @Test
    public void trackingTooltipShowsOnce() {
        DateTime now = DateTime.now();
        // An ongoing trip from five minutes ago, so the home screen has a trip to show the
        // tracking tooltip for.
        FishingDataStore.createFishingLogWithId("on", "", 0, now.minusMinutes(5).toString(), now.minusMinutes(5).toString(), "", true, "", null);
        MainActivity activity = start();
        // Advancing 600 ms passes the tooltip's half-second delay.
        wait(600);
        TutorialOverlay overlay = findOverlay(activity);
        assertNotNull(overlay);
        // The learned flag is already set while the tooltip is still on screen, before it is
        // dismissed.
        assertTrue(AppSettings.getInstance().getUserLearnedTripTracking(false));
        overlay.dismiss();
        assertNull(findOverlay(activity));

        // The second activity reads the same stored flag, so no overlay appears.
        MainActivity again = start();
        wait(600);
        assertNull("the tooltip is shown only once", findOverlay(again));
    }

    /** Home left within the tooltip's half second: no crash, and the tooltip is still to come. */
    @Test
    public void trackingTooltipWaitsWhenHomeIsLeftAtOnce() {
        MainActivity activity = start();
        // Starts a trip so that the tooltip is scheduled, then leaves home within the same looper
        // turn as the confirm.
        activity.findViewById(R.id.button_start_stop_fishing).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Switching sections before the half second ends must not crash when the delayed tooltip
        // runs.
        activity.openSection(R.id.fishing_log);
        wait(600);
        // The flag stays unset, so the tooltip is still due on a later visit to home.
        assertFalse(AppSettings.getInstance().getUserLearnedTripTracking(false));
    }

    @Test
    public void weatherAndStripForAChosenPlace() throws Exception {
        Places lake = FishingDataStore.createPlace("Lake Bled", 46.36, 14.09, false, 10F, "");
        MainActivity activity = start();
        View root = home(activity).getView();
        // With no place chosen, the card is labelled with the current-location text.
        assertEquals(activity.getString(R.string.current_location), text(root, R.id.forecast_card_place));

        root.findViewById(R.id.forecast_card_place).performClick();
        idle();
        // Tapping the place label opens PlacesDialog as a child fragment of the home fragment,
        // tagged "placesDialog".
        PlacesDialog dialog = (PlacesDialog) home(activity).getChildFragmentManager().findFragmentByTag("placesDialog");
        RecyclerView places = dialog.getDialog().findViewById(R.id.new_log_place_dialog_list);
        places.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        places.layout(0, 0, 800, 800);
        // The lake is the only stored place, so adapter position 0 selects it.
        places.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitUntil(() -> forecastCard(activity) != null);

        assertEquals("Lake Bled", text(root, R.id.forecast_card_place));
        // The choice is saved as the home place, so later launches load the same place.
        assertEquals(lake.uId, AppSettings.getInstance().getSelectedHomePlace(null));
        WeatherForecastData cached = FishingDataStore.getWeatherForecast(lake.uId);
        // A nonzero homeTimeStamp shows the fetched weather was cached for the place.
        assertTrue("stored for the next 30 minutes", cached.homeTimeStamp > 0);
        // Parsing the cached JSON again gives the values the card must show: temperature rounded
        // with the unit, pressure as " N hpa".
        WeatherData current = new WeatherParser().parseCurrent(cached.currentWeather);
        assertEquals(Math.round(current.temperature.getTemp()) + WeatherData.getTempUnit(), text(root, R.id.log_weather_temp));
        assertEquals(" " + Math.round(current.atmosphere.getPressure()) + " hpa", text(root, R.id.log_weather_pressure));

        String[] strip = stripTexts(activity);
        assertEquals(4, strip.length);
        // The strip starts out showing pressure, four entries long.
        assertTrue(strip[0].endsWith(" hpa"));
        // Tapping the humidity value switches every strip entry to humidity.
        root.findViewById(R.id.log_weather_humidity).performClick();
        for (String humidity : stripTexts(activity)) assertTrue(humidity, humidity.endsWith(" %"));
    }

    @Test
    public void weatherAndStripForTheDevicesLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location is granted and GPS enabled before the activity is built, so the card can
        // ask for a fix from the start.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity activity = start();
        assertEquals(activity.getString(R.string.current_location), text(home(activity).getView(), R.id.forecast_card_place));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-33.9);
        here.setLongitude(18.4);
        here.setTime(System.currentTimeMillis());
        // The simulated fix at -33.9, 18.4 is what the card must fetch weather for.
        shadowOf(lm).simulateLocation(here);
        waitUntil(() -> forecastCard(activity) != null);

        long t = System.currentTimeMillis() / 1000;
        int temp = Integer.parseInt(text(home(activity).getView(), R.id.log_weather_temp).replace(WeatherData.getTempUnit(), ""));
        // The displayed temperature is compared with what the server gives for the same
        // coordinates at the current second; the 1.01 tolerance covers the display's rounding to
        // whole degrees.
        assertEquals("the weather of the fix, not of a place", new WeatherParser().parseCurrent(LocalWeatherServer.current(-33.9, 18.4, t)).temperature.getTemp(), temp, 1.01);
        assertEquals(4, stripTexts(activity).length);
    }

    /** The answer to the card's location request reaches the card: a refusal shows its no-location text, a grant the fix's weather. */
    @Test
    public void weatherCardFollowsTheLocationPermissionAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        String[] location = {android.Manifest.permission.ACCESS_FINE_LOCATION};
        MainActivity refused = start();
        // Request code 2 delivered as denied must make the card show its no-location text.
        refused.onRequestPermissionsResult(2, location, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(refused.getString(R.string.current_location_not_found), text(home(refused).getView(), R.id.forecast_card_no_entries));

        MainActivity granted = start();
        // The permission is granted in the shadow before the result is delivered, so a later
        // permission check on the granted path passes.
        shadowOf(app).grantPermissions(location);
        granted.onRequestPermissionsResult(2, location, new int[]{PackageManager.PERMISSION_GRANTED});
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-33.9);
        here.setLongitude(18.4);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        // Passing means the granted path fetched weather for the fix.
        waitUntil(() -> forecastCard(granted) != null);
    }

    @Test
    public void fishingPredictionForFourDays() throws Exception {
        Places lake = FishingDataStore.createPlace("Lake", 60.2, 24.9, false, 10F, "");
        // The home place is saved before launch, so the prediction is computed for 60.2, 24.9.
        AppSettings.getInstance().setSelectedHomePlace(lake.uId);
        MainActivity activity = start();
        View root = home(activity).getView();
        LineChart chart = root.findViewById(R.id.prediction_card_graph);
        waitUntil(() -> chart.getData() != null);

        // Hours are counted from today's local midnight, matching the chart's first point.
        DateTime today = DateTime.now().withTimeAtStartOfDay();
        assertEquals(activity.getString(R.string.today), text(root, R.id.prediction_card_today));
        // The fourth day's label is today plus three days, in short weekday form.
        assertEquals(today.plusDays(3).toString("EEE"), text(root, R.id.prediction_card_fourth_day));
        List<Entry> hours = chart.getData().getDataSetByIndex(0).getYVals();
        assertEquals(24, hours.size());
        assertEquals(24, chart.getData().getXVals().size());
        for (int h = 0; h < 24; h++) {
            // Each point must equal the rating at midnight plus h hours exactly; for h = 5 that is
            // 5 × 3,600,000 = 18,000,000 ms after midnight.
            assertEquals(FishingForecast.computeRating(new DateTime(today.getMillis() + h * 3600000L), 60.2, 24.9), hours.get(h).getVal(), 0);
        }

        // Tapping the fourth day replots the chart for the day three days ahead.
        root.findViewById(R.id.prediction_card_fourth_day).performClick();
        List<Entry> fourth = chart.getData().getDataSetByIndex(0).getYVals();
        assertEquals(24, fourth.size());
        for (int h = 0; h < 24; h += 6) {
            // Every sixth hour of that day is sampled at 72 + h hours; for h = 6 that is 78 ×
            // 3,600,000 = 280,800,000 ms after today's midnight.
            assertEquals(FishingForecast.computeRating(new DateTime(today.getMillis() + (72 + h) * 3600000L), 60.2, 24.9), fourth.get(h).getVal(), 0);
        }
    }

    /**
     * After a reload with a stale cache the card shows each value's change since the last weather
     * it had: the temperature's, the pressure's and the humidity's, each on its own value.
     */
    @Test
    public void weatherCardShowsTheChangeOfEachValue() throws Exception {
        Places lake = FishingDataStore.createPlace("Lake", 48.0, 11.0, false, 10F, "");
        AppSettings.getInstance().setSelectedHomePlace(lake.uId);
        // Fetches what the server would report now for 48.0, 11.0, then shifts temperature by -3,
        // pressure by -5 and humidity by +7 to make a nonzero change.
        String old = LocalWeatherServer.current(48.0, 11.0, System.currentTimeMillis() / 1000);
        WeatherData fresh0 = new WeatherParser().parseCurrent(old);
        old = old.replaceFirst("\"temp\":[-0-9.]+", "\"temp\":" + (fresh0.temperature.getTemp() - 3))
                .replaceFirst("\"pressure\":[0-9.]+", "\"pressure\":" + (fresh0.atmosphere.getPressure() - 5))
                .replaceFirst("\"humidity\":[0-9]+", "\"humidity\":" + Math.round(fresh0.atmosphere.getHumidity() + 7));
        // The altered reading is cached as one minute old, so the first launch starts from a fresh
        // cache.
        FishingDataStore.insertCurrentWeather(lake.uId, old, null, System.currentTimeMillis() - 60000);

        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> forecastCard(controller.get()) != null);
        // Writes the altered reading back with a timestamp 40 minutes old, replacing what the
        // first launch stored and leaving the cache past its 30 minutes, so the recreated activity
        // must fetch again.
        FishingDataStore.updateCurrentWeather(lake.uId, old, null, System.currentTimeMillis() - 40 * 60000);
        controller.recreate();
        MainActivity activity = controller.get();
        // Waiting for dailyWeather as well ensures the new fetch has been stored before the old
        // and new readings are compared.
        waitUntil(() -> forecastCard(activity) != null && FishingDataStore.getWeatherForecast(lake.uId).dailyWeather != null);

        WeatherData before = new WeatherParser().parseCurrent(old);
        WeatherData now = new WeatherParser().parseCurrent(FishingDataStore.getWeatherForecast(lake.uId).currentWeather);
        View root = home(activity).getView();
        // Recreating the activity keeps the home section's title.
        assertEquals("the section keeps its title", activity.getString(R.string.home), activity.getTitle().toString());
        // The change is computed from the rounded values; for example 15.2 now against 12.2 before
        // gives 15 - 12, shown by %+d as " (+3)".
        assertTrue(text(root, R.id.log_weather_temp).endsWith(String.format(" (%+d)",
                Math.round(now.temperature.getTemp()) - Math.round(before.temperature.getTemp()))));
        assertTrue(text(root, R.id.log_weather_pressure).endsWith(String.format(" hpa (%+d)",
                Math.round(now.atmosphere.getPressure()) - Math.round(before.atmosphere.getPressure()))));
        // The doubled percent sign in the format yields a literal " % (" before the signed change.
        assertTrue(text(root, R.id.log_weather_humidity).endsWith(String.format(" %% (%+d)",
                Math.round(now.atmosphere.getHumidity()) - Math.round(before.atmosphere.getHumidity()))));
    }

    /** Harmless mistake: no network. The card says so, the prediction still shows, and it reloads once online. */
    @Test
    public void weatherCardWithoutNetworkReloadsWhenOnline() throws Exception {
        Places lake = FishingDataStore.createPlace("Lake", 45.0, 13.0, false, 10F, "");
        AppSettings.getInstance().setSelectedHomePlace(lake.uId);
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so it can be restored later in the test.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline when the activity starts.
        shadowOf(cm).setActiveNetworkInfo(null);

        MainActivity activity = start();
        View root = home(activity).getView();
        TextView message = root.findViewById(R.id.forecast_card_no_entries);
        waitUntil(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.unable_to_connect), message.getText().toString());
        // Offline, the card shows no weather values.
        assertNull(forecastCard(activity));
        // The prediction chart is still drawn, since it is computed locally from the place's
        // coordinates.
        waitUntil(() -> ((LineChart) root.findViewById(R.id.prediction_card_graph)).getData() != null);

        shadowOf(cm).setActiveNetworkInfo(online);
        // Restoring the network and broadcasting the connectivity change prompts the card to
        // reload.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> forecastCard(activity) != null);
        // Once weather arrives, the no-connection message is hidden again.
        assertEquals(View.GONE, message.getVisibility());
    }

    // ---- rules ----

    /** The season score of the rating changes on the days the code names. */
    @Test
    public void seasonScoreBoundaries() {
        // Each date is taken at noon; the pairs 21 and 22 June, and 21 and 22 March, straddle a
        // change in the returned score, and 22 September still returns 4.
        assertEquals(2, FishingForecast.getSeason(new DateTime(2024, 6, 21, 12, 0)));
        assertEquals(1, FishingForecast.getSeason(new DateTime(2024, 6, 22, 12, 0)));
        assertEquals(3, FishingForecast.getSeason(new DateTime(2024, 3, 21, 12, 0)));
        assertEquals(4, FishingForecast.getSeason(new DateTime(2024, 3, 22, 12, 0)));
        assertEquals(4, FishingForecast.getSeason(new DateTime(2024, 9, 22, 12, 0)));
    }
}
