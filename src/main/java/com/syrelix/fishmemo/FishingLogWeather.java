/*
 * One weather snapshot recorded for a fishing log: the current-weather JSON as fetched, and the
 * time it was taken.
 */
package com.syrelix.fishmemo;

public class FishingLogWeather extends com.orm.SugarRecord<FishingLogWeather> {

    public String uId;
    public String logId;
    public String dateTime;
    public String weatherData;

    public FishingLogWeather() {
    }

    public FishingLogWeather(String uId, String logId, String dateTime, String weatherData) {
        this.uId = uId;
        this.logId = logId;
        this.dateTime = dateTime;
        this.weatherData = weatherData;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getWeatherData() {
        return weatherData;
    }
}
