/*
 * Shows the weather recorded for one fishing log. It shows a snapshot parsed from the log itself.
 * When the log holds two or more stored snapshots, it also draws a chart of one chosen measure
 * over time, with bars for catches at each snapshot's hour. loadWeather reads the stored list and
 * hands it to WeatherLoadTask to parse off the main thread. That task's onPostExecute fills
 * weatherSnapshots and dateTimes, which share indices with currentIndex and the chart's x index.
 * The step buttons, chart taps and measure views move currentIndex or graphSelection and redraw
 * from those lists, while broadcasts trigger reloads or message updates for an ongoing log.
 */
package com.syrelix.fishmemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.syrelix.fishmemo.weather.MoonPhase;
import com.syrelix.fishmemo.weather.WeatherData;
import com.syrelix.fishmemo.weather.WeatherParser;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DebugLog;
import com.syrelix.fishmemo.utils.DifferenceFormatter;
import com.syrelix.fishmemo.utils.NetworkTypeUtils;
import com.github.pwittchen.weathericonview.WeatherIconView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONException;

/**
 * Requires a LogActivity host. View fields below are filled by bindViews, and the snapshot lists
 * are replaced by each WeatherLoadTask run.
 */
public class LogWeatherFragment extends Fragment {

    private CombinedChart chart;
    private com.github.mikephil.charting.components.YAxis leftAxis;
    private com.github.mikephil.charting.components.YAxis rightAxis;
    private ImageView previousButton;
    private ImageView nextButton;
    private ViewGroup chartLayout;
    private WeatherLoadTask weatherTask;
    private ArrayList<String> graphOptions;
    private TextView sunriseView;
    private TextView sunsetView;
    private TextView moonPhaseView;
    private LogActivity activity;
    private View rootView;
    private ImageView windDirectionView;
    private TextView tempView;
    private TextView windView;
    private TextView precipitationView;
    private TextView humidityView;
    private TextView pressureView;
    private TextView descriptionView;
    private TextView minMaxTempView;
    private TextView updateTimeView;
    private WeatherIconView weatherIconView;
    /**
     * Parsed snapshots in stored order. Only WeatherLoadTask sets this, so it stays null until the
     * first run finishes; it is index-aligned with dateTimes and dateLabels.
     */
    private ArrayList<WeatherData> weatherSnapshots;
    /**
     * Raw stored entries for the log, reread on each loadWeather; WeatherLoadTask copies the
     * reference before parsing.
     */
    private List<FishingLogWeather> weatherList;
    /**
     * Size of weatherList as of the last startWeatherTask with a non-empty list; the task parses
     * that many entries.
     */
    private int weatherCount=0;
    /**
     * Chart x-axis labels, one time string per snapshot, built by setWeatherData.
     */
    private ArrayList<String> dateLabels;
    /**
     * Registered only while the log is ongoing. It rewrites the message text but does not change
     * which layout is visible.
     */
    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (activity.isOngoing) {
                int t = NetworkTypeUtils.getNetworkCode(context);
                // 0 means there is no connection
                if(t== 0) {
                    // With no connection the text changes only when a place is set, so a no-place
                    // message from showUnavailableMessage is kept.
                    if(activity.placeUid!=null) {
                        dataNotAvailableView.setText(getString(R.string.weather_data_currently_not_available));
                        dataNotAvailableView.append(" " + getString(R.string.check_internet_connection));
                    }
                }
                else{
                    dataNotAvailableView.setText(getString(R.string.weather_data_currently_not_available));
                    dataNotAvailableView.append(" " + getString(R.string.downloading));
                }
            }
        }
    };
    private TextView dataNotAvailableView;
    /**
     * Set in onStop and not reset anywhere here, so every onResume after the first stop reloads
     * while the log is ongoing.
     */
    private boolean wasStopped=false;
    /**
     * Index of the shown snapshot in weatherSnapshots and dateTimes, and the chart x index that
     * gets highlighted.
     */
    private int currentIndex=0;
    /**
     * Snapshot parsed from the log's own weather field in loadWeather; null when parsing failed.
     */
    private WeatherData weatherSnapshot;
    /**
     * True while the no-data message is up. showNoData sets it and showContent clears it, so the
     * content layout is revealed once after each no-data state.
     */
    private boolean contentPending=true;
    /**
     * Measure views whose text colours are reapplied around the selected one on each redraw.
     */
    private TextView[] graphViews;
    /**
     * Selected chart measure from 0 to 4, indexing graphOptions; it is saved across recreation.
     */
    private int graphSelection=0;
    private List<String> dateTimes;
    /**
     * Guards against double registration and double removal, since Context.unregisterReceiver
     * throws for a receiver that is not registered.
     */
    private boolean receiversRegistered=false;
    /**
     * Angle the wind arrow was last rotated to, used as the start of the next rotation.
     */
    private float windAngle=0;
    /**
     * Set by newInstance to the most recently created fragment.
     */
    private static LogWeatherFragment sInstance;
    private View contentLayout;
    /**
     * Steps back one snapshot. Stepping below zero, or calling before snapshots load, throws
     * inside the try, and the catch resets currentIndex to 0 and disables previous. Example: at
     * index 1 it moves to 0, shows that snapshot and disables previous.
     */
    private void showPreviousWeather() {
        currentIndex--;
        try {
            setNextEnabled(true);
            showWeather(weatherSnapshots.get(currentIndex));
            setUpdateTime(dateTimes.get(currentIndex));
            if(currentIndex==0)setPreviousEnabled(false);
        }catch(Exception e){currentIndex=0;setPreviousEnabled(false);}
        // Highlights the same x index so the chart marker follows the buttons.
        chart.highlightValue(currentIndex,0);
    }

    private void enableLegend() {
        chart.getLegend().setEnabled(true);
    }

    /**
     * Plots catch bars against the right axis, so their scale stays apart from the weather line on
     * the left.
     */
    private void styleBarDataSet(com.github.mikephil.charting.data.BarData barData, com.github.mikephil.charting.data.BarDataSet barDataSet) {
        barDataSet.setAxisDependency(com.github.mikephil.charting.components.YAxis.AxisDependency.RIGHT);
        barDataSet.setDrawValues(true);
        barDataSet.setValueTextSize(10f);
        barDataSet.setBarSpacePercent(50f);
        barDataSet.setValueTextColor(getResources().getColor(R.color.primary_text));
        barDataSet.setColor(getResources().getColor(R.color.RoyalBlue));
        // Labels bars with whole numbers and hides zero labels: a count of 0 shows nothing, a
        // count of 3 shows 3.
        barDataSet.setValueFormatter(new com.github.mikephil.charting.formatter.ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int i, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
                if(value==0)return "";
                return new DecimalFormat("#0").format(value);
            }
        });
    }

    /**
     * Pads each axis by 3 units around its data so the line and the tallest bar stay clear of the
     * edges. Example: pressure from 1008 to 1015 gives a left axis of 1005 to 1018, and a catch
     * maximum of 2 gives a right-axis top of 5. The resets come first so limits from the previous
     * measure do not carry over.
     */
    private void alignAxes(final com.github.mikephil.charting.data.LineData lineData, final com.github.mikephil.charting.data.BarData barData) {
        rightAxis.resetAxisMaxValue();
        rightAxis.setAxisMaxValue(barData.getYMax()+3);
        leftAxis.resetAxisMinValue();
        leftAxis.resetAxisMaxValue();
        leftAxis.setAxisMinValue(lineData.getYMin()-3);
        leftAxis.setAxisMaxValue(lineData.getYMax()+3);
    }

    /**
     * Fills the text, icon and arrow views from one snapshot. Callers set currentIndex first,
     * because the difference texts compare against the snapshot just before currentIndex.
     */
    private void showWeather(final WeatherData data) {
        // The sun times are treated as seconds and multiplied into the milliseconds DateTime
        // expects; the first value goes to sunset and the second to sunrise.
        DateTime sunset= new DateTime(data.location.getFirstValue()*1000L);
        DateTime sunrise=new DateTime(data.location.getSecondValue()*1000L);
        sunsetView.setText(sunset.toString(AppUtils.timePattern()));
        sunriseView.setText(sunrise.toString(AppUtils.timePattern()));
        MoonPhase moonPhase=new MoonPhase();
        // The moon phase is taken from the log's start date, not from the snapshot, so it is the
        // same for every snapshot of a log; phase[0] selects both the name and the icon.
        DateTime logStart=new DateTime(FishingDataStore.getLogStartTime(activity.getLogUid()));
        int[] phase=moonPhase.calcMoonPhase(logStart.getYear(), logStart.getMonthOfYear(), logStart.getDayOfMonth());
        moonPhaseView.setText(moonPhase.getPhaseName(phase[0]));
        moonPhaseView.setCompoundDrawablesWithIntrinsicBounds(AppUtils.findDrawableId(AppUtils.moonIconName(phase[0])), 0, 0, 0);

        windView.setText(" " + Math.round(data.wind.getSpeed()) + WeatherData.getSpeedUnit());
        // Precipitation is rain plus snow with at most one decimal: 0.5 plus 1.0 shows as 1.5, and
        // nothing at all shows as 0.
        precipitationView.setText(" " + new DecimalFormat("#0.#").format(data.rain.getAmount() + data.snow.getAmount()) + " mm/h");
        humidityView.setText(" " + data.atmosphere.getHumidity() + " %");
        pressureView.setText(" " + Math.round(data.atmosphere.getPressure()) + " hpa");
        descriptionView.setText(data.condition.getDescription());
        // Min and max are rounded and shown without a unit, for example 12/18.
        minMaxTempView.setText(Math.round(data.temperature.getMin()) + "/" + Math.round(data.temperature.getMax()));
        tempView.setText(Math.round(data.temperature.getTemp()) + WeatherData.getTempUnit());
        // The icon code gets a wi_ prefix and is looked up as a string resource, whose text is
        // what the icon view receives.
        weatherIconView.setIconResource(getString(AppUtils.findStringId("wi_" + data.condition.getIcon())));
        // Difference texts are appended only when a series exists and an earlier snapshot exists.
        // They run after the plain texts are set, so they extend those texts rather than replace
        // them.
        if (weatherSnapshots != null && weatherSnapshots.size() > 1 && currentIndex > 0) {
            showWeatherChange(weatherSnapshots.get(currentIndex - 1), data);
        }
        // The new arrow angle ends up equal to the snapshot's wind direction. The rotation runs
        // from the previous angle to it, so going from 90 to 270 degrees turns the arrow 180
        // degrees clockwise.
        float direction = windAngle;
        windAngle += data.wind.getDirection() - direction;
        final RotateAnimation rotateAnim = new RotateAnimation(direction, windAngle,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnim.setDuration(200);
        rotateAnim.setRepeatCount(0);
        // Fill-after keeps the arrow at its final angle once the 200 ms animation ends.
        rotateAnim.setFillAfter(true);
        windDirectionView.startAnimation(rotateAnim);
    }

    /**
     * Appends a difference text, built by DifferenceFormatter from the earlier and the shown
     * snapshot, to each of five measure views.
     */
    private void showWeatherChange(final WeatherData previous, final WeatherData data) {
        DifferenceFormatter diff = new DifferenceFormatter(getContext(), previous, data);
        windView.append(diff.getSixthDelta());
        precipitationView.append(diff.getSumDelta());
        humidityView.append(diff.getRoundedDelta());
        pressureView.append(diff.getCountDelta());
        tempView.append(diff.getFirstDelta());
    }

    /**
     * Builds one x-axis label per snapshot from the matching dateTimes entry, so dateTimes must be
     * at least as long as the snapshot list, then redraws. The parameters shadow the fields of the
     * same names; refreshChart reads the fields.
     */
    private void setWeatherData(List<WeatherData> weatherSnapshots, List<String> dateTimes) {
        dateLabels = new ArrayList<>();
        int c=weatherSnapshots.size();
        for (int i = 0; i < c; i++) {
            DateTime t=new DateTime(dateTimes.get(i));
            // Adding at index i keeps label i on chart x index i.
            dateLabels.add(i,t.toString(AppUtils.timePattern()));
        }

        chart.setDescription("");
        refreshChart();
    }

    private void setUpdateTime(String dateTime) {
        updateTimeView.setText(AppUtils.formatDateTime(dateTime));
    }

    /**
     * Swaps the icon along with the enabled state so the button looks greyed out when it cannot be
     * used.
     */
    private void setNextEnabled(boolean flag) {
        nextButton.setEnabled(flag);
        if (flag)
            nextButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_next_grey600_24dp));
        else
            nextButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_next_disabled_grey_24dp));
    }

    private void setPreviousEnabled(boolean flag) {
        previousButton.setEnabled(flag);
        if (flag)
            previousButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_previous_grey600_24dp));
        else
            previousButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_previous_disabled_grey_24dp));
    }

    /**
     * Records the new fragment in the static sInstance before returning it.
     */
    public static LogWeatherFragment newInstance() {
        sInstance = new LogWeatherFragment();
        return sInstance;
    }

    /**
     * Rebuilds the combined chart for graphSelection: one line of the chosen measure on the left
     * axis, and one bar per snapshot counting catches in that snapshot's hour on the right. The
     * chosen view's colour is applied first, even when nothing is drawn.
     */
    private void refreshChart() {
        AppUtils.applyTextColors(graphViews, selectedGraphView());
        // A chart needs at least two points; with no list or a single snapshot it returns without
        // touching the chart.
        if (weatherSnapshots == null || weatherSnapshots.size() < 2)
            return;
        ArrayList<Entry> values = new ArrayList<Entry>();
        ArrayList<BarEntry> catches = new ArrayList<BarEntry>();
        int c = weatherSnapshots.size();

        for (int idx = 0; idx < c; idx++) {
            // Each case reads one measure in the same order as graphOptions; precipitation sums
            // rain and snow as in showWeather.
            switch (graphSelection) {
                case 0:
                    values.add(new Entry(weatherSnapshots.get(idx).atmosphere.getPressure(), idx));
                    break;
                case 1:
                    values.add(new Entry(weatherSnapshots.get(idx).atmosphere.getHumidity(), idx));
                    break;
                case 2:
                    values.add(new Entry((weatherSnapshots.get(idx).rain.getAmount() + weatherSnapshots.get(idx).snow.getAmount()), idx));
                    break;
                case 3:
                    values.add(new Entry(weatherSnapshots.get(idx).wind.getSpeed(), idx));
                    break;
                case 4:
                    values.add(new Entry(weatherSnapshots.get(idx).temperature.getTemp(), idx));
                    break;
            }
        }
        // Catch counts need the log id from the host, so the bars are left empty once the fragment
        // is detached.
        if (activity != null)
            for (int idx = 0; idx < c; idx++) {
                catches.add(new BarEntry(FishingDataStore.countCatchesInLogAtHour(activity.getLogUid(), dateTimes.get(idx)), idx));
            }

        // The legend label comes from graphOptions at the same index; index 1, for example, gives
        // the humidity label with a percent unit.
        com.github.mikephil.charting.data.LineDataSet set = new com.github.mikephil.charting.data.LineDataSet(values, graphOptions.get(graphSelection));
        com.github.mikephil.charting.data.BarDataSet catchesSet = new com.github.mikephil.charting.data.BarDataSet(catches, getString(R.string.catches));
        com.github.mikephil.charting.data.LineData lineData = new com.github.mikephil.charting.data.LineData(dateLabels, set);
        com.github.mikephil.charting.data.BarData barData = new com.github.mikephil.charting.data.BarData(dateLabels, catchesSet);
        // All three data objects share dateLabels, so x index i means snapshot i in each.
        com.github.mikephil.charting.data.CombinedData combinedData = new com.github.mikephil.charting.data.CombinedData(dateLabels);
        styleLineDataSet(lineData, set);
        styleBarDataSet(barData, catchesSet);
        // Axis limits are set from the new data before it is attached to the chart.
        alignAxes(lineData, barData);
        combinedData.setData(lineData);
        combinedData.setData(barData);
        chart.animateXY(400,800);
        chart.setData(combinedData);
        chart.invalidate();
        enableLegend();
    }

    /**
     * Maps graphSelection to its view, falling back to pressure for any other value.
     */
    private TextView selectedGraphView() {
        switch (graphSelection) {
            case 0:
                return pressureView;
            case 1:
                return humidityView;
            case 2:
                return precipitationView;
            case 3:
                return windView;
            case 4:
                return tempView;
            default:
                return pressureView;
        }
    }

    /**
     * Looks up the views of the inflated layout and wires their listeners. It must run after
     * rootView is inflated and before anything touches views; both step buttons start disabled
     * until snapshots load.
     */
    private void bindViews() {
        final ViewGroup weatherLayout = (ViewGroup) rootView.findViewById(R.id.weather_layout);
        chart = (CombinedChart) rootView.findViewById(R.id.log_weather_graph);
        contentLayout =  rootView.findViewById(R.id.content_layout);
        // Chart setup runs right after the chart is found, because it also stores leftAxis and
        // rightAxis for alignAxes.
        setupChart();
        rootView.findViewById(R.id.sun_moon_layout);
        chartLayout = (ViewGroup) rootView.findViewById(R.id.log_weather_graph_layout);
        previousButton = (ImageView) rootView.findViewById(R.id.log_weather_previous);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviousWeather();
            }
        });
        setPreviousEnabled(false);

        nextButton = (ImageView) rootView.findViewById(R.id.log_weather_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextWeather();
            }
        });
        setNextEnabled(false);
        dataNotAvailableView = (TextView) rootView.findViewById(R.id.data_not_available_layout);

        weatherIconView = (WeatherIconView) rootView.findViewById(R.id.log_weather_ic);

        minMaxTempView = (TextView) rootView.findViewById(R.id.log_weather_min_max_temp);
        descriptionView = (TextView) rootView.findViewById(R.id.log_weather_desc);
        updateTimeView = (TextView) rootView.findViewById(R.id.log_weather_update_time);
        windDirectionView = (ImageView) rootView.findViewById(R.id.wind_direction);

        tempView = (TextView) rootView.findViewById(R.id.log_weather_temp);
        // Tapping a measure view makes it the charted measure; the numbers set in these listeners
        // must match the cases in refreshChart and selectedGraphView.
        tempView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                graphSelection=4;
                refreshChart();
            }
        });

        pressureView = (TextView) rootView.findViewById(R.id.log_weather_pressure);
        pressureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                graphSelection=0;
                refreshChart();
            }
        });
        humidityView = (TextView) rootView.findViewById(R.id.log_weather_humidity);
        humidityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                graphSelection=1;
                refreshChart();
            }
        });
        precipitationView = (TextView) rootView.findViewById(R.id.log_weather_precipitation);
        precipitationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                graphSelection=2;
                refreshChart();
            }
        });
        windView = (TextView) rootView.findViewById(R.id.log_weather_wind);
        windView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                graphSelection=3;
                refreshChart();
            }
        });
        // Listed in graphSelection order, pressure first and temperature last.
        graphViews = new TextView[]{pressureView, humidityView, precipitationView, windView, tempView};
        moonPhaseView=(TextView)rootView.findViewById(R.id.log_weather_moon_phase);
        sunriseView = (TextView) rootView.findViewById(R.id.log_weather_sunrise);
        sunsetView = (TextView) rootView.findViewById(R.id.log_weather_sunset);
    }

    /**
     * Steps forward one snapshot and disables next on reaching the last one. Going past the end,
     * or calling before snapshots load, throws inside the try, and the catch steps back and
     * disables next. Example: with 4 snapshots at index 2, it moves to 3 and disables next.
     */
    private void showNextWeather() {
        currentIndex++;
        try {
            setPreviousEnabled(true);
            showWeather(weatherSnapshots.get(currentIndex));
            setUpdateTime(dateTimes.get(currentIndex));
            if(currentIndex==weatherSnapshots.size()-1)setNextEnabled(false);
        } catch (Exception e) {  currentIndex--;  setNextEnabled(false);}
        chart.highlightValue(currentIndex,0);
    }

    /**
     * Draws the measure as a smoothed, filled line on the left axis without point values or
     * circles, leaving value labels to the catch bars.
     */
    public void styleLineDataSet(com.github.mikephil.charting.data.LineData lineData, com.github.mikephil.charting.data.LineDataSet set) {
        set.setAxisDependency(com.github.mikephil.charting.components.YAxis.AxisDependency.LEFT);
        lineData.setDrawValues(false);
        set.setDrawCubic(true);
        set.setDrawFilled(true);
        set.setCircleSize(4f);
        set.setFillColor(getResources().getColor(R.color.primary));
        set.setFillAlpha(50);
        set.setLineWidth(2f);
        set.setColor(getResources().getColor(R.color.primary));
        set.setDrawCircles(false);
    }

    /**
     * Swaps the content layout for the message view and clears the chart. While the log is
     * ongoing, showUnavailableMessage picks the text; otherwise a note is appended to whatever
     * text the view already holds. Some callers overwrite the text right after.
     */
    public void showNoData() {
        dataNotAvailableView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        if (chart != null) chart.clear();
        if (activity.isOngoing) showUnavailableMessage();
        else dataNotAvailableView.append(" " + activity.getString(R.string.data_is_collected_when_ongoing));
        // Marks the content as hidden so the next successful load calls showContent.
        contentPending = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers itself as the host's weather fragment through pager page 2.
        activity.weatherFragment = (LogWeatherFragment) activity.getPagerFragment(2);
        // Loads only on a fresh start, not after recreation from saved state.
        if (savedInstanceState == null) loadWeather();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casts the host to LogActivity, so the fragment can only live in that activity; several
        // methods read activity without a null check.
        this.activity = (LogActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Legend labels, each a measure name plus its unit, in the order refreshChart indexes them
        // by graphSelection.
        graphOptions = new ArrayList<>();
        graphOptions.add(getResources().getString(R.string.pressure) + ",  hpa");
        graphOptions.add(getResources().getString(R.string.humidity) + ",  %");
        graphOptions.add(getResources().getString(R.string.precipitation) + ",  mm/h");
        graphOptions.add(getResources().getString(R.string.wind_speed) + ", " + WeatherData.getSpeedUnit());
        graphOptions.add(getString(R.string.temperature) + ", " + WeatherData.getTempUnit());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_log_weather, container, false);

        if (savedInstanceState != null) {
            // Restores the charted measure, which the next refreshChart applies.
            graphSelection = savedInstanceState.getInt("graphSelection");
        }
        bindViews();
          return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the host's link to this fragment and drops the host, after which refreshChart
        // skips the catch bars.
        activity.weatherFragment = null;
        activity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a running load only when the fragment is being removed, so a plain pause lets it
        // finish.
        if (isRemoving() && weatherTask!=null && weatherTask.getStatus() == AsyncTask.Status.RUNNING) {
            weatherTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads after coming back from a stop, since no broadcasts were received while stopped.
        if (wasStopped&& activity.isOngoing) loadWeather();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("graphSelection", graphSelection);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Receivers are registered only for an ongoing log; onStop unregisters in either case,
        // relying on the receiversRegistered guard.
        if (activity.isOngoing)registerReceivers();

    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceivers();
        wasStopped = true;
    }


    /**
     * Rereads the stored list and starts the background parse, then parses the log's own weather
     * field synchronously and shows it at once. When the background parse finishes, it replaces
     * this view with the newest stored snapshot. Runs on creation, on resume after a stop and on
     * each weather-update broadcast.
     */
    public void loadWeather() {
        DebugLog.debug("refresh weather");

            weatherList = FishingDataStore.listWeatherForLog(activity.getLogUid());
            // Must follow the list read, since startWeatherTask reads weatherList.
            startWeatherTask();
            FishingLog log = FishingDataStore.getLog(activity.getLogUid());
            if (log != null && log.weather != null) {
                DebugLog.debug(log.weather);
                try {
                    weatherSnapshot = new WeatherParser().parseCurrent(log.weather);
                    // Index 0 for the log's own snapshot means showWeather adds no difference
                    // texts.
                    currentIndex = 0;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // showNoData only appends to the text, so the message is replaced right after
                    // with one chosen by whether the log is ongoing.
                    showNoData();
                    if(activity.isOngoing) dataNotAvailableView.setText(R.string.weather_data_currently_not_available_for_this_place);
                    else dataNotAvailableView.setText(R.string.weather_data_not_available);
                    weatherSnapshot = null;
                }
                if (weatherSnapshot != null) {
                    showWeather(weatherSnapshot);
                    if (contentPending) showContent();
                }
            } else {
                // With no log weather, a message is set only for an ongoing log with a place, and
                // visibility is left as it is.
                if (activity.isOngoing && activity.placeUid!=null)
                    dataNotAvailableView.setText(R.string.weather_data_currently_not_available_for_this_place);
            }

    }

    public void registerReceivers() {
        if(!receiversRegistered) {
            // Weather updates arrive through the host's local broadcast manager, connectivity
            // changes through a system broadcast on the activity.
            activity.localBroadcastManager.registerReceiver(weatherUpdateReceiver, new IntentFilter("weatherUpdateIntent"));
            activity.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        receiversRegistered=true;
        }
    }

    public BroadcastReceiver weatherUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads on each weatherUpdateIntent local broadcast.
            loadWeather();
        }
    };

    public void startWeatherTask() {
        // Chooses by entry count. None shows the no-data message, one only shows that entry's time
        // since a chart needs two points, and two or more start a background parse and reveal the
        // chart area. Example: with 3 entries, weatherCount becomes 3 and the task parses indices
        // 0 to 2.
        if (weatherList.size() == 0) showNoData();
        else {
            weatherCount = weatherList.size();
            if(weatherCount>=2) {
                weatherTask = new WeatherLoadTask();
                weatherTask.execute();
                chartLayout.setVisibility(View.VISIBLE);
            }
            if(weatherCount==1) {
                setUpdateTime(weatherList.get(0).dateTime);
            }
        }
    }

    public void showUnavailableMessage() {
        // For an ongoing log the reason is checked in order: no place selected, then no network,
        // otherwise still downloading. For a finished log the text says data is collected only
        // while ongoing.
        if (activity.isOngoing) {
            dataNotAvailableView.setText(R.string.weather_data_currently_not_available);
            dataNotAvailableView.append(" ");
            if (activity.placeUid == null)
                dataNotAvailableView.append(getString(R.string.no_place_selected));
            else if (!AppUtils.isNetworkAvailable())
                dataNotAvailableView.append(getString(R.string.check_internet_connection));
            else
                dataNotAvailableView.append(getString(R.string.downloading));
        } else {
            dataNotAvailableView.setText(R.string.weather_data_not_available);
            dataNotAvailableView.append(" " + getString(R.string.data_is_collected_when_ongoing));
        }
    }

    /**
     * Configures touch, colours and the three axes, and stores leftAxis and rightAxis for
     * alignAxes.
     */
    public void setupChart() {
        chart.setClickable(false);
        chart.setDragEnabled(true);
        chart.setTouchEnabled(true);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setGridBackgroundColor(getResources().getColor(android.R.color.background_light));
        chart.setBackgroundColor(getResources().getColor(android.R.color.background_light));
        // Tapping a point or bar makes that snapshot the shown one and sets the step buttons to
        // match. Example: with 5 snapshots, x index 4 disables next and enables previous, index 0
        // does the reverse, and anything between enables both.
        chart.setOnChartValueSelectedListener(new com.github.mikephil.charting.listener.OnChartValueSelectedListener() {

            @Override
            public void onNothingSelected() {
            }

            @Override
            public void onValueSelected(Entry entry, int i, com.github.mikephil.charting.highlight.Highlight highlight) {
                currentIndex = entry.getXIndex();
                showWeather(weatherSnapshots.get(currentIndex));
                setUpdateTime(dateTimes.get(currentIndex));
                chart.highlightValue(currentIndex,0);
                if (currentIndex == weatherSnapshots.size() - 1) {
                    setNextEnabled(false);
                    setPreviousEnabled(true);
                } else if (currentIndex == 0) {
                    setNextEnabled(true);
                    setPreviousEnabled(false);
                } else {
                    setNextEnabled(true);
                    setPreviousEnabled(true);
                }
            }
        });

        leftAxis = chart.getAxisLeft();
        rightAxis = chart.getAxisRight();
        // The left axis may start above zero so measures like pressure fill the height; alignAxes
        // later replaces its limits.
        leftAxis.setStartAtZero(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setAxisMinValue(0f);
        leftAxis.setValueFormatter(new com.github.mikephil.charting.formatter.YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, com.github.mikephil.charting.components.YAxis yAxis) {
                return new DecimalFormat("#0").format(value);
            }
        });
        // The catch axis starts at zero and hides its labels; bar values are drawn on the bars
        // instead.
        rightAxis.setStartAtZero(true);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawLabels(false);
        rightAxis.setValueFormatter(new com.github.mikephil.charting.formatter.YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, com.github.mikephil.charting.components.YAxis yAxis) {
                return new DecimalFormat("#0").format(value);
            }
        });
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);

        xAxis.setSpaceBetweenLabels(1);
    }

    /**
     * Parses the stored weather snapshots of the log in the background and shows the newest one.
     */
    public class WeatherLoadTask extends AsyncTask<String, Void, Void> {
        private List<FishingLogWeather> sourceList;
        private int sourceCount;
        private ArrayList<WeatherData> loadedSnapshots;
        private List<String> loadedTimes;

        @Override
        protected void onPreExecute() {
            // Copies the list and count on the main thread before the background run, so a later
            // loadWeather reassigning the fields does not change what this run parses.
            sourceList = weatherList;
            sourceCount = weatherCount;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Snapshots that fail to parse are skipped, along with their times, so
            // the two lists stay the same length and share indices.
            loadedSnapshots = new ArrayList<>();
            loadedTimes =  new ArrayList<>();
            for (int i = 0;i < sourceCount; ++i) {
                // A cancel stops parsing at the next entry, and AsyncTask then calls onCancelled
                // instead of onPostExecute.
                if (isCancelled()) break;
                WeatherData weatherSnapshot=null;
               try{
                   weatherSnapshot=new WeatherParser().parseCurrent(sourceList.get(i).weatherData);
               }catch(JSONException e){}
                if (weatherSnapshot!=null) {
                    loadedSnapshots.add(weatherSnapshot);
                    loadedTimes.add(sourceList.get(i).dateTime);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Skips all view work if the fragment was detached while parsing.
            if (!isAdded()) return;
            // Both lists are replaced together so they stay index-aligned.
            weatherSnapshots = loadedSnapshots;
            dateTimes = loadedTimes;
            if (weatherSnapshots.size() != 0) {
                setWeatherData(weatherSnapshots, dateTimes);
                // Shows the newest snapshot; its difference texts compare it with the one before.
                currentIndex = weatherSnapshots.size() - 1;
                showWeather(weatherSnapshots.get(currentIndex));
                setUpdateTime(dateTimes.get(currentIndex));
                // Highlighting needs a drawn chart, which refreshChart builds only for two or more
                // snapshots.
                if (weatherSnapshots.size() >= 2) chart.highlightValue(currentIndex,0);
                setPreviousEnabled(true);
                setNextEnabled(false);
                if (contentPending) {
                    showContent();
                }
            } else {
                // Every entry failed to parse, so the no-data layout is shown and its text
                // replaced.
                showNoData();
                dataNotAvailableView.setText(getString(R.string.weather_data_currently_not_available_for_this_place));
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Leaves an empty list so later size checks see no snapshots.
            weatherSnapshots = new ArrayList<>();
        }
    }
    /**
     * Reveals the weather content and clears contentPending so later loads skip this step.
     */
    public void showContent() {
        dataNotAvailableView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        contentPending=false;
    }
    public void unregisterReceivers() {
        if(receiversRegistered) {
            activity.localBroadcastManager.unregisterReceiver(weatherUpdateReceiver);
            activity.unregisterReceiver(connectivityReceiver);
            receiversRegistered=false;
        }
    }
}
