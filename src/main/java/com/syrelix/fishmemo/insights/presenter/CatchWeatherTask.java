/*
 * Finds the weather recorded for a trip at the hour of a catch and reports it as a formatted
 * WeatherSummary. bind loads the trip's weather records and takes the first whose timestamp falls
 * in the catch's calendar hour. It parses that record's stored JSON and fills the summary with
 * rounded strings that carry their units. The result goes to the callback through a Runnable
 * posted via model: showSummary when parsing worked, showNoSummary when no record matched or its
 * JSON could not be parsed.
 */
package com.syrelix.fishmemo.insights.presenter;

import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.FishingLogWeather;
import com.syrelix.fishmemo.dto.WeatherSummary;
import com.syrelix.fishmemo.insights.view.SummaryStatsView;
import com.syrelix.fishmemo.mvp.presenter.BasePresenter;
import com.syrelix.fishmemo.executor.TaskExecutor;
import com.syrelix.fishmemo.executor.Poster;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DebugLog;
import com.syrelix.fishmemo.weather.WeatherData;
import com.syrelix.fishmemo.weather.WeatherParser;

import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONException;

public class CatchWeatherTask extends BasePresenter implements SummaryStatsView {

    private SummaryStatsView.Callback listener;
    private DateTime catchTime;
    private String tripId;
    /**
     * Starts true and turns false only after every summary field is set; the posted Runnable reads
     * it to choose the callback.
     */
    private boolean noWeather = true;

    public CatchWeatherTask(TaskExecutor executor, Poster eventPoster, SummaryStatsView.Callback callback,
                            String tripId, DateTime catchTime) {
        super(executor, eventPoster);
        listener = callback;
        this.tripId = tripId;
        this.catchTime = catchTime;
    }

    /**
     * Bad JSON gives null, so the caller treats it the same as a missing record.
     */
    private WeatherData parseWeather(FishingLogWeather fishingLogWeather) {
        WeatherData weather = null;
        try {
            weather = new WeatherParser().parseCurrent(fishingLogWeather.getWeatherData());
        } catch (JSONException e) {
            weather = null;
        }
        return weather;
    }

    /**
     * Compares year, month, day and hour and ignores minutes: 14:05 and 14:55 on the same day
     * match, but 14:55 and 15:05 do not. Each value is read in its DateTime's own time zone.
     */
    private boolean isSameHour(DateTime dateTime1, DateTime dateTime2) {
        if (dateTime1.getYear() != dateTime2.getYear()) {
            return false;
        } else if (dateTime1.getMonthOfYear() != dateTime2.getMonthOfYear()) {
            return false;
        } else if (dateTime1.getDayOfMonth() != dateTime2.getDayOfMonth()) {
            return false;
        } else return dateTime1.getHourOfDay() == dateTime2.getHourOfDay();

    }

    @Override
    public void bind() {

        DebugLog.debug("mFishingTripId: " + this.tripId + ", mCatchTime: " + this.catchTime.toString());

        final WeatherSummary info = new WeatherSummary();
        List<FishingLogWeather> tripWeathers = FishingDataStore
                .listWeatherForLog(this.tripId);
        FishingLogWeather tripWeatherFound = null;
        // Stops at the first match, so when several records share an hour, the order returned by
        // listWeatherForLog decides which one is used.
        for (FishingLogWeather tripWeather : tripWeathers) {
            DateTime tripWeatherDate = new DateTime(
                    tripWeather.getDateTime());
            if (isSameHour(this.catchTime, tripWeatherDate)) {
                // found
                tripWeatherFound = tripWeather;
                break;
            }
        }
        DebugLog.debug("tripWeather: " + tripWeatherFound);

        if (tripWeatherFound != null) {
            WeatherData weather = parseWeather(tripWeatherFound);
            DebugLog.debug("weather: " + weather);
            if (weather != null) {
                info.setDescription(weather.condition.getDescription());
                // Values are rounded to whole numbers before the unit is appended, so 13.6 is
                // shown as 14.
                info.setTemperature(Math.round(weather.temperature.getTemp()) + WeatherData.getTempUnit());
                info.setPressure(Math.round(weather.atmosphere.getPressure()) + " hpa");
                // intValue already drops the fraction, so the rounding here leaves the number
                // unchanged.
                info.setHumidity(Math.round(weather.atmosphere.getHumidity().intValue()) + " %");
                // Rain and snow are added before rounding: 0.4 and 0.3 give 0.7, which is shown as
                // "1 mm/h".
                info.setPrecipitation(Math.round(weather.rain.getAmount()
                        + weather.snow.getAmount()) + " mm/h");
                info.setWindSpeed(Math.round(weather.wind.getSpeed()) + WeatherData.getSpeedUnit());
                info.setWindDirection(AppUtils.compassDirection((double) weather.wind.getDirection()));
                noWeather = false;
                DebugLog.debug("weather info created!");
            }
        }

        // info and noWeather are complete before posting, so the Runnable only has to pick the
        // callback.
        this.model.post(new Runnable() {
            @Override
            public void run() {
                if (noWeather) {
                    listener.showNoSummary();
                } else {
                    listener.showSummary(info);
                }
            }
        });
    }
}
