/*
 * Robolectric tests for the weather features: the forecast section, hourly weather logging during
 * a trip, the trip's weather tab, unit conversion and difference formatting. Each test gets its
 * own LocalWeatherServer, and WeatherApi.baseUrl is pointed at it, so every download is answered
 * locally. The helpers drive the real activity. They start the app, open the weather section
 * through the navigation drawer, pick a place in the places dialog, then wait until no task
 * fragment is running and the forecast is stored. Because views are never drawn, each one is
 * measured and laid out by hand before its rows are read.
 */
package com.syrelix.fishmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.ChartData;
import com.google.android.material.snackbar.Snackbar;
import com.openweathermap.LocalWeatherServer;
import com.syrelix.fishmemo.adapter.ForecastAdapter;
import com.syrelix.fishmemo.utils.AppSettings;
import com.syrelix.fishmemo.utils.DifferenceFormatter;
import com.syrelix.fishmemo.weather.WeatherApi;
import com.syrelix.fishmemo.weather.WeatherData;
import com.syrelix.fishmemo.weather.WeatherParser;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The forecast section, hourly weather logging for trips and the trip weather tab. */
@RunWith(RobolectricTestRunner.class)
public class WeatherJobsTest {

    /**
     * A new server for each test; it stays running from startServer until stopServer.
     */
    private LocalWeatherServer server;

