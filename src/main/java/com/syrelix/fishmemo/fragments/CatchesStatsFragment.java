/*
 * Shows the catch statistics screen as six chart sections, each filled by a task. onCreateView
 * takes the parent fragment as the StatsChartCallbacks listener, inflates the layout and, unless
 * the empty view applies, runs one setup method per section. Each setup finds its views, hands the
 * bare chart to the listener and starts a task. The task later calls one of the listener methods
 * implemented here, which turn the counts into float values and labels with StatisticsFragment
 * helpers and bind them through the listener. Toggle buttons start other tasks that draw into the
 * same chart, and onDestroyView clears the listener so later results are ignored.
 */
package com.syrelix.fishmemo.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.charts.BarChart;
import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.MyApp;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.StatisticsFragment;
import com.syrelix.fishmemo.callbacks.StatsChartCallbacks;
import com.syrelix.fishmemo.tasks.ChartData.BaitCountTask;
import com.syrelix.fishmemo.tasks.ChartData.DayCatchTask;
import com.syrelix.fishmemo.tasks.ChartData.HourListTask;
import com.syrelix.fishmemo.tasks.ChartData.MethodCountTask;
import com.syrelix.fishmemo.tasks.ChartData.MonthCatchTask;
import com.syrelix.fishmemo.tasks.ChartData.SpeciesCountTask;
import com.syrelix.fishmemo.tasks.ChartData.WeatherChartTask;
import com.syrelix.fishmemo.tasks.ChartData.WeekdayCatchTask;
import com.syrelix.fishmemo.tasks.ChartData.YearCountTask;
import com.syrelix.fishmemo.utils.AppUtils;

import java.util.ArrayList;

