/*
 * Summarises the weather at the times fish were caught and reports it to a callback. bind()
 * matches each fish to the first weather row of its log, in the order listWeatherForLog returns
 * them, that falls in the same calendar hour. It parses those rows and computes the most frequent
 * pressure, wind speed, wind direction, humidity and temperature. The five strings go into a
 * FishingDetails object through its gear, method, bait, species and notes setters. A Runnable
 * posted through the Poster then calls showWeather, or showNoWeather when no row parsed.
 */
package com.syrelix.fishmemo.insights.presenter;

import com.syrelix.fishmemo.Fish;
import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.FishingLogWeather;
import com.syrelix.fishmemo.executor.Poster;
import com.syrelix.fishmemo.executor.TaskExecutor;
import com.syrelix.fishmemo.dto.FishingDetails;
import com.syrelix.fishmemo.insights.view.WeatherStatsView;
import com.syrelix.fishmemo.mvp.presenter.BasePresenter;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DebugLog;
import com.syrelix.fishmemo.weather.WeatherData;
import com.syrelix.fishmemo.weather.WeatherParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONException;

public class WeatherStatsPresenter extends BasePresenter implements WeatherStatsView {

    private Callback view;
    private List<Fish> fishes;

    public WeatherStatsPresenter(TaskExecutor taskExecutor, Poster model, Callback view, List<Fish> fishes) {
        super(taskExecutor, model);
        this.view = view;
        this.fishes = fishes;
    }

    /**
     * Each row's stored weather text is parsed by a new WeatherParser. The result can be shorter
     * than the input, and its size is what bind() uses to choose between showWeather and
     * showNoWeather.
     */
    private List<WeatherData> parseWeather(List<FishingLogWeather> list) {
        List<WeatherData> result = new ArrayList<>();
        for(FishingLogWeather row : list) {
            try {
                WeatherData data = new WeatherParser().parseCurrent(row.getWeatherData());
                result.add(data);
            } catch (JSONException exc) {
                // entries with unparsable weather data are skipped
            }
        }
        return result;
    }

    /**
     * True only when year, month, day and hour all match; minutes and seconds are ignored. So
     * 10:05 and 10:55 on the same day match, while 10:59 and 11:00 do not.
     */
    private boolean isSameHour(DateTime dt1, DateTime dt2) {
        if(dt1.getYear()!=dt2.getYear()) return false;
        if(dt1.getMonthOfYear()!=dt2.getMonthOfYear()) return false;
        if(dt1.getDayOfMonth()!=dt2.getDayOfMonth()) return false;
        if(dt1.getHourOfDay()!=dt2.getHourOfDay()) return false;
        return true;
    }

    /**
     * Counts each integer humidity and returns the most frequent one with a percent suffix;
     * readings 70, 70, 85 give "70 %". -999 marks that nothing was seen, so an empty list yields
     * null. Ties go to whichever entry the HashMap yields first.
     */
    private String mostCommonHumidity(List<WeatherData> weatherData) {
        Map<Integer, Integer> hmap = new HashMap<>();
        for(WeatherData info : weatherData) {
            if(hmap.containsKey(info.atmosphere.getHumidity())) {
                hmap.put(info.atmosphere.getHumidity(), hmap.get(info.atmosphere.getHumidity())+1);
            } else {
                hmap.put(info.atmosphere.getHumidity(), 1);
            }
        }

        int bestKey = -999;
        int bestCount = 0;
        for(Map.Entry<Integer,Integer> entry : hmap.entrySet()) {
            if(bestKey == -999) {
                bestKey = entry.getKey();
                bestCount = entry.getValue();
            } else {
                if(entry.getValue() > bestCount) {
                    bestKey = entry.getKey();
                    bestCount = entry.getValue();
                }
            }
        }
        if(bestKey != -999) {
            return Math.round(bestKey) + " %";
        } else {
            return null;
        }
    }

    /**
     * Works like the humidity tally but is keyed on the exact float pressure. So 1013.2 and 1013.4
     * are counted separately, even though both would round to "1013 hpa".
     */
    private String mostCommonPressure(List<WeatherData> weatherData) {
        Map<Float, Integer> hmap = new HashMap<>();
        for(WeatherData info : weatherData) {
            if(hmap.containsKey(info.atmosphere.getPressure())) {
                hmap.put(info.atmosphere.getPressure(), hmap.get(info.atmosphere.getPressure())+1);
            } else {
                hmap.put(info.atmosphere.getPressure(), 1);
            }
        }

        float bestKey = -999;
        int bestCount = 0;
        for(Map.Entry<Float,Integer> entry : hmap.entrySet()) {
            if(bestKey == -999) {
                bestKey = entry.getKey();
                bestCount = entry.getValue();
            } else {
                if(entry.getValue() > bestCount) {
                    bestKey = entry.getKey();
                    bestCount = entry.getValue();
                }
            }
        }
        if(bestKey != -999) {
            return Math.round(bestKey) + " hpa";
        } else {
            return null;
        }
    }

