/*
 * Downloads the weather forecasts for one place on a background task and stores them for that
 * place, telling the host activity when loading starts and ends. newInstance puts the place id and
 * coordinates in the arguments, and onCreate reads them and starts FetchDataTask right away. The
 * task reports through the DataCallbacks listener, which onAttach sets from the host activity and
 * onDetach clears. Because the instance is retained, a running task outlives a configuration
 * change and reports to whichever activity is attached when it finishes.
 */
package com.syrelix.fishmemo;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;

import com.syrelix.fishmemo.weather.WeatherApi;
import com.syrelix.fishmemo.weather.WeatherParser;

import org.joda.time.DateTime;
import org.json.JSONException;

/**
 * Retained fragment that loads the weather forecasts of a place in the background.
 */
public class PlaceDataFragment extends Fragment {

    /**
     * Null while no activity is attached; set in onAttach and cleared in onDetach, so task
     * callbacks that run between those points must check it.
     */
    private DataCallbacks listener;
    private FetchDataTask fetchTask;
    private static String LATITUDE_KEY = "latitude";
    private static String LONGITUDE_KEY = "longitude";
    private String placeUid;
    private double latitude, longitude;

    public static PlaceDataFragment newInstance(String placeUid, double latitude, double longitude) {
        PlaceDataFragment f = new PlaceDataFragment();
        Bundle args = new Bundle();
        args.putString("placeUid", placeUid);
        args.putDouble(LATITUDE_KEY, latitude);
        args.putDouble(LONGITUDE_KEY, longitude);
        f.setArguments(args);
        return f;
    }

    interface DataCallbacks {
        void onLoadStarted();
        void onDataLoaded();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement DataCallbacks, or this cast throws ClassCastException
        // on attach.
        listener = (DataCallbacks) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            placeUid = getArguments().getString("placeUid");
            latitude = getArguments().getDouble(LATITUDE_KEY);
            longitude = getArguments().getDouble(LONGITUDE_KEY);
        }

        // A retained fragment is not recreated on rotation, so onCreate runs once per instance and
        // the forecast download starts only once.
        setRetainInstance(true);

        PreferenceManager.getDefaultSharedPreferences(getActivity());
        // onAttach runs before onCreate, so listener is already set when execute() calls
        // onPreExecute synchronously on this thread.
        fetchTask = new FetchDataTask(getActivity(), placeUid, latitude, longitude);
        fetchTask.execute();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * A background AsyncTask that fetches the weather forecasts of the place, checks
     * that they can be parsed and stores them in the database.
     */
    private class FetchDataTask extends AsyncTask<String, Void, Void> {

        private String placeUid;
        private double latitude, longitude;

        public FetchDataTask(Context context, String placeUid, double latitude, double longitude) {
            this.placeUid = placeUid;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        protected void onPreExecute() {
            listener.onLoadStarted();
        }

        @Override
        protected Void doInBackground(String... params) {
            // Fetch data:
            String dayForecast = new WeatherApi().fetchWeather(latitude, longitude, 1);
            String weekForecast = new WeatherApi().fetchWeather(latitude, longitude, 2);

            // A forecast that cannot be parsed is stored as null.
            WeatherParser parser;
            // Parse day forecast:
            try {
                parser = new WeatherParser();
                // The parser only checks that the JSON is well formed; its result is thrown away,
                // and only the raw string is stored.
                parser.parseDailyForecast(dayForecast);
            } catch (JSONException e) {
                dayForecast = null;
            }
            // Parse week forecast:
            try {
                parser = new WeatherParser();
                parser.parseForecast(weekForecast);
            } catch (JSONException e) {
                weekForecast = null;
            }

            // Store data in db:
            long timestamp = DateTime.now().getMillis();
            // Inserts a row the first time a place is loaded and updates it afterwards; both paths
            // store the same values, including any forecast set to null above.
            if (FishingDataStore.getWeatherForecast(placeUid) == null) {
                FishingDataStore.insertWeatherForecast(placeUid, dayForecast, weekForecast, timestamp);
            } else {
                FishingDataStore.updateHourlyWeather(placeUid, dayForecast, weekForecast, timestamp);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The activity may have detached while the download ran, for example during rotation,
            // so the callback is skipped when no listener is set.
            if (listener != null) {
                listener.onDataLoaded();
            }
        }
    }
}