public class CatchesStatsFragment extends Fragment implements
        SpeciesCountTask.SpeciesCountListener, MethodCountTask.MethodCountListener,
        BaitCountTask.BaitCountListener, HourListTask.HourListListener,
        WeekdayCatchTask.WeekdayCatchListener, DayCatchTask.DayCatchListener,
        MonthCatchTask.MonthCatchListener, YearCountTask.YearCountListener,
        WeatherChartTask.WeatherChartListener {

    /**
     * Inflated layout that every setup method searches for its views, so onCreateView must set it
     * before any setup runs.
     */
    private View rootView;

    /**
     * Parent fragment that binds data to the charts; set in onAttachFragment and cleared in
     * onDestroyView, and every show helper does nothing while it is null.
     */
    private StatsChartCallbacks listener;

    // per weekday diagram
    private PieChart weekdayPieChart;
    private ViewGroup weekdayLegend;

    // per day hour diagram
    private HorizontalBarChart hourBarChart;

    // per moon phase diagram
    private PieChart moonPieChart;
    private ViewGroup moonLegend;

    // per month / year diagram
    private HorizontalBarChart monthBarChart;

    // weather best conditions
    private PieChart bestCondPieChart;
    private ViewGroup bestCondLegend;

    /**
     * Each of the five weather toggles passes its index to WeatherChartTask (pressure 0,
     * precipitation 1, temperature 2, wind speed 3, wind direction 4), and every result is drawn
     * into bestCondPieChart.
     */
    private TextView pressureView;

    private TextView precipitationView;

    private TextView temperatureView;

    private TextView windSpeedView;

    private TextView windDirectionView;

    // per catches diagram
    private PieChart catchesByPieChart;
    /**
     * Shared by the species, method and bait results; each of those results rebuilds it for
     * catchesByPieChart.
     */
    private ViewGroup catchesByLegend;

    /**
     * The three toggles choose what catchesByPieChart counts: species, method or bait.
     */
    private TextView speciesButton;

    private TextView methodButton;

    private TextView baitButton;

    /**
     * Switches monthBarChart between the monthly counts from MonthCatchTask and the yearly counts
     * from YearCountTask.
     */
    private TextView monthButton;

    private TextView yearButton;

    /**
     * Hands a chart to the listener before its data arrives; each setup method calls this just
     * before it starts that chart's task.
     */
    private void showPieChart(PieChart chart) {
        if (listener != null) {
            listener.bindChart(chart);
        }
    }

    /**
     * Binds the values and their labels, redraws with invalidate, then rebuilds the legend views
     * from the chart, so the legend follows the data just bound. The whole step is skipped once
     * the listener is gone.
     */
    private void showPieChartWithLegend(PieChart chart, ArrayList<Object> data, ArrayList<String> labels, ViewGroup legend) {
        if (listener != null) {
            listener.bindChartWithLabels(chart, data, labels);
            chart.invalidate();
            StatisticsFragment.fillLegend(chart, legend, getLayoutInflater(null));
        }
    }

    /**
     * Bar chart counterpart of showPieChart.
     */
    private void showChart(BarChart chart) {
        if (listener != null) {
            listener.bindChart(chart);
        }
    }

    /**
     * Bar charts get data and labels but no legend.
     */
    private void showChartData(BarChart chart, ArrayList<Object> data, ArrayList<String> labels) {
        if (listener != null) {
            listener.bindChartWithLabels(chart, data, labels);
            chart.invalidate();
        }
    }

    /**
     * Android needs a public no-argument constructor to recreate a fragment; newInstance only
     * wraps it.
     */
    public CatchesStatsFragment() {
    }

    public static CatchesStatsFragment newInstance() {
        return new CatchesStatsFragment();
    }

    /**
     * Wires the five weather toggles and starts on pressure: the pressure button is highlighted
     * and mode 0 is loaded, so the selected button and the chart agree from the first draw.
     */
    private void setupBestConditions() {
        bestCondPieChart = rootView.findViewById(R.id.chart_weather_best_conditions);
        bestCondLegend = rootView.findViewById(R.id.legend_weather_best_conditions);

        pressureView = rootView.findViewById(R.id.best_cond_pressure);
        precipitationView = rootView.findViewById(R.id.best_cond_precipitation);
        temperatureView = rootView.findViewById(R.id.best_cond_temperature);
        windSpeedView = rootView.findViewById(R.id.best_cond_wind_speed);
        windDirectionView = rootView.findViewById(R.id.best_cond_wind_dir);
        // Captured by every click handler so applyTextColors can restyle all five buttons, marking
        // the clicked one as selected.
        final TextView[] buttons = new TextView[]{pressureView, precipitationView,
                temperatureView, windSpeedView, windDirectionView};
        pressureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.applyTextColors(buttons, pressureView);
                // A fresh task is built for each click; its counts come back through onResult with
                // the list argument.
                new WeatherChartTask(CatchesStatsFragment.this, 0).execute();
            }
        });
        precipitationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.applyTextColors(buttons, precipitationView);
                new WeatherChartTask(CatchesStatsFragment.this, 1).execute();
            }
        });
        temperatureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.applyTextColors(buttons, temperatureView);
                new WeatherChartTask(CatchesStatsFragment.this, 2).execute();
            }
        });
        windSpeedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.applyTextColors(buttons, windSpeedView);
                new WeatherChartTask(CatchesStatsFragment.this, 3).execute();
            }
        });
        windDirectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.applyTextColors(buttons, windDirectionView);
                new WeatherChartTask(CatchesStatsFragment.this, 4).execute();
            }
        });

        // Same state a click on the pressure button would produce.
        AppUtils.applyTextColors(buttons, pressureView);
        showPieChart(bestCondPieChart);
        new WeatherChartTask(this, 0).execute();
    }

    /**
     * The counts arrive as an int array in onWeekdayCatches.
     */
    private void setupWeekdayChart() {
        weekdayPieChart = rootView.findViewById(R.id.chart_catches_by_day_of_week);
        weekdayLegend = rootView.findViewById(R.id.legend_catches_by_day_of_week);
        showPieChart(weekdayPieChart);
        new WeekdayCatchTask(this).execute();
    }

    /**
     * The result arrives in onHourList as label and count pairs.
     */
    private void setupHourChart() {
        hourBarChart = rootView.findViewById(R.id.chart_catches_by_hour_of_day);
        showChart(hourBarChart);
        new HourListTask(this).execute();
    }

    /**
     * The array from DayCatchTask arrives in onDayCatches and is drawn into this chart with
     * numberLabels.
     */
    private void setupMoonChart() {
        moonPieChart = rootView.findViewById(R.id.chart_catches_by_moon_phase);
        moonLegend = rootView.findViewById(R.id.legend_catches_by_moon_phase);
        showPieChart(moonPieChart);
        new DayCatchTask(CatchesStatsFragment.this).execute();
    }

    /**
     * Species is the default: its button is highlighted and SpeciesCountTask runs first, while the
     * method and bait buttons reuse the same chart and legend.
     */
    private void setupCatchesByChart() {
        catchesByPieChart = rootView.findViewById(R.id.chart_catches_by);
        catchesByLegend = rootView.findViewById(R.id.legend_catches_by);
        speciesButton = rootView.findViewById(R.id.btn_by_species);
        methodButton = rootView.findViewById(R.id.btn_by_method);
        baitButton = rootView.findViewById(R.id.btn_by_bait);
        final TextView[] buttons = new TextView[]{speciesButton, methodButton, baitButton};

        speciesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.applyTextColors(buttons, speciesButton);
                new SpeciesCountTask(CatchesStatsFragment.this).execute();
            }
        });
        methodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.applyTextColors(buttons, methodButton);
                new MethodCountTask(CatchesStatsFragment.this).execute();
            }
        });
        baitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.applyTextColors(buttons, baitButton);
                new BaitCountTask(CatchesStatsFragment.this).execute();
            }
        });

        AppUtils.applyTextColors(buttons, speciesButton);
        showPieChart(catchesByPieChart);
        new SpeciesCountTask(CatchesStatsFragment.this).execute();
    }

    /**
     * Starts in month mode; the year button puts YearCountTask's result into the same bar chart.
     */
    private void setupMonthChart() {
        monthBarChart = rootView.findViewById(R.id.chart_catches_per_month_year);
        monthButton = rootView.findViewById(R.id.btn_catches_per_month);
        yearButton = rootView.findViewById(R.id.btn_catches_per_year);
        final TextView[] buttons = new TextView[]{monthButton, yearButton};

        monthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.applyTextColors(buttons, monthButton);
                new MonthCatchTask(CatchesStatsFragment.this).execute();
            }
        });
        yearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.applyTextColors(buttons, yearButton);
                new YearCountTask(CatchesStatsFragment.this).execute();
            }
        });

        showChart(monthBarChart);
        AppUtils.applyTextColors(buttons, monthButton);
        new MonthCatchTask(CatchesStatsFragment.this).execute();
    }

    /**
     * Two StatisticsFragment helpers split the pairs into a value list and a label list; the bar
     * chart shows no legend.
     */
    @Override
    public void onHourList(final ArrayList<Pair<String, Integer>> hourCounts) {
        showChartData(hourBarChart, StatisticsFragment.pairIntsToFloats(hourCounts),
                StatisticsFragment.pairLabels(hourCounts));
    }

    /**
     * Species, method and bait results all draw into catchesByPieChart and catchesByLegend, so
     * whichever result arrives last is what stays on screen.
     */
    @Override
    public void onSpeciesCounts(ArrayList<Pair<String, Integer>> speciesCounts) {
        showPieChartWithLegend(catchesByPieChart, StatisticsFragment.pairIntsToFloats(speciesCounts),
                StatisticsFragment.pairLabels(speciesCounts), catchesByLegend);
    }

    @Override
    public void onMethodCounts(ArrayList<Pair<String, Integer>> methodCounts) {
        showPieChartWithLegend(catchesByPieChart, StatisticsFragment.pairIntsToFloats(methodCounts),
                StatisticsFragment.pairLabels(methodCounts), catchesByLegend);
    }

    /**
     * Receives the weather counts from WeatherChartTask for the selected mode. It shares its name
     * with the int[] overload below, and Java picks between them by argument type.
     */
    @Override
    public void onResult(ArrayList<Pair<String, Integer>> weatherCounts) {
        showPieChartWithLegend(bestCondPieChart, StatisticsFragment.pairIntsToFloats(weatherCounts),
                StatisticsFragment.pairLabels(weatherCounts), bestCondLegend);
    }

    /**
     * Values come from the array and labels from weekdayLabels() as two separate lists, so the
     * array order has to match the label order.
     */
    @Override
    public void onWeekdayCatches(int[] weekdayCounts) {
        showPieChartWithLegend(weekdayPieChart, StatisticsFragment.toFloatList(weekdayCounts),
                StatisticsFragment.weekdayLabels(), weekdayLegend);
    }

    /**
     * Monthly counts for monthBarChart, converted by toReversedFloatList and labelled by
     * monthLabels(); the year toggle replaces this data in the same chart.
     */
    @Override
    public void onResult(int[] monthlyCounts) {
        showChartData(monthBarChart, StatisticsFragment.toReversedFloatList(monthlyCounts),
                StatisticsFragment.monthLabels());
    }

    /**
     * Pads the received list in place. Each added entry parses the current last label as an
     * integer, subtracts one and gets a count of 0. Lists of four or more pass through unchanged,
     * and a label that is not an integer throws NumberFormatException.
     */
    @Override
    public void onYearCounts(ArrayList<Pair<String, Integer>> monthYearCounts) {
        if (monthYearCounts.size() == 3) {
            // pad with preceding years that have no catches
            monthYearCounts.add(new Pair<String, Integer>(String.valueOf(Integer.parseInt(monthYearCounts.get(monthYearCounts.size() - 1).first) - 1),
                    0));
        }

        // A list of one or two is padded up to four years. An empty list would fail on get(-1).
        if (monthYearCounts.size() <= 2) {
            // Trace with a single entry "2023": this line adds "2022", the next adds "2021", and
            // the size check below adds "2020". With two entries ending in "2022", only "2021" and
            // "2020" are added.
            monthYearCounts.add(new Pair<String, Integer>(String.valueOf(Integer.parseInt(monthYearCounts.get(monthYearCounts.size() - 1).first) - 1),
                    0));
            monthYearCounts.add(new Pair<String, Integer>(String.valueOf(Integer.parseInt(monthYearCounts.get(monthYearCounts.size() - 1).first) - 1),
                    0));
            // True only when the list started with one entry.
            if (monthYearCounts.size() < 4) {
                monthYearCounts.add(new Pair<String, Integer>(String.valueOf(Integer.parseInt(monthYearCounts.get(monthYearCounts.size() - 1).first) - 1),
                        0));
            }
        }

        showChartData(monthBarChart, StatisticsFragment.pairIntsToFloats(monthYearCounts),
                StatisticsFragment.pairLabels(monthYearCounts));
    }

    /**
     * The array values are paired with numberLabels() and shown in the moon chart with its legend.
     */
    @Override
    public void onDayCatches(int[] dayPhaseCounts) {
        showPieChartWithLegend(moonPieChart, StatisticsFragment.toFloatList(dayPhaseCounts),
                StatisticsFragment.numberLabels(), moonLegend);
    }

    @Override
    public void onBaitCounts(ArrayList<Pair<String, Integer>> baitCounts) {
        showPieChartWithLegend(catchesByPieChart, StatisticsFragment.pairIntsToFloats(baitCounts),
                StatisticsFragment.pairLabels(baitCounts), catchesByLegend);
    }

    /**
     * onCreateView calls this with the parent fragment. A parent that does not implement
     * StatsChartCallbacks throws RuntimeException, while a null parent fails instead with
     * NullPointerException from toString.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if (!(fragment instanceof StatsChartCallbacks)) {
            throw new RuntimeException(fragment.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        listener = (StatsChartCallbacks) fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Repeated on every view creation because onDestroyView clears the listener and the setup
        // calls below need it.
        onAttachFragment(getParentFragment());
        rootView = inflater.inflate(R.layout.fragment_catches_stats, container, false);

        View noTripsView = rootView.findViewById(R.id.view_catches_no_entries);
        View containerView = rootView.findViewById(R.id.view_catches_normal);
        // The empty view is shown only when there are no catches and the user has premium (others see sample data).
        // Otherwise every chart is set up, even with zero catches.
        if (FishingDataStore.countCatchesTotal() == 0 && MyApp.getInstance().isPremium()) {
            containerView.setVisibility(View.GONE);
            noTripsView.setVisibility(View.VISIBLE);
        } else {

            // Each of the six setups starts exactly one task and none reads another's views, so
            // their order only decides which task starts first.
            setupCatchesByChart();
            setupHourChart();
            setupWeekdayChart();
            setupMoonChart();
            setupMonthChart();
            setupBestConditions();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Turns every show helper into a no-op for tasks that finish after the view is gone;
        // onCreateView sets the listener again.
        listener = null;
    }
}
