/*
 * Draws a line chart of the stored forecast for the parent WeatherFragment's selected place, for a
 * chosen series (daily or hourly) and a chosen measure (pressure, precipitation, wind speed or
 * temperature). The choice is held in two ints, dataType and dataItem: the buttons set them,
 * onSaveInstanceState stores them and onCreateView restores them. updateView reloads through
 * loadData, which parses both JSON strings and builds up to ten x-axis labels per series.
 * updateChart then turns the chosen list into one or two LineDataSets for the chart.
 * Pull-to-refresh calls the parent's refreshForecast.
 */
package com.syrelix.fishmemo;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DebugLog;
import com.syrelix.fishmemo.weather.WeatherData;
import com.syrelix.fishmemo.weather.WeatherParser;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.json.JSONException;

public class GraphFragment extends Fragment {
    private WeatherFragment container;
    /**
     * Number of daily points drawn, which is the parsed size capped at ten. It indexes both
     * dailyItems and dailyLabels.
     */
    private int dailyCount;
    private ArrayList<String> dailyLabels;
    private ArrayList<String> hourlyLabels;
    /**
     * Legend texts indexed by dataItem. Index 4 holds the minimum temperature label, which is read
     * only as dataItem + 1 for the second daily temperature line.
     */
    private ArrayList<String> legendLabels;
    private com.github.mikephil.charting.data.LineData lineData;
    private com.github.mikephil.charting.data.LineDataSet dataSet;
    private int hourlyCount;
    private String dailyData;
    private String hourlyData;
    private LineChart chart;
    /**
     * Set by updateView. It is true when either series parsed.
     */
    private boolean hasData;
    private TextView noDataText;
    public SwipeRefreshLayout swipeRefreshLayout;
    private WeatherForecastData weatherData;
    private View rootView;
    private ViewGroup contentContainer;
    private TextView dailyTypeButton;
    private TextView hourlyTypeButton;
    private TextView[] typeButtons;
    private TextView[] itemButtons;
    private TextView pressureButton;
    private TextView precipitationButton;
    private TextView windButton;
    private TextView temperatureButton;
    /**
     * The Bundle passed to onCreateView, kept so that updateView can tell a restored view from a
     * fresh one.
     */
    private Bundle savedState;
    private View noDataLayout;
    /**
     * 0 selects the daily series. updateChart treats every other value as hourly.
     */
    private int dataType = 0;
    /**
     * 0 is pressure, 1 precipitation, 2 wind speed and 3 temperature, matching both the button
     * order in itemButtons and the legendLabels order.
     */
    private int dataItem = 0;
    private ArrayList<WeatherData> dailyItems;
    private ArrayList<WeatherData> hourlyItems;


    public GraphFragment() {
        // Required empty public constructor
    }

    public static GraphFragment newInstance() {
        GraphFragment instance = new GraphFragment();
        Bundle args = new Bundle();
        instance.setArguments(args);
        return instance;
    }

