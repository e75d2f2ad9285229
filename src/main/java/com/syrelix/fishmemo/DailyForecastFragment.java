/*
 * Shows the stored daily forecast for the parent WeatherFragment's selected place as a list,
 * switching between a content panel and a no-data panel. onCreateView binds the views and looks up
 * the parent. onActivityCreated registers the fragment as the parent's summaryFragment, sets up
 * the list and calls loadData, and onResume matches the refresh spinner to the parent's state.
 * loadData parses the stored daily JSON through WeatherParser and feeds a single ForecastAdapter,
 * which is created once and refilled on later loads. Pull-to-refresh on either refresh layout
 * calls the parent's refreshForecast.
 */
package com.syrelix.fishmemo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.core.content.res.ResourcesCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrelix.fishmemo.adapter.ForecastAdapter;
import com.syrelix.fishmemo.utils.DebugLog;
import com.syrelix.fishmemo.weather.WeatherData;
import com.syrelix.fishmemo.weather.WeatherParser;

import java.util.ArrayList;

import org.json.JSONException;

public class DailyForecastFragment extends Fragment {

    /**
     * Parent fragment, set in onCreateView. Every later callback reads it, so onCreateView must
     * run before onActivityCreated, onResume or loadData.
     */
    private WeatherFragment container;
    private ForecastAdapter adapter;
    private ArrayList<WeatherData> dailyItems;
    private String dailyData;
    private TextView noDataText;
    public SwipeRefreshLayout swipeRefreshLayout;
    private SwipeRefreshLayout noDataRefreshLayout;
    private RecyclerView recyclerView;
    private View contentLayout;
    private View rootView;
    private WeatherForecastData weatherData;



    public DailyForecastFragment() {
        // The Handler instance is created but not kept.
        new Handler();
    }

    public static DailyForecastFragment newInstance(String param1, String param2) {
        DailyForecastFragment instance = new DailyForecastFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Applies the spinner to the refresh layout of the panel now shown: the content one when
     * contentLayout is visible, otherwise the no-data one. The change is posted to that layout's
     * message queue rather than applied inline.
     */
    public void setRefreshing(final boolean refreshing) {
        if (contentLayout.getVisibility() == View.VISIBLE) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(refreshing);
                }
            });
        } else {
            noDataRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    noDataRefreshLayout.setRefreshing(refreshing);
                }
            });

        }
    }

    /**
     * Rebuilds the list from the stored forecast. With no selected place it shows the select-place
     * text. A forecast that parses to a list shows the content panel, and a parse failure or a
     * null result shows the download error.
     */
    public void loadData() {
        // Cleared first so that a failure on this pass cannot leave the previous list in place.
        dailyItems = null;
        if (container.hasSelectedPlace()) {
            weatherData = FishingDataStore.getWeatherForecast(container.selectedPlaceUid);
            dailyData = null;
            if (weatherData != null) {
                // If no forecast is stored, dailyData stays null, so no earlier text is parsed.
                dailyData = weatherData.dailyWeather;
            }
            try {
                dailyItems = new WeatherParser().parseForecast(dailyData);
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON error is handled like a null result and leads to showDownloadError below.
                dailyItems = null;
            }
            if (dailyItems != null) {
                // The adapter is made once and attached to the RecyclerView. Later loads swap its
                // items and notify it, so the view keeps the same adapter.
                if (adapter == null) {
                    adapter = new ForecastAdapter(container.mainActivity, dailyItems, 1);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.items = dailyItems;
                    adapter.notifyDataSetChanged();
                }
                DebugLog.debug("adapter: " + adapter);
                // The content is made visible here and the no-data panel is hidden.
                contentLayout.setVisibility(View.VISIBLE);
                noDataRefreshLayout.setVisibility(View.GONE);
            } else {
                showDownloadError();
            }
        } else {
            contentLayout.setVisibility(View.GONE);
            noDataRefreshLayout.setVisibility(View.VISIBLE);
            noDataText.setText(getString(R.string.weather_data_not_available)
                + " " + getString(R.string.weather_select_place));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Registers itself with the parent so the parent can reach this fragment. container is
        // already set because onCreateView ran first.
        container.summaryFragment = DailyForecastFragment.this;
        recyclerView.setLayoutManager(new LinearLayoutManager(container.mainActivity));
        recyclerView.addItemDecoration(new DividerItemDecoration(ResourcesCompat.getDrawable(
                getResources(), R.drawable.line_divider, null)));
        // Runs last, after the layout manager is set, because loadData may attach the adapter.
        loadData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_daily_forecast, container, false);
        contentLayout = rootView.findViewById(R.id.content_layout);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // The parameter named container shadows the field, so the listener uses
        // DailyForecastFragment.this.container to reach the parent fragment rather than the
        // ViewGroup.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                DailyForecastFragment.this.container.refreshForecast();
            }
        });
        noDataRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.no_data_layout);
        noDataRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                DailyForecastFragment.this.container.refreshForecast();
            }
        });
        noDataText = (TextView) rootView.findViewById(R.id.no_daily_data);
        // Adds to the layout's text. loadData later replaces it with setText in both no-data
        // cases.
        noDataText.append(" " + getString(R.string.weather_select_place));
        recyclerView = (RecyclerView) rootView.findViewById(R.id.daily_list);
        this.container = (WeatherFragment) getParentFragment();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the spinner while the parent's canFetch returns true and hides it otherwise.
        setRefreshing(container.canFetch());
    }

    /**
     * Hides the list and shows the no-data panel with the download failure message. The adapter
     * keeps its items.
     */
    public void showDownloadError() {
        contentLayout.setVisibility(View.GONE);
        noDataRefreshLayout.setVisibility(View.VISIBLE);
        noDataText.setText(getString(R.string.unable_to_download_weather));
    }
}
