/*
 * Downloads raw OpenWeatherMap JSON for a latitude and longitude. fetchWeather picks an endpoint
 * path by type, appends the coordinates and the APPID suffix, and issues a GET. It returns the
 * whole response body as a string, or null on any failure.
 */
package com.syrelix.fishmemo.weather;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class WeatherApi {

	/** Base URL of the OpenWeatherMap API; a test or the start may point it at a local server. */
	public static String baseUrl = "http://api.openweathermap.org/data/2.5";
	private static String currentWeatherUrl = "/weather?units=metric&lat=";
	private static String forecastUrl = "/forecast?units=metric&lat=";
	private static String dailyForecastUrl = "/forecast/daily?cnt=15&units=metric&lat=";
	private static String historyUrl = "/history/city?end=1428364800&units=metric&type=day&start=1427846400&lat=";
	private static String apiKeySuffix = "&APPID=YOUR_OPENWEATHERMAP_API_KEY";
	private static String longitudeParam = "&lon=";

	public String fetchWeather(double latitude, double longitude, int type) {

		String urlString = "";
		HttpURLConnection urlConnection = null;
		String result = null;
		InputStream inputStream = null;

		// Types 0 to 3 select current weather, 3-hourly forecast, daily forecast with cnt=15, and
		// history. Any other value leaves urlString without a base, so new URL throws and the
		// method returns null.
		switch (type) {
		case 0:
			urlString = baseUrl + currentWeatherUrl;
			break;
		case 1:
			urlString = baseUrl + forecastUrl;
			break;
		case 2:
			urlString = baseUrl + dailyForecastUrl;
			break;
		case 3:
			urlString = baseUrl + historyUrl;
			break;
		}

		try {
			urlString = urlString + latitude + longitudeParam + longitude
					+ apiKeySuffix;
			URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.setRequestMethod("GET");
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(false);
			urlConnection.connect();

			StringBuilder sb = new StringBuilder();
			inputStream = urlConnection.getInputStream();
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				// readLine strips each line terminator, so CRLF is appended to every line,
				// including the last.
				sb.append(line + "\r\n");
			}

			inputStream.close();
			urlConnection.disconnect();
			result = sb.toString();
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			// Close and disconnect are repeated here so they also happen on the error path. Any
			// failure here, such as inputStream still being null because the connection never
			// opened, is ignored.
			try {
				inputStream.close();
			} catch (Throwable t) {
			}
			try {
				urlConnection.disconnect();
			} catch (Throwable t) {
			}
		}

		return result;
	}

}
