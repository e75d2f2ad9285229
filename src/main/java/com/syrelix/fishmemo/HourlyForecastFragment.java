/*
 * Shows the stored hourly forecast for the parent WeatherFragment's selected place as a list,
 * switching between a content panel and a no-data panel. onCreateView binds the views and finds
 * the parent. onActivityCreated registers the fragment as the parent's detailsFragment, sets up
 * the list and calls loadData, and onResume matches the spinner to the parent's canFetch. loadData
 * parses the stored hourly JSON with WeatherParser.parseDailyForecast into one ForecastAdapter,
 * which is created once and refilled later. Pull-to-refresh on either refresh layout calls the
 * parent's refreshForecast.
 */
package com.syrelix.fishmemo;

import android.content.Context;
import android.os.Bundle;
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

public class HourlyForecastFragment extends Fragment{

    /**
     * Parent fragment from getParentFragment, set in onCreateView. Every later callback reads it.
     */
    private WeatherFragment container;
    public SwipeRefreshLayout swipeRefreshLayout;

    private ForecastAdapter adapter;
    private ArrayList<WeatherData> hourlyItems;
    private String hourlyData;
    private TextView noDataText;
    private RecyclerView recyclerView;
    private ViewGroup contentContainer;
    private SwipeRefreshLayout noDataRefreshLayout;
    private View rootView;
    private WeatherForecastData weatherData;



    public HourlyForecastFragment() {

    }

    /**
     * Stores tabNumber in the arguments Bundle.
     */
    public static HourlyForecastFragment newInstance(int tabNumber) {
        HourlyForecastFragment instance = new HourlyForecastFragment();
        Bundle args = new Bundle();
        args.putInt("tabNumber", tabNumber);
        instance.setArguments(args);
        return instance;
    }

    /**
     * The spinner goes to the refresh layout of the panel now shown: the content one when
     * contentContainer is visible, otherwise the no-data one. The change is posted rather than
     * applied inline.
     */
    public void setRefreshing(final boolean refreshing) {
        if (contentContainer.getVisibility() == View.VISIBLE) {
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
     * Reloads the list from the store. With no selected place it shows the select-place text. With
     * no stored forecast, or with JSON that fails to parse, hourlyItems stays null and the
     * download error is shown.
     */
    public void loadData() {
        hourlyItems = null;
        if (container.hasSelectedPlace()) {
            weatherData = FishingDataStore.getWeatherForecast(container.selectedPlaceUid);
            // Parsing is skipped when nothing is stored. hourlyData then keeps its earlier value
            // but is not used on this pass.
            if (weatherData != null) {
                hourlyData = weatherData.hourlyWeather;
                DebugLog.debug(hourlyData);
                try {
                    hourlyItems = new WeatherParser().parseDailyForecast(hourlyData);
                } catch (JSONException e) {
                    e.printStackTrace();
                    hourlyItems = null;
                }
            }
            if (hourlyItems != null) {
                // There is one adapter for the fragment's life. It is attached on the first
                // successful load, then refilled and notified on later loads.
                if (adapter == null) {
                    adapter = new ForecastAdapter(container.mainActivity, hourlyItems, 0);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.items = hourlyItems;
                    adapter.notifyDataSetChanged();
                }
                DebugLog.debug("adapter: " + adapter);
                // The content is made visible and the no-data panel is hidden.
                contentContainer.setVisibility(View.VISIBLE);
                noDataRefreshLayout.setVisibility(View.GONE);
            } else {
                showDownloadError();
            }
        } else {
            contentContainer.setVisibility(View.GONE);
            noDataRefreshLayout.setVisibility(View.VISIBLE);
            noDataText.setText(getString(R.string.weather_data_not_available)
                + " " + getString(R.string.weather_select_place));
        }
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers itself with the parent. container is already set by onCreateView.
        container.detailsFragment = HourlyForecastFragment.this;
        recyclerView.setLayoutManager(new LinearLayoutManager(container.mainActivity));
        recyclerView.addItemDecoration(new DividerItemDecoration(ResourcesCompat.getDrawable(
                getResources(), R.drawable.line_divider, null)));
        // Runs last, after the layout manager and divider are set, because loadData may attach the
        // adapter.
        loadData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_hourly_forecast, container, false);
        contentContainer = (ViewGroup) rootView.findViewById(R.id.content_container);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // The listener reaches the parent through HourlyForecastFragment.this.container because
        // the parameter named container is the ViewGroup.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                HourlyForecastFragment.this.container.refreshForecast();
            }
        });
        noDataRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.no_data_layout);
        noDataRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                HourlyForecastFragment.this.container.refreshForecast();
            }
        });
        noDataText = (TextView) rootView.findViewById(R.id.no_hourly_data);
        // Adds to the layout's text. loadData replaces it with setText in the no-data cases.
        noDataText.append(" " + getString(R.string.weather_select_place));
        recyclerView = (RecyclerView) rootView.findViewById(R.id.hourly_list);
        this.container = (WeatherFragment) getParentFragment();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        setRefreshing(container.canFetch());
    }
    /**
     * Hides the list and shows the no-data panel with the download failure message.
     */
    public void showDownloadError() {
        contentContainer.setVisibility(View.GONE);
        noDataRefreshLayout.setVisibility(View.VISIBLE);
        noDataText.setText(getString(R.string.unable_to_download_weather));
    }
}