    /**
     * Keyed on the exact float temperature. The winner is rounded and given the unit from
     * WeatherData.getTempUnit(), so 18.6 becomes "19" plus that unit. Returns null for an empty
     * list.
     */
    private String mostCommonTemperature(List<WeatherData> weatherData) {
        Map<Float, Integer> hmap = new HashMap<>();
        for(WeatherData info : weatherData) {
            if(hmap.containsKey(info.temperature.getTemp())) {
                hmap.put(info.temperature.getTemp(), hmap.get(info.temperature.getTemp())+1);
            } else {
                hmap.put(info.temperature.getTemp(), 1);
            }
        }

        float bestKey = -999;
        int bestCount = 0;
        for(Map.Entry<Float,Integer> entry : hmap.entrySet()) {
            if(bestKey == -999) {
                bestKey = entry.getKey();
                bestCount = entry.getValue();
            } else {
                if(entry.getValue() > bestCount) {
                    bestKey = entry.getKey();
                    bestCount = entry.getValue();
                }
            }
        }
        DebugLog.debug("bestValue: " + bestKey);
        if(bestKey != -999) {
            DebugLog.debug("");
            return Math.round(bestKey) + WeatherData.getTempUnit();
        } else {
            return null;
        }
    }

    /**
     * Each wind direction is cast to double and bucketed by AppUtils.compassDirection, so angles
     * mapped to the same label are counted together. Returns the label with the highest count, or
     * null for an empty list.
     */
    private String mostCommonWindDirection(List<WeatherData> weatherData) {
        Map<String, Integer> hmap = new HashMap<>();
        for(WeatherData info : weatherData) {
            if(hmap.containsKey(AppUtils.compassDirection((double) info.wind.getDirection()))) {
                hmap.put(AppUtils.compassDirection((double) info.wind.getDirection()), hmap.get(AppUtils.compassDirection((double) info.wind.getDirection()))+1);
            } else {
                hmap.put(AppUtils.compassDirection((double) info.wind.getDirection()), 1);
            }
        }

        String bestKey = null;
        int bestCount = 0;
        for(Map.Entry<String,Integer> entry : hmap.entrySet()) {
            if(bestKey == null) {
                bestKey = entry.getKey();
                bestCount = entry.getValue();
            } else {
                if(entry.getValue() > bestCount) {
                    bestKey = entry.getKey();
                    bestCount = entry.getValue();
                }
            }
        }
        if(bestKey != null) {
            return bestKey;
        } else {
            return null;
        }
    }

    /**
     * Most frequent exact wind speed, rounded and suffixed with WeatherData.getSpeedUnit().
     * Returns null when there is no data.
     */
    private String mostCommonWindSpeed(List<WeatherData> weatherData) {
        Map<Float, Integer> hmap = new HashMap<>();
        for(WeatherData info : weatherData) {
            if(hmap.containsKey(info.wind.getSpeed())) {
                hmap.put(info.wind.getSpeed(), hmap.get(info.wind.getSpeed())+1);
            } else {
                hmap.put(info.wind.getSpeed(), 1);
            }
        }

        float bestKey = -999;
        int bestCount = 0;
        for(Map.Entry<Float,Integer> entry : hmap.entrySet()) {
            if(bestKey == -999) {
                bestKey = entry.getKey();
                bestCount = entry.getValue();
            } else {
                if(entry.getValue() > bestCount) {
                    bestKey = entry.getKey();
                    bestCount = entry.getValue();
                }
            }
        }
        if(bestKey != -999) {
            return Math.round(bestKey) + WeatherData.getSpeedUnit();
        } else {
            return null;
        }
    }

    @Override
    public void bind() {

        List<FishingLogWeather> tripWeatherList = new ArrayList<>();
        final FishingDetails details = new FishingDetails();

        // Fish without a logId are skipped. For the rest, only the first same-hour weather row of
        // that log is kept, so each fish adds at most one row. Two fish caught in the same hour of
        // one log add the same row twice, weighting it twice.
        for (Fish fish : fishes) {

            if (fish.logId != null) {
                DateTime fishTime = new DateTime(fish.time);
                List<FishingLogWeather> list = FishingDataStore.listWeatherForLog(fish.logId);
                for(FishingLogWeather row : list) {
                    DateTime tmpTime = new DateTime(row.getDateTime());
                    if(isSameHour(fishTime, tmpTime)) {
                        tripWeatherList.add(row);
                        break;
                    }
                }
            }
        }
        DebugLog.debug("tripWeatherList.size(): " +tripWeatherList.size());

        // Parsing happens after matching, so a matched row with unreadable data still removes that
        // fish from every statistic.
        final List<WeatherData> weatherData = parseWeather(tripWeatherList);

        // Each statistic is stored in a FishingDetails field that carries another name. Pressure
        // goes in gear name, wind speed in method, wind direction in bait, humidity in species and
        // temperature in notes. Whatever reads the details passed to showWeather must follow this
        // mapping.
        details.setGearName(this.mostCommonPressure(weatherData));
        details.setMethod(this.mostCommonWindSpeed(weatherData));
        details.setBait(this.mostCommonWindDirection(weatherData));
        details.setSpecies(this.mostCommonHumidity(weatherData));
        details.setNotes(this.mostCommonTemperature(weatherData));

        model.post(new Runnable() {
            @Override
            public void run() {
                // An empty parsed list leaves every field set above null, so showNoWeather is used
                // instead of passing that details object.
                if (weatherData.size() == 0) {
                    view.showNoWeather();
                } else {
                    view.showWeather(details);
                }
            }
        });
    }
}