    /**
     * Rebuilds the chart for the current dataType and dataItem. Each point is an Entry whose y is
     * the measure and whose x is the item's index, so point i lines up with label i. Only the
     * first count items are read, which keeps the number of points equal to the number of labels.
     */
    private void updateChart() {
        // The buttons are highlighted first, so they follow the selection even when there is no
        // data to draw.
        AppUtils.applyTextColors(typeButtons, selectedTypeButton());
        AppUtils.applyTextColors(itemButtons, selectedItemButton());
        ArrayList<Entry> yOne = new ArrayList<Entry>();
        lineData = new com.github.mikephil.charting.data.LineData();
        ArrayList<WeatherData> items;
        int count;
        ArrayList<String> labels;
        if (dataType == 0) {
            items = dailyItems;
            count = dailyCount;
            labels = dailyLabels;
        } else {
            items = hourlyItems;
            count = hourlyCount;
            labels = hourlyLabels;
        }
        // A local flag that shadows the hasData field. It only tells whether the chosen series
        // parsed.
        boolean hasData = items != null;
        if (hasData) {
            ArrayList<Entry> yTwo;
            switch (dataItem) {
                case 0:
                    for (int i = 0; i < count; i++) {
                        // Pressure, wind and temperature are rounded to whole numbers before
                        // plotting, so 1013.6 becomes 1014. Precipitation is not rounded.
                        yOne.add(new Entry(Math.round(items.get(i).atmosphere.getPressure()), i));
                    }
                    yTwo = null;
                    break;
                case 1:
                    for (int i = 0; i < count; i++) {
                        // Rain and snow amounts are added into one precipitation value per item,
                        // so 0.4 rain and 1.1 snow plot as 1.5.
                        yOne.add(new Entry(items.get(i).rain.getAmount() + items.get(i).snow.getAmount(), i));
                    }
                    yTwo = null;
                    break;
                case 2:
                    for (int i = 0; i < count; i++) {
                        yOne.add(new Entry(Math.round(items.get(i).wind.getSpeed()), i));
                    }
                    yTwo = null;
                    break;
                case 3:
                    // Daily temperature draws two lines, with the maximum in yOne and the minimum
                    // in yTwo. Hourly temperature draws a single line of the current temperature.
                    if (dataType == 0) {
                        yTwo = new ArrayList<>();
                        for (int i = 0; i < count; i++) {
                            yOne.add(new Entry(Math.round(items.get(i).temperature.getMax()), i));
                            yTwo.add(new Entry(Math.round(items.get(i).temperature.getMin()), i));
                        }
                    } else {
                        for (int i = 0; i < count; i++) {
                            yOne.add(new Entry(Math.round(items.get(i).temperature.getTemp()), i));
                        }
                        yTwo = null;
                    }
                    break;
                default:
                    // Any other dataItem leaves yOne empty, so an empty data set is built below.
                    yTwo = null;
                    break;
            }

            // dataItem picks the legend text for the first line. The second line takes the next
            // entry, which for daily temperature is the minimum temperature label at index 4.
            dataSet = new com.github.mikephil.charting.data.LineDataSet(yOne, legendLabels.get(dataItem));
            lineData = new com.github.mikephil.charting.data.LineData(labels, dataSet);
            if (yTwo != null) {
                com.github.mikephil.charting.data.LineDataSet dataSet2 =
                        new com.github.mikephil.charting.data.LineDataSet(yTwo, legendLabels.get(dataItem + 1));
                lineData.addDataSet(dataSet2);
                // The second line is styled before the first because styleSecondLine reads the y
                // minimum of the finished LineData and also sets the fill formatter of data set 0.
                // styleFirstLine does not touch that formatter, so it stays in place.
                styleSecondLine(lineData, dataSet2);
                DebugLog.debug("secondLineSetup");
            }
            styleFirstLine(lineData, dataSet);
            // The chart is given the data and redrawn only when labels exist, with a 400 ms x
            // animation and an 800 ms y animation.
            if (labels != null) {
                chart.animateXY(400, 800);
                chart.setData(lineData);
                chart.invalidate();
            }
        } else {
            // With no parsed items the chart is emptied instead of keeping the previous lines.
            if (chart != null) {
                chart.setData(null);
                chart.clear();
            }
        }
    }

    /**
     * Maps dataItem to its button for highlighting. Any other value highlights pressure.
     */
    private TextView selectedItemButton() {
        switch (dataItem) {
            case 0:
                return pressureButton;
            case 1:
                return precipitationButton;
            case 2:
                return windButton;
            case 3:
                return temperatureButton;
            default:
                return pressureButton;
        }
    }

    /**
     * Maps dataType to its button. Any other value highlights the daily button.
     */
    private TextView selectedTypeButton() {
        switch (dataType) {
            case 0:
                return dailyTypeButton;
            case 1:
                return hourlyTypeButton;
            default:
                return dailyTypeButton;
        }
    }

