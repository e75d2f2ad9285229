/*
 * Downloads current weather for a coordinate in the background, stores it against a fishing log,
 * and then tells the listener it has finished. doInBackground tries up to ten times, five seconds
 * apart, while the network is available. A response counts only if WeatherParser can parse it, and
 * a parsed response is written to the log and added as a weather record.
 */
package com.syrelix.fishmemo;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DebugLog;
import com.syrelix.fishmemo.weather.WeatherApi;
import com.syrelix.fishmemo.weather.WeatherParser;

import org.joda.time.DateTime;
import org.json.JSONException;

public class WeatherFetchTask extends AsyncTask<String, Void, Void> {
	private String weatherJson;
	private int attempts;
	private double latitude;
	private double longitude;
	private FishingLog fishingLog;
	private OnWeatherSavedListener listener;

	public interface OnWeatherSavedListener {
		void onWeatherSaved();
	}

	public WeatherFetchTask(OnWeatherSavedListener listener, Context context, double latitude, double longitude, FishingLog fishingLog) {
		this.listener = listener;
		this.latitude = latitude;
		this.longitude = longitude;
		this.fishingLog = fishingLog;
	}

	@Override
	protected Void doInBackground(String... strings) {
		WeatherApi api;
		WeatherParser weatherParser;

		// Attempts 0 through 9 allow at most ten tries. A stored response leaves weatherJson
		// non-null, which ends the loop.
		while (weatherJson == null && attempts <= 9 && AppUtils.isNetworkAvailable()) {
			api = new WeatherApi();
			weatherJson = api.fetchWeather(latitude, longitude, 0);
			if (weatherJson != null) {
				boolean success = true;
				try {
					weatherParser = new WeatherParser();
					// Parsing here only checks the response. A JSONException clears weatherJson so
					// that the loop tries again.
					weatherParser.parseCurrent(weatherJson);
				} catch (JSONException e) {
					success = false;
					weatherJson = null;
				}
				if (success) {
					FishingDataStore.updateLogWeather(weatherJson, fishingLog.uId);
					FishingDataStore.addWeatherRecord(fishingLog.uId, DateTime.now().toString(), weatherJson);
					DebugLog.debug("Weather saved");
				} else {
					DebugLog.debug("Retrying: " + attempts);
					SystemClock.sleep(5000);
				}
			} else {
				DebugLog.debug("Retrying: " + attempts);
				SystemClock.sleep(5000);
			}
			attempts++;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Called whether or not any attempt succeeded.
		listener.onWeatherSaved();
	}

	@Override
	protected void onPreExecute() {
		// Reset here so that each run counts from zero.
		attempts = 0;
	}
}
