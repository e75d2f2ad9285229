/*
 * Sugar ORM entity that holds weather payloads as strings for a place, with a random uId and a
 * capture timestamp. Each constructor fills a different set of fields. The two-string constructor
 * sets only hourly and daily data and leaves placeUid and uId null. The three-argument constructor
 * stores current data rather than hourly data. Only the four-argument constructor sets
 * currentTimeStamp.
 */
package com.syrelix.fishmemo;

import com.syrelix.fishmemo.utils.AppUtils;

public class WeatherForecastData extends com.orm.SugarRecord<WeatherForecastData>{

    public String currentWeather;
    public String dailyWeather;
    public String hourlyWeather;
    /**
     * Package-private, and no constructor here sets it.
     */
    String historyWeather;
    public String placeUid;
    public String uId;

    /**
     * Boxed, so it stays null unless set, whereas homeTimeStamp defaults to 0.
     */
    public Long currentTimeStamp;
    public long homeTimeStamp;

    public WeatherForecastData() {

    }

    public WeatherForecastData(String hourlyWeather, String dailyWeather) {
        this.hourlyWeather = hourlyWeather;
        this.dailyWeather = dailyWeather;
    }

    public WeatherForecastData(String placeUid, String currentWeather, String dailyWeather) {
        this.placeUid = placeUid;
        this.uId = AppUtils.generateRandomId();
        this.currentWeather = currentWeather;
        this.dailyWeather = dailyWeather;
    }

    public WeatherForecastData(String placeUid, String hourlyWeather, String dailyWeather, long currentTimeStamp) {
        this.placeUid = placeUid;
        this.uId = AppUtils.generateRandomId();
        this.hourlyWeather = hourlyWeather;
        this.dailyWeather = dailyWeather;
        this.currentTimeStamp = currentTimeStamp;
    }
}
