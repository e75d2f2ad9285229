/*
 * Loads current weather and the daily forecast for a location in the background. When a place is
 * given, its JSON cached in FishingDataStore is reused while younger than 30 minutes; otherwise it
 * is refetched from WeatherApi and written back. Without a place, only the JSON the caller did not
 * pass in is fetched. The callback gets onLoadStarted first, then onJsonReady with the final JSON
 * on the worker thread, then onForecastLoaded with the parsed results on the main thread.
 * cachedCurrentWeather is parsed from the JSON passed in, so callers can show it next to the fresh
 * reading.
 */
package com.syrelix.fishmemo.tasks;

import android.os.AsyncTask;

import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.Places;
import com.syrelix.fishmemo.WeatherForecastData;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DebugLog;
import com.syrelix.fishmemo.weather.WeatherApi;
import com.syrelix.fishmemo.weather.WeatherData;
import com.syrelix.fishmemo.weather.WeatherParser;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.json.JSONException;

public class ForecastTask extends AsyncTask<String, Void, Void> {

    private double latitude;
    private double longitude;

    private WeatherData currentWeather = null;
    private WeatherData cachedCurrentWeather = null;
    private ForecastCallback listener;
    private ArrayList<WeatherData> dailyForecasts = null;
    private String currentJson, dailyJson;
    private Places place;
    /**
     * Set when a place has no stored entry yet, so the later save inserts a row instead of
     * updating one.
     */
    private boolean cacheMissing = false;

    public ForecastTask(ForecastCallback callback, double lat, double lon,
                        Places place, String currentJson, String dailyJson) {
        latitude = lat;
        longitude = lon;
        this.place = place;
        listener = callback;
        this.currentJson = currentJson;
        this.dailyJson = dailyJson;
    }

    @Override
    protected Void doInBackground(String... params) {
        long timeNow = DateTime.now().getMillis();

        if (currentJson != null)
            try {
                cachedCurrentWeather = new WeatherParser().parseCurrent(currentJson);
            } catch (JSONException ignored) {
                cachedCurrentWeather = null;
            }

        long homeTimeStamp = 0;
        WeatherForecastData cached = null;
        if (place != null) {
            cached = FishingDataStore.getWeatherForecast(place.uId);
            if (cached != null) {
                homeTimeStamp = cached.homeTimeStamp;
            } else {
                cacheMissing = true;
            }
        }

        DebugLog.debug("homeTimeStamp: " + homeTimeStamp);

        // Example: a cache written 20 minutes ago gives 1,200,000 ms, below the 1,800,000 ms
        // limit, so no update is needed. A stamp of 0, including a missing cache, forces one.
        // Without a place this is always false.
        boolean needsUpdate = place != null
                && (homeTimeStamp == 0 || (timeNow - homeTimeStamp) >= 30 * 60 * 1000);

        DebugLog.debug("needsUpdate: " + needsUpdate);

        String currentJsonResult = null, dailyJsonResult = null;
        if (!needsUpdate && place != null) {
            if (cached != null) {
                currentJsonResult = cached.currentWeather;
                dailyJsonResult = cached.dailyWeather;
            }
        } else if (AppUtils.isNetworkAvailable()) {
            // When an update is due, both parts are fetched. Otherwise only the parts the caller
            // did not supply are fetched, and with no network nothing is fetched and the passed-in
            // JSON is parsed below instead.
            if (currentJson == null || needsUpdate) {
                currentJsonResult = new WeatherApi().fetchWeather(latitude, longitude, 0);
            }
            if (dailyJson == null || needsUpdate) {
                dailyJsonResult = new WeatherApi().fetchWeather(latitude, longitude, 2);
            }
        }

        // Freshly fetched JSON wins over the passed-in JSON and replaces it only if it parses. On
        // a parse error the result becomes null but the earlier JSON string is kept.
        if (currentJsonResult != null) {
            try {
                currentWeather = new WeatherParser().parseCurrent(currentJsonResult);
                currentJson = currentJsonResult;
            } catch (JSONException ignored) {
                currentWeather = null;
            }
        } else if (currentJson != null) {
            try {
                currentWeather = new WeatherParser().parseCurrent(currentJson);
            } catch (JSONException ignored) {
                currentWeather = null;
            }
        }
        if (dailyJsonResult != null) {
            try {
                dailyForecasts = new WeatherParser().parseForecast(dailyJsonResult);
                dailyJson = dailyJsonResult;
            } catch (JSONException ignored) {
                dailyForecasts = null;
            }
        } else if (dailyJson != null) {
            try {
                dailyForecasts = new WeatherParser().parseForecast(dailyJson);
            } catch (JSONException ignored) {
                dailyForecasts = null;
            }
        }


        // Cancellation discards the parsed results, yet the cache write and onJsonReady below
        // still run.
        if (isCancelled()) {
            currentWeather = null;
            dailyForecasts = null;
        }

        // cache the fetched forecast for this place
        if (place != null && needsUpdate) {
            // A time of 0 marks the entry as stale, so a place without freshly fetched current data
            // is retried on the next run.
            long time = currentJson == null || currentJson != currentJsonResult ? 0 : timeNow;
            if (cacheMissing){
                FishingDataStore.insertCurrentWeather(place.uId, currentJson, dailyJson, time);
            }else {
                FishingDataStore.updateCurrentWeather(place.uId, currentJson, dailyJson, time);
            }
        }
        // Called on the worker thread, so the listener must not touch views here.
        listener.onJsonReady(currentJson, dailyJson);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        listener.onForecastLoaded(cachedCurrentWeather, currentWeather, dailyForecasts);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        DebugLog.debug("Forecast task cancelled");
    }

    @Override
    protected void onPreExecute() {
        listener.onLoadStarted();
    }

    public interface ForecastCallback {
        void onForecastLoaded(WeatherData cached, WeatherData current, ArrayList<WeatherData> daily);

        void onLoadStarted();

        void onJsonReady(String current, String daily);
    }
}