    /**
     * Each button writes its index into dataType or dataItem and redraws at once from the lists
     * already loaded, without reading the store again.
     */
    private void setupClickListeners() {
        dailyTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataType = 0;
                updateChart();
            }
        });

        hourlyTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataType = 1;
                updateChart();
            }
        });

        pressureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataItem = 0;
                updateChart();
            }
        });

        precipitationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataItem = 1;
                updateChart();
            }
        });

        windButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataItem = 2;
                updateChart();
            }
        });

        temperatureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataItem = 3;
                updateChart();
            }
        });

    }

    /**
     * Reparses the stored forecast into dailyItems and hourlyItems and rebuilds their labels and
     * counts. It reads selectedPlaceUid without checking hasSelectedPlace, so callers check first,
     * as updateView does.
     */
    private void loadData() {
        dailyItems = null;
        hourlyItems = null;
        // Clearing the chart first means a failed parse leaves an empty chart rather than old
        // lines.
        if (chart != null) {
            chart.setData(null);
            chart.clear();
        }
        weatherData = FishingDataStore.getWeatherForecast(container.selectedPlaceUid);
        if (weatherData != null) {
            dailyData = weatherData.dailyWeather;
            hourlyData = weatherData.hourlyWeather;
            DebugLog.debug("dataDaily: " + dailyData);
            DebugLog.debug("dataHourly: " + hourlyData);
            // Counts are reset before parsing, so a parse failure leaves zero points.
            dailyCount = 0;
            hourlyCount = 0;
            // Both parses share one try block. If the daily parse throws, the hourly parse never
            // runs and hourlyItems stays null.
            try {
                dailyItems = new WeatherParser().parseForecast(dailyData);
                hourlyItems = new WeatherParser().parseDailyForecast(hourlyData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dailyLabels = new ArrayList<>();
            hourlyLabels = new ArrayList<>();
            if (dailyItems != null) {
                // At most ten points are shown: 16 items give 10 points and 7 items give 7.
                dailyCount = dailyItems.size() > 10 ? 10 : dailyItems.size();
                for (int i = 0; i < dailyCount; i++) {
                    String timestamp = dailyItems.get(i).getTimestamp();
                    // Timestamps are seconds held as strings and are multiplied by 1000 to give
                    // the milliseconds DateTime expects, so "1500" becomes 1500000 ms. A
                    // non-numeric string makes Long.valueOf throw NumberFormatException here.
                    DateTime weatherDate = new DateTime(Long.valueOf(timestamp) * 1000);
                    // Daily labels are a short month name followed by a two-digit day.
                    dailyLabels.add(weatherDate.toString("MMM dd"));
                }
            }
            if (hourlyItems != null) {
                hourlyCount = hourlyItems.size() > 10 ? 10 : hourlyItems.size();
                for (int i = 0; i < hourlyCount; i++) {
                    String timestamp = hourlyItems.get(i).getTimestamp();
                    DateTime weatherDate = new DateTime(Long.valueOf(timestamp) * 1000);
                    hourlyLabels.add(weatherDate.toString(AppUtils.hourPatternShort()));
                }
            }
        }
    }

    /**
     * Styles the main line as a smoothed curve with a filled area in the primary color at alpha 50
     * out of 255 and no point circles. Values print with at most one decimal, so 3.0 shows as "3"
     * and 1.46 as "1.5". The value text size is set on the whole LineData, so it also applies to a
     * second line.
     */
    public void styleFirstLine(com.github.mikephil.charting.data.LineData lineData,
                               com.github.mikephil.charting.data.LineDataSet dataSet) {
        lineData.setValueTextSize(10f);
        dataSet.setDrawCubic(true);
        dataSet.setCircleSize(4f);
        dataSet.setDrawFilled(true);
        dataSet.setFillColor(getResources().getColor(R.color.primary));
        dataSet.setFillAlpha(50);
        dataSet.setValueTextColor(getResources().getColor(R.color.primary_text));
        dataSet.setColor(getResources().getColor(R.color.primary));
        dataSet.setValueFormatter(new com.github.mikephil.charting.formatter.ValueFormatter() {
            @Override
            public String getFormattedValue(float v, Entry entry, int i, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
                // A new DecimalFormat is built on each call, which means one per drawn value.
                return new DecimalFormat("#0.#").format(v);
            }
        });
        dataSet.setDrawCircles(false);
    }

    /**
     * Styles the second line, the daily minimum temperature, on the left axis with an opaque white
     * fill and the RoyalBlue line color.
     */
    public void styleSecondLine(com.github.mikephil.charting.data.LineData lineData,
                                com.github.mikephil.charting.data.LineDataSet dataSet) {
        dataSet.setAxisDependency(com.github.mikephil.charting.components.YAxis.AxisDependency.LEFT);
        lineData.setValueTextSize(10f);
        dataSet.setDrawCubic(true);
        dataSet.setCircleSize(4f);
        dataSet.setDrawFilled(true);
        dataSet.setFillColor(getResources().getColor(R.color.white));
        dataSet.setFillAlpha(255);
        // Read after both data sets were added, so this is the lowest y over both lines. It is
        // captured as a final value at styling time, and both fills run down to it.
        final float fillLevel = lineData.getYMin();
        // Gives the first line the same fill level, so both fills share one baseline.
        lineData.getDataSetByIndex(0).setFillFormatter(new com.github.mikephil.charting.formatter.FillFormatter() {
            @Override
            public float getFillLinePosition(com.github.mikephil.charting.data.LineDataSet dataSet, com.github.mikephil.charting.interfaces.LineDataProvider dataProvider) {
                return fillLevel;
            }
        });
        dataSet.setFillFormatter(new com.github.mikephil.charting.formatter.FillFormatter() {
            @Override
            public float getFillLinePosition(com.github.mikephil.charting.data.LineDataSet dataSet, com.github.mikephil.charting.interfaces.LineDataProvider dataProvider) {
                return fillLevel;
            }
        });
        dataSet.setColor(getResources().getColor(R.color.RoyalBlue));
        dataSet.setValueTextColor(getResources().getColor(R.color.primary_text));
        dataSet.setValueFormatter(new com.github.mikephil.charting.formatter.ValueFormatter() {
            @Override
            public String getFormattedValue(float v, Entry entry, int i, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
                return new DecimalFormat("#0.#").format(v);
            }
        });
        dataSet.setDrawCircles(false);
    }

    /**
     * Entry point for refreshes. With a stored forecast that parses it reloads and redraws;
     * otherwise it shows the download error; with no place selected it shows the select-place
     * message.
     */
    public void updateView() {
        if (container.hasSelectedPlace()) {
            // The forecast is reloaded only when one is stored. Otherwise hasData is false and the
            // error panel is shown.
            if (FishingDataStore.getWeatherForecast(container.selectedPlaceUid) != null) {
                loadData();
                // Either series is enough to show the chart. A series that is missing only clears
                // the chart when it is the selected one.
                hasData = dailyItems != null || hourlyItems != null;
            } else {
                hasData = false;
            }
            if (hasData) {
                // When the view was rebuilt from saved state, the parent's forecastPending flag is
                // cleared before drawing.
                if (savedState != null) {
                    container.forecastPending = false;
                }
                noDataLayout.setVisibility(View.GONE);
                contentContainer.setVisibility(View.VISIBLE);
                // Drawn after the content panel is made visible.
                updateChart();
            } else {
                showDownloadError();
            }
        } else {
            contentContainer.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            noDataText.setText(getString(R.string.weather_data_not_available)
                + " " + getString(R.string.weather_select_place));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Registers itself with the parent, then draws. container was set in onCreateView, which
        // runs first.
        container.contentFragment = GraphFragment.this;
        updateView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        DebugLog.debug("I am attached");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_graph, container, false);
        contentContainer = (ViewGroup) rootView.findViewById(R.id.content_container);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                GraphFragment.this.container.refreshForecast();
            }
        });
        noDataLayout = rootView.findViewById(R.id.no_data_layout);
        noDataText = (TextView) rootView.findViewById(R.id.no_graph_data);
        noDataText.append(" " + getString(R.string.weather_select_place));
        chart = (LineChart) rootView.findViewById(R.id.gChart);
        dailyTypeButton = (TextView) rootView.findViewById(R.id.type_daily);
        hourlyTypeButton = (TextView) rootView.findViewById(R.id.type_hourly);
        typeButtons = new TextView[]{dailyTypeButton, hourlyTypeButton};
        pressureButton = (TextView) rootView.findViewById(R.id.bar_pressure);
        precipitationButton = (TextView) rootView.findViewById(R.id.bar_precipitation);
        windButton = (TextView) rootView.findViewById(R.id.bar_wind_speed);
        temperatureButton = (TextView) rootView.findViewById(R.id.bar_temperature);
        itemButtons = new TextView[]{pressureButton, precipitationButton, windButton, temperatureButton};
        // The saved selection is restored before the listeners and chart are set up, so the first
        // updateChart draws the series chosen before recreation.
        if (savedInstanceState != null) {
            dataType = savedInstanceState.getInt("dataType");
            dataItem = savedInstanceState.getInt("dataItem");
        }
        setupClickListeners();
        setupChart();
        // Built in dataItem order. The unit texts are read only once, when the view is created.
        legendLabels = new ArrayList<>();
        legendLabels.add(getResources().getString(R.string.pressure) + ",  hpa");
        legendLabels.add(getResources().getString(R.string.precipitation) + ",  mm/h");
        legendLabels.add(getResources().getString(R.string.wind_speed) + ", " + WeatherData.getSpeedUnit());
        legendLabels.add(getResources().getString(R.string.temperature_max) + ", " + WeatherData.getTempUnit());
        legendLabels.add(getResources().getString(R.string.temperature_min) + ", " + WeatherData.getTempUnit());
        // Set after all views are bound. The refresh listener reads GraphFragment.this.container
        // only when the user pulls, and the parameter named container is the ViewGroup, not this
        // field.
        this.container = (WeatherFragment) getParentFragment();
        DebugLog.debug("parentFragment: " + this.container);
        savedState = savedInstanceState;
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DebugLog.debug("I was detached");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted to the layout's queue. The spinner shows while the parent's canFetch returns
        // true.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(container.canFetch());
            }
        });
    }

    @Override
    public  void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("dataType", dataType);
        outState.putInt("dataItem", dataItem);
    }

    /**
     * Sets fixed chart options: touch and clicks are off, there is no description and the
     * background is light. Only the left y axis is used, with its line, grid and labels hidden.
     * The x labels sit at the bottom with gridlines and the axis line off.
     */
    public void setupChart() {
        chart.setNoDataText("No data to display");
        chart.setClickable(false);
        chart.setTouchEnabled(false);
        chart.setDescription("");
        chart.setGridBackgroundColor(getResources().getColor(android.R.color.background_light));
        chart.setBackgroundColor(getResources().getColor(android.R.color.background_light));
        com.github.mikephil.charting.components.YAxis leftAxis = chart.getAxisLeft();
        chart.getAxisRight().setEnabled(false);

        // Because zero is not forced into the axis, a series such as pressure around 1010 can use
        // the chart's full height instead of a range starting at 0.
        leftAxis.setStartAtZero(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawLabels(false);
        leftAxis.setValueFormatter(new com.github.mikephil.charting.formatter.YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, com.github.mikephil.charting.components.YAxis axis) {
                // Y values format as whole numbers, so 1012.7 becomes "1013".
                return new DecimalFormat("#0").format(v);
            }
        });
        com.github.mikephil.charting.components.XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        // Keeps the first and last x labels inside the chart's edges.
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setSpaceBetweenLabels(1);
    }

    /**
     * Hides the chart panel and shows the no-data panel with the download failure text. The
     * chart's data is not cleared here.
     */
    public void showDownloadError() {
        contentContainer.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        noDataText.setText(getString(R.string.unable_to_download_weather));
    }
}
