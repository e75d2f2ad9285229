/*
 * Trip statistics screen with two pie charts and two horizontal bar charts, each filled by a
 * background task that reports back through one of the listener methods this class implements.
 * onCreateView takes the parent fragment as the binding callback and inflates the layout. It then
 * either shows the empty state or looks up each chart, binds it through the callback and starts
 * its task. Result methods turn counts into entries and labels, hand them to the callback and
 * redraw. Each bar chart has a monthly/yearly toggle pair that restarts the matching task on tap,
 * and results arriving after onDestroyView are dropped because the callback is cleared.
 */
package com.syrelix.fishmemo.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.MyApp;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.StatisticsFragment;
import com.syrelix.fishmemo.callbacks.StatsChartCallbacks;
import com.syrelix.fishmemo.tasks.ChartData.HourCountTask;
import com.syrelix.fishmemo.tasks.ChartData.MonthCountTask;
import com.syrelix.fishmemo.tasks.ChartData.MonthTimeTask;
import com.syrelix.fishmemo.tasks.ChartData.WeekdayCountTask;
import com.syrelix.fishmemo.tasks.ChartData.YearListTask;
import com.syrelix.fishmemo.tasks.ChartData.YearTimeTask;
import com.syrelix.fishmemo.utils.AppUtils;

import java.util.ArrayList;

