/*
 * Holds one weather reading as public groups (condition, temperature, wind, clouds, rain, snow,
 * atmosphere) plus location and timestamp, and converts wind speed and temperature for display.
 * The constructor creates every group, so only location and timestamp start null. The groups are
 * inner classes tied to their WeatherData. The static helpers read the user's unit settings on
 * every call, and WeatherParser passes the metric values it reads through toDisplayTemp and
 * toDisplaySpeed.
 */
package com.syrelix.fishmemo.weather;

import android.content.res.Resources;

import com.syrelix.fishmemo.MyApp;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.ValuePair;
import com.syrelix.fishmemo.utils.AppSettings;

import java.util.HashMap;

public class WeatherData {

	public class Rain {

		private float amount;

		public float getAmount() {
			return amount;
		}

		public void setAmount(float mm) {
			this.amount = mm;
		}
	}

	public class Snow {

		private float amount = 0;

		public float getAmount() {
			return amount;
		}

		public void setAmount(float mm) {
			this.amount = mm;
		}
	}

	public class Clouds {

		public void setCoverage(int percent) {
		}
	}

	/**
	 * humidity is an Integer, so it stays null until setHumidity is called, while pressure starts
	 * at 0.
	 */
	public class Atmosphere {

		private Integer humidity;
		private float pressure;

		public Atmosphere() {
			new HashMap<String, String>();
		}

		public Integer getHumidity() {
			return humidity;
		}

		public void setPressure(float pressure) {
			this.pressure = pressure;
		}

		public void setHumidity(Integer humidity) {
			this.humidity = humidity;
		}

		public float getPressure() {
			return pressure;
		}

	}

	public class Wind {

		private float speed;
		/**
		 * Degrees as read from the source; parseCurrent stores -1 when the source omits it.
		 */
		private float direction;

		public float getDirection() {
			return direction;
		}

		public void setDirection(float direction) {
			this.direction = direction;
		}

		public float getSpeed() {
			return speed;
		}

		public void setSpeed(float speed) {
			this.speed = speed;
		}
	}

	public class Condition {

		private String icon;
		private String description;

		public String getDescription() {
			return description;
		}

		public void setId(int id) {
		}

		public void setMain(String group) {
		}

		public String getIcon() {
			return icon;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}
	}

	/**
	 * temp, min and max are filled from current and 3-hour entries, and day, night, eve and morn
	 * from per-day entries. Any field a parser does not set keeps 0.
	 */
	public class Temperature {

		private float temp;
		private float min;
		private float max;
		private double day;
		private double night;
		private double eve;
		private double morn;

		public double getDay() {
			return day;
		}

		public void setDay(double day) {
			this.day = day;
		}

		public void setMax(float max) {
			this.max = max;
		}

		public double getEve() {
			return eve;
		}

		public void setEve(double eve) {
			this.eve = eve;
		}

		public void setMin(float min) {
			this.min = min;
		}

		public float getMax() {
			return max;
		}

		public void setMorn(double morn) {
			this.morn = morn;
		}

		public void setTemp(float temp) {
			this.temp = temp;
		}

		public float getMin() {
			return min;
		}

		public void setNight(double night) {
			this.night = night;
		}

		public double getMorn() {
			return morn;
		}

		public double getNight() {
			return night;
		}

		public float getTemp() {
			return temp;
		}

	}

	/**
	 * Loaded once when the class initialises, so MyApp.getInstance() must already return the
	 * application before WeatherData is first used.
	 */
	private static Resources resources = MyApp.getInstance().getResources();

	public WeatherData() {
		condition = new Condition();
		temperature = new Temperature();
		wind = new Wind();
		clouds = new Clouds();
		rain = new Rain();
		snow = new Snow();
		atmosphere = new Atmosphere();
	}

	/**
	 * Setting 0 and any unknown value both give meters per second. The leading space lets callers
	 * append the unit directly after a number.
	 */
	public static String getSpeedUnit() {
		String result;
		switch (AppSettings.getInstance().getWindSpeedUnit()) {
		case 0:
			result = resources.getString(R.string.meters_per_second);
			break;
		case 1:
			result = resources.getString(R.string.kilometers_per_hour);
			break;
		case 2:
			result = resources.getString(R.string.miles_per_hour);
			break;
		case 3:
			result = resources.getString(R.string.knots);
			break;
		default:
			result = resources.getString(R.string.meters_per_second);
		}

		return " " + result;
	}

	/**
	 * Input is meters per second. For example, 10 m/s gives 36 km/h, 22.369 mph or 19.4384 knots;
	 * an unknown setting returns the value unchanged.
	 */
	public static float toDisplaySpeed(float value) {
		switch (AppSettings.getInstance().getWindSpeedUnit()) {
		case 0:
			return value;
		case 1:
			return value * 3.6f;
		case 2:
			return value * 2.2369f;
		case 3:
			return value * 1.94384f;
		default:
			return value;
		}

	}

	/**
	 * Only setting 1 converts Celsius to Fahrenheit: 20 becomes 20 × 1.8 + 32 = 68. Any other
	 * setting returns the value unchanged.
	 */
	public static float toDisplayTemp(float value) {
		if (AppSettings.getInstance().getTemperatureUnit() == 1)
			return (float) (value * 1.8 + 32);
		return value;
	}

	/**
	 * Setting 1 gives the Fahrenheit sign and any other setting the Celsius sign, each after a
	 * space, matching toDisplayTemp's choice.
	 */
	public static String getTempUnit() {
		if (AppSettings.getInstance().getTemperatureUnit() == 1)
			return " \u2109";
		return " \u2103";
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public Condition condition;
	public Temperature temperature;
	public Wind wind;
	public Clouds clouds;
	public Rain rain;
	public Snow snow;
	public Atmosphere atmosphere;
	/**
	 * The constructor does not create this; it stays null unless a parser assigns it.
	 */
	public ValuePair location;
	public String timestamp;

}
