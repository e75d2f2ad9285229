/*
 * Holds the weather for a catch as seven strings ready for display, from description to wind
 * direction. CatchWeatherTask fills each field from parsed weather data with the unit already
 * attached, such as a rounded pressure followed by " hpa", so readers can show the text without
 * reformatting it. Each field stays null until its setter runs.
 */
package com.syrelix.fishmemo.dto;

public class WeatherSummary {

	private String description = null;

	private String temperature = null;
	
	private String pressure = null;

	private String humidity = null;

	private String precipitation = null;
	
	private String windSpeed = null;
	
	private String windDirection = null;

	public String getHumidity() {
		return humidity;
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPrecipitation() {
		return precipitation;
	}

	public void setPrecipitation(String precipitation) {
		this.precipitation = precipitation;
	}

	public String getPressure() {
		return pressure;
	}

	public void setPressure(String pressure) {
		this.pressure = pressure;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getWindDirection() {
		return windDirection;
	}

	public void setWindDirection(String windDirection) {
		this.windDirection = windDirection;
	}

	public String getWindSpeed() {
		return windSpeed;
	}

	public void setWindSpeed(String windSpeed) {
		this.windSpeed = windSpeed;
	}

}
