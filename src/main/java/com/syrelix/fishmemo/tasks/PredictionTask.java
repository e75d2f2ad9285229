/*
 * Computes a fishing rating for every hour of five consecutive days from startTime, off the main
 * thread, and passes the ratings with each day's start time to the callback. Ratings are stored
 * flat at day index times 24 plus hour; for example, day 2 hour 5 lands at 53.
 */
package com.syrelix.fishmemo.tasks;

import android.os.AsyncTask;

import com.syrelix.fishmemo.utils.DebugLog;
import com.syrelix.fishmemo.utils.FishingForecast;

import org.joda.time.DateTime;

public class PredictionTask extends AsyncTask<String, Void, int[]> {

    /**
     * Written by doInBackground and read in onPostExecute; days not reached before cancellation
     * stay null.
     */
    DateTime[] dayStarts;
    private DateTime startTime;
    private double latitude, longitude;
    private PredictionCallback listener;

    public PredictionTask(PredictionCallback callback, DateTime start, double lat, double lon) {
        startTime = start;
        latitude = lat;
        longitude = lon;
        listener = callback;
    }

    @Override
    protected void onPostExecute(int[] values) {
        listener.onPredictionComputed(values, dayStarts);
    }

    @Override
    protected int[] doInBackground(String... params) {
        int[] dailyForecasts = new int[24 * 5];
        dayStarts = new DateTime[5];

        for (int i = 0; i < 5; i++) {
            if (isCancelled()) {
                break;
            }
            // Days are fixed 24-hour steps from startTime, not calendar days.
            DateTime day = new DateTime(startTime.getMillis() + (long) i * 86400000);
            for (int j = 0; j < 24; j++) {
                if (isCancelled()) {
                    break;
                }
                DateTime date = new DateTime(day.getMillis() + (long) j * 3600000);
                dailyForecasts[i * 24 + j] = FishingForecast.computeRating(date, latitude, longitude);
            }
            dayStarts[i] = day;
        }
        return dailyForecasts;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        DebugLog.debug("Prediction task cancelled");
    }

    @Override
    protected void onPreExecute() {
        listener.onPredictionStarted();
    }

    public interface PredictionCallback {
        void onPredictionStarted();

        void onPredictionComputed(int[] forecasts, DateTime[] dayStarts);
    }

}
