/*
 * Finds the hour of day in which most fish in the list were caught and reports it to a callback,
 * formatted for the device's 12- or 24-hour setting. bind() counts catches per hour, picks the
 * busiest hour and formats it. It then posts a Runnable through the Poster that calls showHour or
 * showNoHour.
 */
package com.syrelix.fishmemo.insights.presenter;

import com.syrelix.fishmemo.Fish;
import com.syrelix.fishmemo.MyApp;
import com.syrelix.fishmemo.executor.Poster;
import com.syrelix.fishmemo.executor.TaskExecutor;
import com.syrelix.fishmemo.insights.view.TimeStatsView;
import com.syrelix.fishmemo.mvp.presenter.BasePresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class TimeStatsPresenter extends BasePresenter implements TimeStatsView {

    private Callback view;
    private List<Fish> fishes;

    public TimeStatsPresenter(TaskExecutor taskExecutor, Poster model, Callback view, List<Fish> fishes) {
        super(taskExecutor, model);
        this.view = view;
        this.fishes = fishes;
    }

    @Override
    public void bind() {

        // Keys are hours 0 to 23 from Joda's getHourOfDay. Every fish in the list adds one to its
        // hour.
        Map<Integer, Integer> timeMap = new HashMap<>();
        for (Fish fish : fishes) {
            DateTime dateTime = new DateTime(fish.time);
            if (timeMap.containsKey(dateTime.getHourOfDay())) {
                timeMap.put(dateTime.getHourOfDay(), timeMap.get(dateTime.getHourOfDay()) + 1);
            } else {
                timeMap.put(dateTime.getHourOfDay(), 1);
            }
        }

        // -1 marks "no hour found". It survives only for an empty list, and then showNoHour is
        // chosen.
        int bestKey = -1;
        int bestVal = 0;
        for (Map.Entry<Integer, Integer> entry : timeMap.entrySet()) {
            if (bestKey == -1) {
                bestKey = entry.getKey();
                bestVal = entry.getValue();
            } else if (entry.getValue() > bestVal) {
                bestKey = entry.getKey();
                bestVal = entry.getValue();
            }
        }

        final int val = bestKey;
        boolean is24 = android.text.format.DateFormat.is24HourFormat(MyApp.getInstance());
        // In 12-hour format, 0 becomes "12 AM", 9 becomes "9 AM", 12 becomes "12 PM" and 15
        // becomes "3 PM". In 24-hour format ":00" is appended, so 15 gives "15:00". For an empty
        // list the string is still built from -1 but is never shown.
        final String timeName = (is24==false && bestKey >12?bestKey-12:(is24==false && bestKey == 0?12:bestKey)) + (is24?":00":(bestKey >= 12?" PM":" AM"));
        model.post(new Runnable() {
            @Override
            public void run() {
                if(val == -1) {
                    view.showNoHour();
                } else {
                    view.showHour(timeName);
                }
            }
        });
    }
}