    @Before
    public void startServer() throws Exception {
        server = new LocalWeatherServer();
        server.start();
        // WeatherApi.baseUrl is static, so each test overwrites it, and code that reads it later
        // still reaches this test's server.
        WeatherApi.baseUrl = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // ---- helpers ----

    private static void waitUntil(BooleanSupplier condition) {
        // idleUntil's result is not trusted alone: the condition is checked again, so a test that
        // never reaches it fails here instead of asserting on stale state.
        MapsJobsTest.idleUntil(condition);
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    private static void setOnline(boolean online) {
        // Robolectric's shadow ConnectivityManager decides what the app sees as the active
        // network.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online sets a connected Wi-Fi NetworkInfo; offline sets null, so code that asks for the
        // active network gets none.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }

    private static void layout(View v) {
        // The view is measured with EXACTLY specs at 1080 by 1920 pixels and then laid out at that
        // size, so RecyclerViews create their child rows and getChildAt can reach them.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    private static MainActivity startApp() {
        // setup() runs the activity through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work the activity posted to the main looper while starting.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static WeatherFragment openWeather(MainActivity activity) {
        // Selecting the drawer item swaps the weather fragment into R.id.container. The looper
        // must idle before lookup, or the transaction is still pending and findFragmentById
        // returns the old fragment.
        activity.onNavigationDrawerItemSelected(R.id.weather_forecast);
        ShadowLooper.idleMainLooper();
        WeatherFragment f = (WeatherFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        layout(f.getView());
        return f;
    }

    /** Taps the city label and picks the row of the given place in the places dialog. */
    private static void choosePlaceInDialog(WeatherFragment f, String placeName) {
        // Clicking the city label opens the places dialog. The assert fails fast if the dialog did
        // not open.
        f.cityText.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(f.placesDialog.isShowing());
        RecyclerView list = f.placesDialog.getDialog().findViewById(R.id.new_log_place_dialog_list);
        // The dialog's list has no rows until laid out.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.dialog_place_name);
            if (name.getText().toString().equals(placeName)) {
                // Only rows already laid out are searched, so a place below the first 1920 pixels
                // would count as not listed.
                list.getChildAt(i).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached only when no row's name matches exactly.
        throw new AssertionError("place not listed: " + placeName);
    }

    private static void pull(View swipeLayout) throws Exception {
        // Reads SwipeRefreshLayout's private listener field so onRefresh can be called without
        // simulating a swipe gesture. getDeclaredField throws NoSuchFieldException if the library
        // has no field of that name, and a layout without a listener gives null here.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipeLayout)).onRefresh();
    }

    private static WeatherFragment forecastLoaded(MainActivity activity, Places place) throws Exception {
        WeatherFragment f = openWeather(activity);
        choosePlaceInDialog(f, place.name);
        // Choosing a place starts the download. The wait ends when the task fragment is gone and a
        // forecast row exists for the place's uId.
        waitUntil(() -> activity.taskFragment == null && FishingDataStore.getWeatherForecast(place.uId) != null);
        // Laid out again so the lists filled by the download have rows.
        layout(f.getView());
        return f;
    }

    // ---- jobs ----

    /** WX-1: the section shows the place's hourly (3-hourly) and daily forecast from the server. */
    @Test
    public void seeForecastOfPlaceHourlyAndDaily() throws Exception {
        MainActivity activity = startApp();
        // Places are created in FishingDataStore before the app lists them in the dialog.
        Places place = FishingDataStore.createPlace("Lake Näsi", 61.5, 23.75, false, 10f, "");
        WeatherFragment f = forecastLoaded(activity, place);

        WeatherForecastData stored = FishingDataStore.getWeatherForecast(place.uId);
        // The stored hourly and daily strings are raw JSON. The checks look for keys that appear
        // only in the hourly answer and only in the daily answer.
        assertTrue(stored.hourlyWeather.contains("\"temp_min\""));
        assertTrue(stored.dailyWeather.contains("\"morn\""));
        assertTrue(stored.currentTimeStamp > 0);
        TextView lastUpdate = f.getView().findViewById(R.id.last_update);
        assertEquals(View.VISIBLE, lastUpdate.getVisibility());

        RecyclerView hourly = f.getView().findViewById(R.id.hourly_list);
        ForecastAdapter hourlyAdapter = (ForecastAdapter) hourly.getAdapter();
        assertEquals("the parser keeps 17 three-hour steps", 17, hourlyAdapter.items.size());
        WeatherData first = hourlyAdapter.items.get(0);
        // Timestamps are Unix seconds, so ×1000 gives milliseconds. The first three-hour step must
        // lie in the future.
        assertTrue(Long.parseLong(first.getTimestamp()) * 1000 > System.currentTimeMillis());
        layout(hourly);
        TextView temp = hourly.getChildAt(0).findViewById(R.id.temp);
        // The row shows the temperature rounded to a whole number plus a space and the ℃ sign,
        // e.g. 12.6 becomes "13 ℃".
        assertEquals(Math.round(first.temperature.getTemp()) + " \u2103", temp.getText().toString());

        RecyclerView daily = f.getView().findViewById(R.id.daily_list);
        ForecastAdapter dailyAdapter = (ForecastAdapter) daily.getAdapter();
        assertEquals("the parser keeps 11 days", 11, dailyAdapter.items.size());
        layout(daily);
        TextView date = daily.getChildAt(0).findViewById(R.id.dDayOfMonth);
        // Joda pattern "EEEE, MMM dd" gives a full weekday, a short month and a two-digit day,
        // e.g. "Monday, Jan 05".
        assertEquals(new DateTime(Long.parseLong(dailyAdapter.items.get(0).getTimestamp()) * 1000).toString("EEEE, MMM dd"),
                date.getText().toString());
        TextView morning = daily.getChildAt(0).findViewById(R.id.dTempMorn);
        assertEquals(Math.round(dailyAdapter.items.get(0).temperature.getMorn()) + " \u2103", morning.getText().toString());
    }

    /** WX-2: the menu item and a pull on a tab download the forecast again. */
    @Test
    public void refreshForecastViaMenuAndPull() throws Exception {
        MainActivity activity = startApp();
        Places place = FishingDataStore.createPlace("River", 48.2, 16.4, false, 10f, "");
        WeatherFragment f = forecastLoaded(activity, place);

        // Overwrites the stored forecast with "old" and timestamp 1. A later timestamp above 1 and
        // JSON starting with "{" then prove a new download replaced it.
        FishingDataStore.updateHourlyWeather(place.uId, "old", "old", 1L);
        f.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh_forecast));
        waitUntil(() -> activity.taskFragment == null && FishingDataStore.getCurrentTimeStamp(place.uId) > 1L);
        assertTrue(FishingDataStore.getWeatherForecast(place.uId).hourlyWeather.startsWith("{"));

        FishingDataStore.updateHourlyWeather(place.uId, "old", "old", 1L);
        // The second refresh path is the swipe layout inside the summary tab.
        pull(f.summaryFragment.swipeRefreshLayout);
        waitUntil(() -> activity.taskFragment == null && FishingDataStore.getCurrentTimeStamp(place.uId) > 1L);
        assertTrue(FishingDataStore.getWeatherForecast(place.uId).dailyWeather.startsWith("{"));
        // After both refreshes finish, the activity's refreshing flag must be cleared again.
        assertFalse(activity.weatherRefreshing);
    }

    /** WX-3: the place is chosen in the places dialog and remembered for the next visit. */
    @Test
    public void chooseForecastPlace() throws Exception {
        MainActivity activity = startApp();
        FishingDataStore.createPlace("Pond", 52.0, 5.0, false, 10f, "");
        Places sea = FishingDataStore.createPlace("Sea", 60.1, 24.9, false, 10f, "");
        WeatherFragment f = openWeather(activity);
        // With no place saved, the label shows the select_place text.
        assertEquals(activity.getString(R.string.select_place), f.cityText.getText().toString());

        choosePlaceInDialog(f, "Sea");
        assertEquals("Sea", f.cityText.getText().toString());
        // The forecast setting stores the chosen place's uId, not its display name.
        assertEquals(sea.uId, AppSettings.getInstance().getPlaceNameForecast(null));
        // Choosing a place also starts a download, so the test waits for it before leaving the
        // section.
        waitUntil(() -> activity.taskFragment == null);

        // Going home and back builds a new weather fragment. Its label can only come from the
        // saved setting.
        activity.onNavigationDrawerItemSelected(R.id.home_fragment);
        ShadowLooper.idleMainLooper();
        assertEquals("Sea", openWeather(activity).cityText.getText().toString());
    }

    /** WX-4: the graph tab charts pressure, precipitation, wind and temperature, daily or hourly. */
    @Test
    public void chartForecastByQuantity() throws Exception {
        MainActivity activity = startApp();
        Places place = FishingDataStore.createPlace("Bay", 35.0, 139.0, false, 10f, "");
        WeatherFragment f = forecastLoaded(activity, place);
        View graph = f.contentFragment.getView();
        LineChart chart = graph.findViewById(R.id.gChart);
        // Expected values come from parsing the stored daily JSON, so the chart is checked against
        // the data the server returned.
        List<WeatherData> daily = new WeatherParser().parseForecast(FishingDataStore.getWeatherForecast(place.uId).dailyWeather);

        ChartData<?> data = chart.getData();
        assertEquals("daily pressure by default, ten points", 10, data.getDataSetByIndex(0).getEntryCount());
        // A delta of 0 demands the exact rounded pressure at x index 3.
        assertEquals(Math.round(daily.get(3).atmosphere.getPressure()), data.getDataSetByIndex(0).getEntryForXIndex(3).getVal(), 0);

        graph.findViewById(R.id.bar_precipitation).performClick();
        // Precipitation at a point is rain plus snow. A small delta allows for float addition.
        assertEquals(daily.get(2).rain.getAmount() + daily.get(2).snow.getAmount(),
                chart.getData().getDataSetByIndex(0).getEntryForXIndex(2).getVal(), 0.001);

        graph.findViewById(R.id.bar_wind_speed).performClick();
        assertEquals(Math.round(daily.get(5).wind.getSpeed()), chart.getData().getDataSetByIndex(0).getEntryForXIndex(5).getVal(), 0);

        graph.findViewById(R.id.bar_temperature).performClick();
        // Daily temperature has two data sets, and index 1 holds the daily minimum.
        assertEquals("daily temperature draws max and min", 2, chart.getData().getDataSets().size());
        assertEquals(Math.round(daily.get(0).temperature.getMin()), chart.getData().getDataSetByIndex(1).getEntryForXIndex(0).getVal(), 0);

        graph.findViewById(R.id.type_hourly).performClick();
        List<WeatherData> hourly = new WeatherParser().parseDailyForecast(FishingDataStore.getWeatherForecast(place.uId).hourlyWeather);
        // In hourly mode the temperature is a single line.
        assertEquals(1, chart.getData().getDataSets().size());
        assertEquals(Math.round(hourly.get(1).temperature.getTemp()), chart.getData().getDataSetByIndex(0).getEntryForXIndex(1).getVal(), 0);
        // Hourly x labels are the step times formatted with AppUtils.hourPatternShort().
        assertEquals(new DateTime(Long.parseLong(hourly.get(0).getTimestamp()) * 1000).toString(com.syrelix.fishmemo.utils.AppUtils.hourPatternShort()),
                chart.getData().getXVals().get(0));
    }

    /** WX-8: while a trip with a place is ongoing an hourly alarm logs the current weather. */
    @Test
    public void logWeatherEveryHourWhileTripWithPlaceOngoing() throws Exception {
        startApp();
        Context app = RuntimeEnvironment.getApplication();
        Places place = FishingDataStore.createPlace("Lake", 61.5, 23.7, false, 10f, "");
        // The trip is linked to the place's uId. The alarm fetches weather for that place's
        // coordinates.
        FishingLog log = FishingDataStore.createFishingLog("", 0f, DateTime.now().toString(), DateTime.now().toString(),
                place.uId, true, "", null);
        FishingDataStore.markLogOngoing(log.uId);
        List<String> updates = new ArrayList<>();
        // Collects the action of each local "weatherUpdateIntent" broadcast, showing that the app
        // announced a new record.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.add(intent.getAction());
            }
        }, new IntentFilter("weatherUpdateIntent"));

        WeatherUpdateAlarm.scheduleAlarm(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm repeats every AlarmManager.INTERVAL_HOUR, which is 3,600,000 ms.
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        assertTrue("no record yet: the first fetch is now", alarm.getTriggerAtMs() <= System.currentTimeMillis());

        // The shadow alarm manager does not fire alarms by itself. The PendingIntent's saved
        // intent is replayed into onReceive by hand.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new WeatherUpdateAlarm().onReceive(app, fired);
        // A single alarm run must produce exactly one weather record and at least one broadcast.
        waitUntil(() -> FishingDataStore.listWeatherForLog(log.uId).size() == 1 && !updates.isEmpty());
        WeatherData logged = new WeatherParser().parseCurrent(FishingDataStore.getLog(log.uId).weather);
        // The local server names a place after its coordinates to two decimals. This name shows
        // the request used the trip place's 61.5, 23.7.
        assertTrue("fetched for the trip's place", FishingDataStore.getLog(log.uId).weather.contains("\"name\":\"Place 61.50,23.70\""));
        assertNotNull(logged.condition.getDescription());
        // The log's current weather and its first history record must be the same JSON string.
        assertEquals(FishingDataStore.getLog(log.uId).weather, FishingDataStore.listWeatherForLog(log.uId).get(0).weatherData);

        WeatherUpdateAlarm.scheduleAlarm(app);
        long next = alarms.getNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
        // With a fresh record, the next trigger is over INTERVAL_HOUR minus one minute away, i.e.
        // over 3,540,000 ms from now.
        assertTrue("a fresh record waits out the rest of the hour", next > AlarmManager.INTERVAL_HOUR - 60000);

        // The receiver also handles the boot action by scheduling the alarm again.
        new WeatherUpdateAlarm().onReceive(app, new Intent("android.intent.action.BOOT_COMPLETED"));
        assertNotNull("boot sets the alarm again", alarms.getNextScheduledAlarm());

        setOnline(false);
        // NetworkStateReceiver reads the connectivity state just set. Offline, it cancels the
        // alarm, so no alarm is scheduled.
        new com.syrelix.fishmemo.receivers.NetworkStateReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull("losing the network cancels the alarm", alarms.getNextScheduledAlarm());
        new WeatherUpdateAlarm().onReceive(app, fired);
        // Firing the alarm while offline must not add a record. The short sleep and looper idle
        // give any background work a chance to finish before counting.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals("offline: no fetch", 1, FishingDataStore.listWeatherForLog(log.uId).size());
        setOnline(true);
        new com.syrelix.fishmemo.receivers.NetworkStateReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNotNull("the network's return sets it again", alarms.getNextScheduledAlarm());
    }

    /** WX-7: the trip's weather tab steps through its records and charts them with catches. */
    @Test
    public void seeTripWeatherHistoryWithChart() throws Exception {
        MainActivity activity = startApp();
        Places place = FishingDataStore.createPlace("Lake", 61.5, 23.7, false, 10f, "");
        // The trip starts five hours ago at minute 10 and lasts three hours, so all three hourly
        // records fall inside it.
        DateTime start = DateTime.now().minusHours(5).withMinuteOfHour(10);
        FishingLog log = FishingDataStore.createFishingLog("Evening", 3f, start.toString(), start.plusHours(3).toString(),
                place.uId, false, "", null);
        String[] json = new String[3];
        for (int i = 0; i < 3; i++) {
            DateTime t = start.plusHours(i);
            // Server-built current-weather JSON for each hour, with the time in Unix seconds.
            json[i] = LocalWeatherServer.current(61.5, 23.7, t.getMillis() / 1000);
            FishingDataStore.addWeatherRecord(log.uId, t.toString(), json[i]);
        }
        // The log's own weather is set to the newest record, json[2].
        FishingDataStore.updateLogWeather(json[2], log.uId);

        activity.onNavigationDrawerItemSelected(R.id.fishing_log);
        ShadowLooper.idleMainLooper();
        RecyclerView trips = activity.findViewById(R.id.fishing_log_list);
        layout(trips);
        // Clicks the last row of the trip list. startActivityForResult is only recorded in
        // Robolectric, so the captured intent is used to build LogActivity directly.
        trips.getChildAt(trips.getChildCount() - 1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        LogActivity logActivity = Robolectric.buildActivity(LogActivity.class, open).setup().get();
        // Page index 2 of the log's pager is the weather tab. Its fragment and chart data appear
        // only after idling.
        logActivity.viewPager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        waitUntil(() -> logActivity.weatherFragment != null
                && ((CombinedChart) logActivity.weatherFragment.getView().findViewById(R.id.log_weather_graph)).getData() != null);
        View tab = logActivity.weatherFragment.getView();
        TextView pressure = tab.findViewById(R.id.log_weather_pressure);
        CombinedChart chart = tab.findViewById(R.id.log_weather_graph);

        WeatherData newest = new WeatherParser().parseCurrent(json[2]);
        // The pressure text starts with a space, the rounded pressure and " hpa".
        assertTrue(pressure.getText().toString().startsWith(" " + Math.round(newest.atmosphere.getPressure()) + " hpa"));
        assertEquals("pressure line plus catches bars", 2, chart.getData().getDataSets().size());
        assertEquals(3, chart.getData().getDataSetByIndex(0).getEntryCount());
        // The tab starts at the newest record, so there is no next one and the button is disabled.
        assertFalse(tab.findViewById(R.id.log_weather_next).isEnabled());

        // Previous steps from json[2] to json[1], which enables next again.
        tab.findViewById(R.id.log_weather_previous).performClick();
        WeatherData middle = new WeatherParser().parseCurrent(json[1]);
        assertTrue(pressure.getText().toString().startsWith(" " + Math.round(middle.atmosphere.getPressure()) + " hpa"));
        assertTrue(tab.findViewById(R.id.log_weather_next).isEnabled());

        tab.findViewById(R.id.log_weather_humidity).performClick();
        // After switching to humidity, x index 1 is the middle of the three records and must hold
        // its humidity exactly.
        assertEquals((float) middle.atmosphere.getHumidity(),
                chart.getData().getDataSetByIndex(0).getEntryForXIndex(1).getVal(), 0);
    }

    // ---- rules ----

    /** WeatherParser turns the metric answer into the units chosen in the settings. */
    @Test
    public void parserConvertsToChosenUnits() throws Exception {
        startApp();
        String json = LocalWeatherServer.current(10, 20, 1700000000L);
        // The server's answer is parsed with the default settings as the metric baseline.
        WeatherData metric = new WeatherParser().parseCurrent(json);

        // Settings are read while parsing, so the same JSON parsed after a change comes out
        // converted.
        AppSettings.getInstance().setTemperatureUnit(1);
        AppSettings.getInstance().setWindSpeedUnit(1);
        WeatherData imperial = new WeatherParser().parseCurrent(json);
        // Temperature uses C × 1.8 + 32, e.g. 20 becomes 68.
        assertEquals(metric.temperature.getTemp() * 1.8 + 32, imperial.temperature.getTemp(), 0.01);
        // Setting 1 for wind scales speed by 3.6.
        assertEquals(metric.wind.getSpeed() * 3.6, imperial.wind.getSpeed(), 0.01);
        assertEquals(" \u2109", WeatherData.getTempUnit());

        AppSettings.getInstance().setWindSpeedUnit(3);
        // Display conversion uses the factor 1.94384 for setting 3 and 2.2369 for setting 2, e.g.
        // 10 becomes 22.369.
        assertEquals(10 * 1.94384f, WeatherData.toDisplaySpeed(10f), 0.001);
        AppSettings.getInstance().setWindSpeedUnit(2);
        assertEquals(22.369f, WeatherData.toDisplaySpeed(10f), 0.001);
        // Pressure is the same under every unit setting.
        assertEquals(metric.atmosphere.getPressure(), imperial.atmosphere.getPressure(), 0);
    }

    /** DifferenceFormatter shows signed changes of the rounded values and nothing when equal. */
    @Test
    public void differenceFormatterShowsSignedChanges() throws Exception {
        // MainActivity is itself the Context the formatter needs.
        Context context = startApp();
        WeatherData before = new WeatherParser().parseCurrent(LocalWeatherServer.current(50, 10, 1700000000L));
        WeatherData after = new WeatherParser().parseCurrent(LocalWeatherServer.current(50, 10, 1700000000L));
        // Pressure rises 3.2 and humidity falls 4. The deltas come out as " (+3)" and " (-4)".
        after.atmosphere.setPressure(before.atmosphere.getPressure() + 3.2f);
        after.atmosphere.setHumidity(before.atmosphere.getHumidity() - 4);
        // Temperatures R − 0.2 and R + 0.2 both round to the integer R, so the formatter shows no
        // change even though the raw values differ by 0.4.
        after.temperature.setTemp(Math.round(before.temperature.getTemp()) + 0.2f);
        before.temperature.setTemp(Math.round(before.temperature.getTemp()) - 0.2f);
        // Rain falls from 0.5 to 0.25. That −0.25 is shown unrounded, formatted with the default
        // locale's NumberFormat.
        before.rain.setAmount(0.5f);
        after.rain.setAmount(0.25f);
        DifferenceFormatter diff = new DifferenceFormatter(context, before, after);

        assertEquals(" (+3)", diff.getCountDelta().toString());
        assertEquals(" (-4)", diff.getRoundedDelta().toString());
        assertEquals(" (" + java.text.NumberFormat.getNumberInstance().format(-0.25) + ")", diff.getSumDelta().toString());
        assertEquals("equal after rounding", "", diff.getFirstDelta().toString());
        // Both readings come from the same server JSON, and unchanged values give an empty string.
        assertEquals("", diff.getSixthDelta().toString());
    }

    /** Harmless mistakes: refreshing with no place chosen, and with no network. */
    @Test
    public void refreshWithoutPlaceOrNetworkOnlyTellsWhy() throws Exception {
        MainActivity activity = startApp();
        WeatherFragment f = openWeather(activity);
        // With no place chosen, refresh starts no task and only shows a snackbar.
        f.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh_forecast));
        ShadowLooper.idleMainLooper();
        assertNull(activity.taskFragment);
        assertEquals(activity.getString(R.string.no_places_selected), snackbarText(f.getView()));

        Places place = FishingDataStore.createPlace("Lake", 61.5, 23.7, false, 10f, "");
        setOnline(false);
        // Offline, choosing a place starts no download. The hourly area shows
        // unable_to_download_weather.
        choosePlaceInDialog(f, "Lake");
        assertNull("offline: nothing is fetched", activity.taskFragment);
        TextView noData = f.getView().findViewById(R.id.no_hourly_data);
        assertEquals(activity.getString(R.string.unable_to_download_weather), noData.getText().toString());
        // Pulling the empty-state layout while offline shows unable_to_connect and stores nothing
        // for the place.
        pull(f.getView().findViewById(R.id.no_data_layout));
        ShadowLooper.idleMainLooper();
        assertNull(activity.taskFragment);
        assertEquals(activity.getString(R.string.unable_to_connect), snackbarText(f.getView()));
        assertNull(FishingDataStore.getWeatherForecast(place.uId));
    }

    private static String snackbarText(View root) {
        // The snackbar is searched from the window's root view, not inside the fragment's own
        // view.
        View v = root.getRootView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertNotNull("a snackbar is shown", v);
        return ((TextView) v).getText().toString();
    }
}
