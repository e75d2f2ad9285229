/*
 * Builds four pie charts of per-place statistics: catches per visit, time fished, most catches and
 * most visits. onCreateView makes the parent fragment the StatsChartCallbacks listener, then
 * either shows the no-places view or runs each load method. Each load method finds a chart and its
 * legend, lets the listener set the chart up, and starts an async task. Each task reports through
 * its listener method, which turns the result pairs into values and labels and passes them to
 * fillChart to bind the data and build the legend.
 */
package com.syrelix.fishmemo.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.PieChart;
import com.syrelix.fishmemo.StatisticsFragment;
import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.MyApp;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.callbacks.StatsChartCallbacks;
import com.syrelix.fishmemo.tasks.ChartData.PlaceAmountTask;
import com.syrelix.fishmemo.tasks.ChartData.PlaceAverageTask;
import com.syrelix.fishmemo.tasks.ChartData.PlaceCountTask;
import com.syrelix.fishmemo.tasks.ChartData.PlaceTimeTask;

import java.util.ArrayList;

public class PlacesStatsFragment extends Fragment implements
        PlaceAverageTask.PlaceAverageListener,
        PlaceTimeTask.PlaceTimeListener,
        PlaceAmountTask.PlaceAmountListener,
        PlaceCountTask.PlaceCountListener {

    private View rootView;

    private PieChart visitsChart;
    private ViewGroup visitsLegend;

    private PieChart timeFishedChart;
    private ViewGroup timeFishedLegend;

    private PieChart mostCatchesChart;
    private ViewGroup mostCatchesLegend;

    private PieChart mostVisitsChart;
    private ViewGroup mostVisitsLegend;

    /**
     * Sets up and fills the charts; cleared in onDestroyView, so task results that arrive later
     * are dropped by the null checks.
     */
    private StatsChartCallbacks listener;

    private void notifyChartReady(PieChart chart) {
        if (null != listener) {
            listener.bindChart(chart);
        }
    }

    /**
     * Binds values and labels, redraws with invalidate, then builds the legend from the bound
     * chart, so the legend follows the data just set.
     */
    private void fillChart(PieChart chart, ArrayList<Object> values, ArrayList<String> labels, ViewGroup legend) {
        if (null != listener) {
            listener.bindChartWithLabels(chart, values, labels);
            chart.invalidate();
            StatisticsFragment.fillLegend(chart, legend, getLayoutInflater(null));
        }
    }

    public static PlacesStatsFragment newInstance() {
        return new PlacesStatsFragment();
    }

    private void loadVisitsChart() {
        visitsChart = (PieChart) rootView.findViewById(R.id.chart_places_catches_per_visit);
        visitsLegend = (ViewGroup) rootView.findViewById(R.id.legend_places_catches_per_visit);
        notifyChartReady(visitsChart);
        // The fields above are set before the task starts, so onPlaceAverages finds the chart and
        // legend it must fill.
        new PlaceAverageTask(this).execute();
    }

    private void loadMostCatchesChart() {
        mostCatchesChart = (PieChart) rootView.findViewById(R.id.chart_places_most_catches);
        mostCatchesLegend = (ViewGroup) rootView.findViewById(R.id.legend_places_most_catches);
        notifyChartReady(mostCatchesChart);
        new PlaceAmountTask(this).execute();
    }

    private void loadMostVisitsChart() {
        mostVisitsChart = (PieChart) rootView.findViewById(R.id.chart_places_most_visits);
        mostVisitsLegend = (ViewGroup) rootView.findViewById(R.id.legend_places_most_visits);
        notifyChartReady(mostVisitsChart);
        new PlaceCountTask(this).execute();
    }

    private void loadTimeFishedChart() {
        timeFishedChart = (PieChart) rootView.findViewById(R.id.chart_places_time_fished);
        timeFishedLegend = (ViewGroup) rootView.findViewById(R.id.legend_places_time_fished);
        notifyChartReady(timeFishedChart);
        new PlaceTimeTask(this).execute();
    }

    @Override
    public void onPlaceAverages(ArrayList<Pair<String, Float>> result) {
        // Averages come as float pairs and use the float helpers; the other three results are
        // integer pairs.
        fillChart(visitsChart, StatisticsFragment.pairFloatsToFloats(result), StatisticsFragment.floatPairLabels(result), visitsLegend);
    }

    @Override
    public void onResult(ArrayList<Pair<String, Integer>> result) {
        // Fills the most-visits chart, which loadMostVisitsChart pairs with PlaceCountTask.
        fillChart(mostVisitsChart, StatisticsFragment.pairIntsToFloats(result), StatisticsFragment.pairLabels(result), mostVisitsLegend);
    }

    @Override
    public void onPlaceTimes(ArrayList<Pair<String, Integer>> result) {
        fillChart(timeFishedChart, StatisticsFragment.pairIntsToFloats(result), StatisticsFragment.pairLabels(result), timeFishedLegend);
    }

    @Override
    public void onPlaceAmounts(ArrayList<Pair<String, Integer>> result) {
        fillChart(mostCatchesChart, StatisticsFragment.pairIntsToFloats(result), StatisticsFragment.pairLabels(result), mostCatchesLegend);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // The parent must implement StatsChartCallbacks or view creation fails; a null parent
        // makes the toString call throw a NullPointerException instead.
        if (fragment instanceof StatsChartCallbacks) {
            listener = (StatsChartCallbacks) fragment;
        } else {
            throw new RuntimeException(fragment.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called directly with the parent fragment so the listener is set before the load methods
        // below need it.
        onAttachFragment(getParentFragment());
        rootView = inflater.inflate(R.layout.fragment_places_stats, container, false);
        View noPlacesView = rootView.findViewById(R.id.view_places_no_entries);
        View normalView = rootView.findViewById(R.id.view_places_normal);
        // The empty placeholder appears only when there are no places and the user has premium;
        // otherwise all four charts load, even with no places.
        if (FishingDataStore.countPlaces() == 0L && MyApp.getInstance().isPremium()) {
            normalView.setVisibility(View.GONE);
            noPlacesView.setVisibility(View.VISIBLE);
        } else {
            // Each callback fills only its own chart, so the four tasks do not depend on the order
            // in which their results arrive.
            loadVisitsChart();
            loadTimeFishedChart();
            loadMostCatchesChart();
            loadMostVisitsChart();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The charts belong to the destroyed view; with no listener, fillChart ignores any result
        // that comes in afterwards.
        listener = null;
    }
}
