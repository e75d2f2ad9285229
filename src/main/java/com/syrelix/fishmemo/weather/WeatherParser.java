/*
 * Turns OpenWeatherMap JSON text into WeatherData objects with values in the user's display units.
 * parseCurrent reads one current-weather object, while parseForecast and parseDailyForecast read a
 * city header plus a list of entries. Each filled object passes through convertUnits before it is
 * returned. The static getters wrap org.json lookups, so a missing required key throws
 * JSONException out of the public method. Only wind direction in parseCurrent, and rain and snow,
 * are read inside try blocks that substitute defaults.
 */
package com.syrelix.fishmemo.weather;

import com.syrelix.fishmemo.ValuePair;
import com.syrelix.fishmemo.utils.AppSettings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherParser {

	private static String getString(String tagName, JSONObject jsonObject)
			throws JSONException {
		return jsonObject.getString(tagName);
	}

	private static float getFloat(String tagName, JSONObject jsonObject)
			throws JSONException {
		return (float) jsonObject.getDouble(tagName);
	}

	private static double getDouble(String tagName, JSONObject jsonObject)
			throws JSONException {
		return (double) jsonObject.getDouble(tagName);
	}

	private static int getInt(String tagName, JSONObject jsonObject)
			throws JSONException {
		return jsonObject.getInt(tagName);
	}

	private static JSONObject getJsonObject(String tagName, JSONObject jsonObject)
			throws JSONException {
		return jsonObject.getJSONObject(tagName);
	}

	/**
	 * Expects the current-weather shape: coord, sys, a weather array, main, wind and clouds
	 * objects, and dt. There is no null shortcut here as there is in the list parsers.
	 */
	public WeatherData parseCurrent(String series) throws JSONException {
		WeatherData data = new WeatherData();
		JSONObject jsonObject = new JSONObject(series);
		ValuePair location = new ValuePair();

		JSONObject coordObj = getJsonObject("coord", jsonObject);
		location.setFirstValue(getFloat("lat", coordObj));
		location.setSecondValue(getFloat("lon", coordObj));

		JSONObject sysObj = getJsonObject("sys", jsonObject);
		location.setSecondValue(getString("country", sysObj));
		location.setSecondValue((getInt("sunrise", sysObj)));
		location.setFirstValue((getInt("sunset", sysObj)));
		location.setFirstValue(getString("name", jsonObject));
		data.location = location;

		// Only the first weather entry is used; an empty array makes getJSONObject(0) throw.
		JSONObject weatherObj = jsonObject.getJSONArray("weather").getJSONObject(0);
		data.condition.setId(getInt("id", weatherObj));
		data.condition.setDescription(getString("description", weatherObj));
		data.condition.setMain(getString("main", weatherObj));
		data.condition.setIcon(getString("icon", weatherObj));

		JSONObject mainObj = getJsonObject("main", jsonObject);
		data.atmosphere.setHumidity(getInt("humidity", mainObj));
		data.atmosphere.setPressure(getFloat("pressure", mainObj));
		data.temperature.setMax(getFloat("temp_max", mainObj));
		data.temperature.setMin(getFloat("temp_min", mainObj));
		data.temperature.setTemp(getFloat("temp", mainObj));

		JSONObject windObj = getJsonObject("wind", jsonObject);
		data.wind.setSpeed(getFloat("speed", windObj));

		// A missing deg is stored as -1 instead of failing the whole parse.
		try {
			data.wind.setDirection(getFloat("deg", windObj));
		} catch (JSONException e) {
			data.wind.setDirection(-1);
		}
		
		// A missing rain object or a missing 3h key both land in the catch and are stored as 0;
		// snow below works the same way.
		try {
			JSONObject rainObj = getJsonObject("rain", jsonObject);

			data.rain.setAmount(getFloat("3h", rainObj));

		} catch (JSONException e) {
			data.rain.setAmount(0);
		}
		
		try {
			JSONObject snowObj = getJsonObject("snow", jsonObject);
			data.snow.setAmount(getFloat("3h", snowObj));
		} catch (JSONException e) {
			data.snow.setAmount(0);
		}

		JSONObject cloudsObj = getJsonObject("clouds", jsonObject);
		data.clouds.setCoverage(getInt("all", cloudsObj));

		data.setTimestamp(getString("dt", jsonObject));
		// Conversion runs last, after every raw metric value is set, so each field is converted
		// once.
		data = convertUnits(data);
		return data;
	}

	/**
	 * Converts in place and returns the same object. Temperatures are touched only when the
	 * setting is not 0, and toDisplayTemp then converts only for setting 1. Day, night, eve and
	 * morn are narrowed to float on the way; in a current reading they are still 0, so under
	 * Fahrenheit they become 32. Wind speed always goes through toDisplaySpeed, which leaves it
	 * unchanged for setting 0.
	 */
	private WeatherData convertUnits(WeatherData data) {
		// Convert temperature
		if (AppSettings.getInstance().getTemperatureUnit() != 0) {
			data.temperature.setMax(WeatherData.toDisplayTemp(data.temperature
					.getMax()));
			data.temperature.setMin(WeatherData.toDisplayTemp(data.temperature
					.getMin()));
			data.temperature.setTemp(WeatherData.toDisplayTemp(data.temperature
					.getTemp()));
			data.temperature.setMorn(WeatherData.toDisplayTemp((float) data.temperature
					.getMorn()));
			data.temperature.setDay(WeatherData.toDisplayTemp((float) data.temperature
					.getDay()));
			data.temperature.setEve(WeatherData.toDisplayTemp((float) data.temperature
					.getEve()));
			data.temperature.setNight(WeatherData.toDisplayTemp((float) data.temperature
					.getNight()));

		}

		// Convert wind speed
		data.wind.setSpeed(WeatherData.toDisplaySpeed(data.wind.getSpeed()));
		return data;
	}

	/**
	 * Expects entries with a temp object (day, night, eve, morn, min, max) and flat humidity,
	 * pressure, speed, deg and clouds values. Returns null for null input.
	 */
	public ArrayList<WeatherData> parseForecast(String series)
			throws JSONException {
		if (series == null)
			return null;
		JSONObject jsonObject = new JSONObject(series);
		ArrayList<WeatherData> list = new ArrayList<WeatherData>();
		ValuePair location = new ValuePair();
		WeatherData data = new WeatherData();

		JSONObject cityObj = getJsonObject("city", jsonObject);
		location.setFirstValue(getString("name", cityObj));
		location.setSecondValue(getString("country", cityObj));

		JSONObject coordObj = getJsonObject("coord", cityObj);
		location.setFirstValue(getFloat("lat", coordObj));
		location.setSecondValue(getFloat("lon", coordObj));

		data.location = location;
		JSONArray jelements = jsonObject.getJSONArray("list");
		// At most 11 entries are parsed: 40 entries give 11, 7 give 7, and an empty list gives an
		// empty result.
		int elementCount = 11;
		if (jelements.length() <= 11)
			elementCount = jelements.length();
		for (int i = 0; i < elementCount; i++) {
			// Entry 0 reuses the object created above, so only list.get(0) carries the city
			// location; later entries keep location null.
			if (i > 0) {
				data = new WeatherData();
			}
			JSONObject resultObj = jelements.getJSONObject(i);
			JSONObject weatherObj = resultObj.getJSONArray("weather").getJSONObject(0);
			data.condition.setId(getInt("id", weatherObj));
			data.condition.setDescription(getString("description", weatherObj));
			data.condition.setMain(getString("main", weatherObj));
			data.condition.setIcon(getString("icon", weatherObj));

			JSONObject mainObj = getJsonObject("temp", resultObj);
			data.temperature.setDay(getDouble("day", mainObj));
			data.temperature.setNight(getDouble("night", mainObj));
			data.temperature.setEve(getDouble("eve", mainObj));
			data.temperature.setMorn(getDouble("morn", mainObj));
			data.atmosphere.setHumidity(getInt("humidity", resultObj));
			data.atmosphere.setPressure(getFloat("pressure", resultObj));
			data.temperature.setMax(getFloat("max", mainObj));
			data.temperature.setMin(getFloat("min", mainObj));
			data.wind.setSpeed(getFloat("speed", resultObj));
			// Unlike parseCurrent, deg is required here, and a missing value throws.
			data.wind.setDirection((getFloat("deg", resultObj)));
			data.clouds.setCoverage(getInt("clouds", resultObj));

			// rain and snow are plain numbers on the entry here, not objects with a 3h key; a
			// missing key means 0.
			try {
				data.rain.setAmount(getFloat("rain", resultObj));
			} catch (JSONException e) {
				data.rain.setAmount(0);
			}

			try {
				data.snow.setAmount(getFloat("snow" , resultObj));
			} catch (JSONException e) {
				data.snow.setAmount(0);
			}

			data.setTimestamp(getString("dt", resultObj));
			// add the converted data object to the list
			data = convertUnits(data);
			list.add(data);
		}

		return list;
	}

	/**
	 * Reads the same city header, but the entries have the 3-hour shape: main, wind and clouds
	 * objects, plus optional rain and snow objects with a 3h key, as in parseCurrent.
	 */
	public ArrayList<WeatherData> parseDailyForecast(String series)
			throws JSONException {
		if (series == null)
			return null;
		JSONObject jsonObject = new JSONObject(series);
		ArrayList<WeatherData> list = new ArrayList<WeatherData>();
		ValuePair location = new ValuePair();
		WeatherData data = new WeatherData();

		JSONObject cityObj = getJsonObject("city", jsonObject);
		location.setFirstValue(getString("name", cityObj));
		location.setSecondValue(getString("country", cityObj));

		JSONObject coordObj = getJsonObject("coord", cityObj);
		location.setFirstValue(getFloat("lat", coordObj));
		location.setSecondValue(getFloat("lon", coordObj));

		data.location = location;
		JSONArray jelements = jsonObject.getJSONArray("list");
		// Caps the result at 17 entries: 40 entries give 17, and 15 give 15.
		int elementCount = 17;
		if (jelements.length() <= 17)
			elementCount = jelements.length();

		for (int i = 0; i < elementCount; i++) {
			// As in parseForecast, only the first entry carries the location.
			if (i > 0) {
				data = new WeatherData();
			}

			JSONObject resultObj = jelements.getJSONObject(i);
			JSONObject weatherObj = resultObj.getJSONArray("weather").getJSONObject(0);
			data.condition.setId(getInt("id", weatherObj));
			data.condition.setDescription(getString("description", weatherObj));
			data.condition.setMain(getString("main", weatherObj));
			data.condition.setIcon(getString("icon", weatherObj));

			JSONObject mainObj = getJsonObject("main", resultObj);
			data.atmosphere.setHumidity(getInt("humidity", mainObj));
			data.atmosphere.setPressure(getFloat("pressure", mainObj));

			data.temperature.setMax(getFloat("temp_max", mainObj));
			data.temperature.setMin(getFloat("temp_min", mainObj));
			data.temperature.setTemp(getFloat("temp", mainObj));

			JSONObject windObj = getJsonObject("wind", resultObj);
			data.wind.setSpeed(getFloat("speed", windObj));
			data.wind.setDirection(getFloat("deg", windObj));

			JSONObject cloudsObj = getJsonObject("clouds", resultObj);
			data.clouds.setCoverage(getInt("all", cloudsObj));

			try {
				JSONObject rainObj = getJsonObject("rain", resultObj);
				data.rain.setAmount(getFloat("3h", rainObj));
			} catch (JSONException e) {
				data.rain.setAmount(0);
			}

			try {
				JSONObject snowObj = getJsonObject("snow", resultObj);
				data.snow.setAmount(getFloat("3h", snowObj));
			} catch (JSONException e) {
				data.snow.setAmount(0);
			}

			data.setTimestamp(getString("dt", resultObj));
			// add the converted data object to the list
			data = convertUnits(data);
			list.add(data);
		}

		return list;
	}

}