public class TripsStatsFragment extends Fragment implements
        WeekdayCountTask.WeekdayCountListener, HourCountTask.HourCountListener,
        MonthCountTask.MonthCountListener, MonthTimeTask.MonthTimeListener,
        YearListTask.YearListListener, YearTimeTask.YearTimeListener {

    /**
     * Parent fragment that binds chart data. It is set in onCreateView before any chart is set up
     * and cleared in onDestroyView, and every bind or show helper does nothing while it is null.
     */
    private StatsChartCallbacks listener;
    /**
     * Inflated layout that the setup methods look their views up in, so it must be assigned before
     * initCharts runs.
     */
    private View rootView;
    private PieChart dayOfWeekChart;
    private ViewGroup dayOfWeekLegend;
    private PieChart moonPhaseChart;
    private ViewGroup moonPhaseLegend;
    private HorizontalBarChart timeSpentChart;
    private TextView timeSpentMonthlyView;
    private TextView timeSpentYearlyView;
    private HorizontalBarChart tripsPerChart;
    private TextView tripsPerMonthButton;
    private TextView tripsPerYearButton;

    public TripsStatsFragment() {}

    public static TripsStatsFragment newInstance() {
        return new TripsStatsFragment();
    }

    /**
     * Hands the chart to the callback for setup before its task's data arrives.
     */
    private void bindPieChart(PieChart chart) {
        if (listener != null) {
            listener.bindChart(chart);
        }
    }

    /**
     * Binds entries and descriptions into the chart through the callback, redraws it, then
     * rebuilds the legend group from the chart, so the legend is built only after the new data is
     * in place.
     */
    private void showPieChart(PieChart chart, ArrayList<Object> entries,
            ArrayList<String> descriptions, ViewGroup legendGroup) {
        if (listener != null) {
            listener.bindChartWithLabels(chart, entries, descriptions);
            chart.invalidate();
            StatisticsFragment.fillLegend(chart, legendGroup, getLayoutInflater(null));
        }
    }

    private void bindBarChart(com.github.mikephil.charting.charts.BarChart chart) {
        if (listener != null) {
            listener.bindChart(chart);
        }
    }

    /**
     * Bar-chart counterpart of showPieChart, without a legend. The chart is recognized by view id,
     * and only the time-spent chart gets duration formatting. The formatter is attached after
     * binding because it goes on the chart's data, which must already be set.
     */
    private void showBarChart(final com.github.mikephil.charting.charts.BarChart chart, ArrayList<Object> entries,
            ArrayList<String> descriptions) {
        if (listener != null) {
            listener.bindChartWithLabels(chart, entries, descriptions);
            if (chart.getId() == timeSpentChart.getId()) {
                // Time spent values are shown as formatted durations
                ((com.github.mikephil.charting.data.BarData) chart.getData()).getDataSetByIndex(0).setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                            ViewPortHandler viewPortHandler) {
                        // The bar value is truncated to a long before formatting, so 90.7 is
                        // formatted as 90.
                        return AppUtils.formatDuration((long) value);
                    }
                });
            }
            chart.invalidate();
        }
    }

    /**
     * Called by hand from onCreateView with the parent fragment, which must implement
     * StatsChartCallbacks; any other parent aborts with a RuntimeException.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof StatsChartCallbacks) {
            listener = (StatsChartCallbacks) fragment;
        } else {
            throw new RuntimeException(fragment.toString() +
                    " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The callback has to be in place before initCharts, since the bind calls made there are
        // skipped while it is null.
        onAttachFragment(this.getParentFragment());
        rootView = inflater.inflate(R.layout.fragment_trips_stats, container, false);

        View noEntriesView = rootView.findViewById(R.id.view_trips_no_entries);
        View normalView = rootView.findViewById(R.id.view_trips_normal);
        // The empty state is shown only when there are no logs and the user has premium. In that case
        // no chart is looked up and no task is started, so the chart fields stay null.
        if (FishingDataStore.countLogs() == 0 && MyApp.getInstance().isPremium()) {
            normalView.setVisibility(View.GONE);
            noEntriesView.setVisibility(View.VISIBLE);
        } else {
            initCharts();
        }
        return rootView;
    }

    /**
     * Each setup assigns its chart fields before starting its task, so the result callbacks find
     * them set.
     */
    private void initCharts() {
        setupDayOfWeekChart();
        setupMoonPhaseChart();
        setupTripsPerChart();
        setupTimeSpentChart();
    }

    private void setupDayOfWeekChart() {
        dayOfWeekChart = (PieChart) rootView.findViewById(R.id.trips_day_of_week_chart);
        dayOfWeekLegend = (ViewGroup) rootView.findViewById(R.id.trips_day_of_week_legend);
        bindPieChart(dayOfWeekChart);
        new WeekdayCountTask(this).execute();
    }

    private void setupMoonPhaseChart() {
        moonPhaseChart = (PieChart) rootView.findViewById(R.id.trips_moon_phase_chart);
        moonPhaseLegend = (ViewGroup) rootView.findViewById(R.id.trips_moon_phase_legend);
        bindPieChart(moonPhaseChart);
        // This chart is filled from HourCountTask, whose result arrives in onHourCounts.
        new HourCountTask(this).execute();
    }

    private void setupTimeSpentChart() {
        timeSpentChart = (HorizontalBarChart) rootView.findViewById(R.id.time_spent_fishing_chart);
        timeSpentMonthlyView = (TextView) rootView.findViewById(R.id.tv_time_spent_monthly);
        timeSpentYearlyView = (TextView) rootView.findViewById(R.id.tv_time_spent_yearly);
        // The toggle pair is passed with the tapped view to applyTextColors. Each tap also starts
        // a new task, so the chart is rebound with fresh data on every switch.
        final TextView[] b = new TextView[] {timeSpentMonthlyView, timeSpentYearlyView};
        timeSpentMonthlyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.applyTextColors(b, timeSpentMonthlyView);
                new MonthTimeTask(TripsStatsFragment.this).execute();
            }
        });
        timeSpentYearlyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.applyTextColors(b, timeSpentYearlyView);
                new YearTimeTask(TripsStatsFragment.this).execute();
            }
        });
        // Monthly is the initial selection, matching the MonthTimeTask started below.
        AppUtils.applyTextColors(b, timeSpentMonthlyView);
        bindBarChart(timeSpentChart);
        new MonthTimeTask(this).execute();
    }

    private void setupTripsPerChart() {
        tripsPerChart = (HorizontalBarChart) rootView.findViewById(R.id.trips_per_chart);
        tripsPerMonthButton = (TextView) rootView.findViewById(R.id.btn_trips_per_month);
        tripsPerYearButton = (TextView) rootView.findViewById(R.id.btn_trips_per_year);
        final TextView[] b = new TextView[] {tripsPerMonthButton, tripsPerYearButton};
        tripsPerMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.applyTextColors(b, tripsPerMonthButton);
                new MonthCountTask(TripsStatsFragment.this).execute();
            }
        });
        tripsPerYearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AppUtils.applyTextColors(b, tripsPerYearButton);
                new YearListTask(TripsStatsFragment.this).execute();
            }
        });
        // As with time spent, monthly is selected first, and its count task starts after the chart
        // is bound.
        AppUtils.applyTextColors(b, tripsPerMonthButton);
        bindBarChart(tripsPerChart);
        new MonthCountTask(this).execute();
    }

    /**
     * Clearing the callback makes results from tasks still running after the view is gone skip all
     * chart work.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listener = null;
    }

    /**
     * Weekday counts go to the day-of-week pie in their original order, with weekday labels.
     */
    @Override
    public void onWeekdayCounts(int[] counts) {
        showPieChart(dayOfWeekChart, StatisticsFragment.toFloatList(counts),
                StatisticsFragment.weekdayLabels(), dayOfWeekLegend);
    }

    /**
     * Monthly time totals are reversed into float entries and drawn on the time-spent chart with
     * month labels, so they also get the duration formatter.
     */
    @Override
    public void onResult(int[] counts) {
        showBarChart(timeSpentChart, StatisticsFragment.toReversedFloatList(counts),
                StatisticsFragment.monthLabels());
    }

    /**
     * Monthly trip counts are reversed the same way and drawn on the trips-per chart.
     */
    @Override
    public void onMonthCounts(int[] counts) {
        showBarChart(tripsPerChart, StatisticsFragment.toReversedFloatList(counts),
                StatisticsFragment.monthLabels());
    }

    @Override
    public void onHourCounts(int[] counts) {
        showPieChart(moonPhaseChart, StatisticsFragment.toFloatList(counts),
                StatisticsFragment.numberLabels(), moonPhaseLegend);
    }

    /**
     * Yearly time totals as label/value pairs. The list passed in is modified in place, and the
     * last label must parse as an integer whenever padding happens.
     */
    @Override
    public void onResult(ArrayList<Pair<String, Integer>> counts) {
        if (counts.size() == 3 || counts.size() == 1)
            counts.add(new Pair<String, Integer>(
                    String.valueOf(Integer.parseInt(counts.get(counts.size() - 1).first) - 1), 0));
        // With two entries this adds two more. A single entry was raised to two above, so it also
        // ends up with four bars.
        if (counts.size() <= 2) {
            // Each padded label is one less than the current last label, so a last label of N
            // yields N-1 and then N-2, both with value 0.
            counts.add(new Pair<String, Integer>(
                    String.valueOf(Integer.parseInt(counts.get(counts.size() - 1).first) - 1), 0));
            counts.add(new Pair<String, Integer>(
                    String.valueOf(Integer.parseInt(counts.get(counts.size() - 1).first) - 1), 0));
        }
        showBarChart(timeSpentChart, StatisticsFragment.pairIntsToFloats(counts),
                StatisticsFragment.pairLabels(counts));
    }

    @Override
    public void onYearList(ArrayList<Pair<String, Integer>> counts) {
        // Uses the same padding rule as onResult, applied to trip counts.
        if (counts.size() == 3 || counts.size() == 1)
            counts.add(new Pair<String, Integer>(
                    String.valueOf(Integer.parseInt(counts.get(counts.size() - 1).first) - 1), 0));
        if (counts.size() <= 2) {
            counts.add(new Pair<String, Integer>(
                    String.valueOf(Integer.parseInt(counts.get(counts.size() - 1).first) - 1), 0));
            counts.add(new Pair<String, Integer>(
                    String.valueOf(Integer.parseInt(counts.get(counts.size() - 1).first) - 1), 0));
        }
        // Values and labels are split from the padded pairs, so a list of one to three years shows
        // four bars.
        showBarChart(tripsPerChart, StatisticsFragment.pairIntsToFloats(counts),
                StatisticsFragment.pairLabels(counts));
    }

}
