/*
 * Shows the statistics screen as three swipeable pages, fishing log, catches and places, linked to
 * the activity's tab bar, and does the chart setup for them through StatsChartCallbacks. bindChart
 * applies styling by chart type, and bindChartWithLabels turns a list of Float values plus
 * matching labels into bar or pie data. The static helpers build those value and label lists from
 * arrays and pairs, and fillLegend draws a sorted, colour-keyed legend next to a pie chart. The
 * fragment also registers as the activity's ad listener while attached and shows a sample-data
 * overlay with an upgrade button to non-premium users, refreshing the pages once a purchase is
 * restored.
 */
package com.syrelix.fishmemo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.cardview.widget.CardView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.syrelix.fishmemo.activity.UpgradeActivity;
import com.syrelix.fishmemo.callbacks.StatsChartCallbacks;
import com.syrelix.fishmemo.fragments.CatchesStatsFragment;
import com.syrelix.fishmemo.fragments.PlacesStatsFragment;
import com.syrelix.fishmemo.fragments.TripsStatsFragment;
import com.syrelix.fishmemo.utils.AnimationUtils;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DebugLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Statistics screen with tabs for the fishing log, catches and places.
 */
public class StatisticsFragment extends Fragment implements StatsChartCallbacks, MainActivity.AdHost {

    /**
     * Cached from onAttach and used in every later callback for the shared fab, tab bar and ad
     * view.
     */
    private MainActivity activity;

    private View rootView;
    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    private StatsPagerAdapter pagerAdapter;
    private View sampleDataLayout;
    private CardView upgradeButton;

    public class StatsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        /**
         * Must match the number of cases that getItem and getPageTitle handle.
         */
        private int pageCount = 3;

        public StatsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Treats every item's position as changed.
         */
        @Override
        public int getItemPosition(Object object){
            // Equals PagerAdapter.POSITION_NONE, so each notifyDataSetChanged drops and rebuilds
            // all pages, which onPurchaseHistoryRestored relies on to reload them with real data.
            return -2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.fishing_log);
                case 1:
                    return getString(R.string.catches);
                case 2:
                    return getString(R.string.places);
                default:
                    return "Page " + position;
            }
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return TripsStatsFragment.newInstance();
                case 1:
                    return CatchesStatsFragment.newInstance();
                case 2:
                    return PlacesStatsFragment.newInstance();
                default:
                    // Unreachable while getCount returns 3.
                    return null;
            }
        }
    }

    /**
     * Removes entries with a value of 0 from the given pie data.
     * @param data the pie data
     * @return the same pie data with 0 values removed
     */
    private com.github.mikephil.charting.data.PieData removeEmptyEntries(com.github.mikephil.charting.data.PieData data) {
		com.github.mikephil.charting.data.DataSet dataSet = data.getDataSet();
        // The count is read once before the loop, so entries removed inside it are not reflected
        // in the loop bound.
        int size = dataSet.getEntryCount();
        DebugLog.debug("dataSize: " + size);
        for (int i = 0; i < size; i++) {
            DebugLog.debug("Entry: " + i + " - " + dataSet.getEntryForXIndex(i));
            // Entries are looked up by x index, which setPieData sets equal to each value's
            // position in the input list.
            if (dataSet.getEntryForXIndex(i).getVal() == 0) {
                dataSet.removeEntry(i);
                DebugLog.debug("removed: " + i);
            }
        }
		return data;
	}

	private ArrayList<Integer> createColors(List<Entry> entries) {
		Resources res = getResources();
		// Colours are assigned in this order, so the first entry always gets the primary colour
		// and the second the accent colour.
		int[] colors = {res.getColor(R.color.primary), res.getColor(R.color.accent),
			res.getColor(R.color.RoyalBlue),
            res.getColor(R.color.red), res.getColor(R.color.RosyBrown),
			res.getColor(R.color.holo_blue_dark), res.getColor(R.color.gray),
			res.getColor(R.color.silver), res.getColor(R.color.win8_lime)};
		ArrayList<Integer> colorList = new ArrayList<>();
		int size = entries.size();
		DebugLog.debug("list size: " + size);
		for (int i = 0; i < size; i++) {
			// Entry i gets colours[i]; with nine colours defined, the list has one colour per
			// remaining pie slice.
			colorList.add(i, colors[i]);
		}
		return colorList;
	}

	private void setupPieChart(PieChart chart) {
		chart.setDescription("");
		chart.setDrawHoleEnabled(false);
		// Slice values are drawn as percentages of the total, which the formatter in
		// stylePieDataSet then renders with a percent sign.
		chart.setUsePercentValues(true);
		chart.getLegend().setEnabled(false);
		chart.setClickable(false);
		chart.setLongClickable(false);
		chart.setTouchEnabled(false);
		chart.setDrawSliceText(false);
	}

	/**
	 * Rebuilds the legend from the chart's current data, so it must be called after setData; when
	 * the chart has no data, the existing legend views stay as they are.
	 */
	public static void fillLegend(PieChart chart, ViewGroup legendLayout, LayoutInflater inflater) {
		com.github.mikephil.charting.data.PieData data = chart.getData();
		if (data != null) {
			legendLayout.removeAllViews();
            com.github.mikephil.charting.data.DataSet dataSet = data.getDataSet();
            // Copies are taken so that clearing them below leaves the chart's own entry and colour
            // lists untouched.
            List<Entry> entries = new ArrayList<>(dataSet.getYVals());
            List<Integer> colors = new ArrayList<>(dataSet.getColors());
            int size = entries.size();
            List<Pair<Entry, Integer>> list = new ArrayList<>();
			for (int i = 0; i < size; i++) {
                // Entries and colours are paired by index before sorting so each legend row keeps
                // its slice's colour.
                list.add(i, new Pair<Entry, Integer>(entries.get(i), colors.get(i)));
            }
            entries.clear();
            colors.clear();
            // Sort by entry value, highest first:
            Collections.sort(list, new Comparator<Pair<Entry, Integer>>() {
                @Override
                public int compare(Pair<Entry, Integer> left, Pair<Entry, Integer> right) {
                    // Sorts in descending order, for example values 2, 7 and 5 give legend rows 7,
                    // 5, 2.
                    return left.first.getVal() > right.first.getVal() ? -1 : 1;
                }
            });
			size = list.size();
            // One legend layout holds three parallel columns, colour swatches, labels and values,
            // which stay aligned because each loop pass adds exactly one view to each column.
            ViewGroup legendView = (ViewGroup) inflater.inflate(R.layout.item_pie_legend, legendLayout, false);
            ViewGroup colorLayout = (ViewGroup) legendView.findViewById(R.id.color_layout);
            ViewGroup infoLayout = (ViewGroup) legendView.findViewById(R.id.info_layout);
            ViewGroup percentLayout = (ViewGroup) legendView.findViewById(R.id.percent_layout);
            for (int i = 0; i < size; i++) {
                Entry entry = list.get(i).first;
                int color = list.get(i).second;

                // TextView for label:
                TextView infoView = new TextView(MyApp.getInstance());
                LayoutParams infoParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
                infoView.setLayoutParams(infoParams);
                infoView.setEllipsize(TextUtils.TruncateAt.END);
                infoView.setMinWidth(AppUtils.dpToPx(32));
                infoView.setSingleLine(true);
                infoView.setTextColor(MyApp.getInstance().getResources().getColor(R.color.primary_text));
                infoView.setTextSize(12);
                infoView.setGravity(Gravity.CENTER_VERTICAL);

                // TextView for value:
                TextView valueView = new TextView(MyApp.getInstance());
                LayoutParams valueParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
                valueView.setLayoutParams(valueParams);
                valueView.setSingleLine(true);
                valueView.setTextColor(MyApp.getInstance().getResources().getColor(R.color.primary_text));
                valueView.setTextSize(12);
                valueView.setGravity(Gravity.CENTER_VERTICAL);

                // View with color:
                View colorView = new ImageView(MyApp.getInstance());
                // Swatches are 12 dp squares with a 2 dp margin above and below, so their height
                // matches the 12-point text rows.
                LayoutParams colorParams = new LayoutParams(AppUtils.systemDpToPx(12), AppUtils.systemDpToPx(12), 1);
                colorView.setLayoutParams(colorParams);
                MarginLayoutParams margins = (MarginLayoutParams) colorView.getLayoutParams();
                margins.bottomMargin = AppUtils.dpToPx(2);
                margins.topMargin = AppUtils.dpToPx(2);
                colorView.setBackgroundColor(color);

                // Alternative label layout for moon phase charts:
                if (chart.getId() == R.id.trips_moon_phase_chart
                        || chart.getId() == R.id.chart_catches_by_moon_phase) {
                    // For moon phase charts the x label is the phase number as text, and it
                    // selects a moon icon shown in place of the text label; a label that is not an
                    // integer would throw NumberFormatException here.
                    int moonPhase = Integer.parseInt(chart.getXValue(entry.getXIndex()));
                    infoView.setText("");
                    infoView.setCompoundDrawablesWithIntrinsicBounds(AppUtils.findDrawableId(AppUtils.moonIconName(moonPhase)), 0, 0, 0);
                } else {
                    infoView.setText(chart.getXValue(entry.getXIndex()));
                }
                if (chart.getId() == R.id.chart_places_catches_per_visit) {
                    DecimalFormat df = new DecimalFormat("#0.0");
                    // Catches per visit show one decimal, for example 2.34 becomes "2.3".
                    valueView.setText(df.format(entry.getVal()));
                } else if (chart.getId() == R.id.chart_places_time_fished) {
                    // Time fished is truncated to a long before formatting as a duration.
                    valueView.setText(AppUtils.formatDuration((long) entry.getVal()));
                } else {
                    // All other charts show the value rounded to a whole number, for example 2.5
                    // becomes "3".
                    valueView.setText("" + Math.round(entry.getVal()));
                }

                colorLayout.addView(colorView);
                infoLayout.addView(infoView);
                percentLayout.addView(valueView);
            }
            percentLayout.setMinimumWidth(percentLayout.getMeasuredWidth());
			legendLayout.addView(legendView);
		}
	}

	/**
	 * Values must be Float objects, as produced by the list helpers below, or the cast in the loop
	 * throws ClassCastException.
	 */
	private void setPieData(PieChart chart, ArrayList<Object> values, List<String> labels) {
		ArrayList<Entry> yVals1 = new ArrayList<>();

		int size = values.size();
		for (int i = 0; i < size; i++) {
            DebugLog.debug("adding entry: " + i + " - " + values.get(i));
			// The x index is the position in values, which lines each entry up with the label at
			// the same position in labels.
			yVals1.add(i, new Entry((Float) values.get(i), i));
		}

		com.github.mikephil.charting.data.PieDataSet dataSet = new com.github.mikephil.charting.data.PieDataSet(yVals1, "");
		com.github.mikephil.charting.data.PieData data = new com.github.mikephil.charting.data.PieData(labels, dataSet);
		// Zero slices are dropped before styling so that createColors sizes the colour list for
		// the entries that remain.
		data = removeEmptyEntries(data);

		stylePieDataSet(data, dataSet);
		// Animates 400 ms along x and 800 ms along y when the data is drawn.
		chart.animateXY(400, 800);
		chart.setData(data);
	}

	private void setupBarChart(com.github.mikephil.charting.charts.BarChart chart) {
        DebugLog.debug("setting up bar chart");
		chart.setDrawBarShadow(false);
		chart.setClickable(false);
		chart.setTouchEnabled(false);
		chart.setGridBackgroundColor(getResources().getColor(R.color.white));
		chart.setBackgroundColor(getResources().getColor(R.color.white));
		chart.setDescription("");
		com.github.mikephil.charting.components.YAxis leftAxis = chart.getAxisLeft();
		chart.getAxisRight().setEnabled(false);
		// Bars grow from zero, and the 20 percent top space leaves room for the value text above
		// the tallest bar.
		leftAxis.setStartAtZero(true);
		leftAxis.setSpaceTop(20f);
		leftAxis.setSpaceBottom(0f);
		leftAxis.setDrawGridLines(false);
		leftAxis.setDrawAxisLine(false);
		leftAxis.setDrawLabels(false);
		com.github.mikephil.charting.components.XAxis xAxis = chart.getXAxis();
		xAxis.setPosition(com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawAxisLine(false);
		// Labels are spaced so that every x label can be drawn rather than skipped when they
		// crowd.
		xAxis.setSpaceBetweenLabels(1);
		chart.getLegend().setEnabled(false);
	}

	private void setBarData(com.github.mikephil.charting.charts.BarChart chart, ArrayList<Object> values, List<String> labels) {
		ArrayList<BarEntry> yVals = new ArrayList<>();

		int size = values.size();
		for (int i = 0; i < size; i++) {
			// As in setPieData, each value must be a Float and its x index is its list position.
			yVals.add(new BarEntry((Float) values.get(i), i));
		}

		com.github.mikephil.charting.data.BarDataSet dataSet = new com.github.mikephil.charting.data.BarDataSet(yVals, "");
		com.github.mikephil.charting.data.BarData data = new com.github.mikephil.charting.data.BarData(labels, dataSet);
		styleBarDataSet(data, dataSet);

		chart.animateXY(400, 800);
		chart.setData(data);
	}

	private void styleBarDataSet(com.github.mikephil.charting.data.BarData data, com.github.mikephil.charting.data.BarDataSet dataSet) {
		data.setValueTextSize(10f);
		data.setValueTextColor(getResources().getColor(R.color.primary_text));
		dataSet.setColor(getResources().getColor(R.color.RoyalBlue));
		dataSet.setValueFormatter(new com.github.mikephil.charting.formatter.ValueFormatter(){
            @Override
            public String getFormattedValue(float val, Entry entry, int i, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
                // Drops a trailing zero, for example 3.0 is shown as "3" and 4.5 as "4.5".
                DecimalFormat df = new DecimalFormat("#0.#");
                return df.format(val);
            }
        });
	}

	private void stylePieDataSet(com.github.mikephil.charting.data.PieData data, com.github.mikephil.charting.data.PieDataSet dataSet) {
		// Values are hidden for the whole data object, which overrides the per-dataset setting a
		// few lines below.
		data.setDrawValues(false);
		dataSet.setSliceSpace(4f);
		dataSet.setSelectionShift(0f);
		dataSet.setColors(createColors(dataSet.getYVals()));
		dataSet.setValueTextSize(10f);
		dataSet.setValueTextColor(getResources().getColor(R.color.white));
		dataSet.setDrawValues(true);
		dataSet.setValueFormatter(new com.github.mikephil.charting.formatter.ValueFormatter(){
            @Override
            public String getFormattedValue(float val, Entry entry, int i, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
                // Rounds the percentage to a whole number, for example 37.6 is shown as "38 %".
                DecimalFormat df = new DecimalFormat("#0");
                return df.format(val) + " %";
            }
        });
	}

	/**
	 * Returns Object lists because bindChartWithLabels takes ArrayList<Object>; each element is a
	 * Float, matching the casts in setPieData and setBarData.
	 */
	public static ArrayList<Object> toFloatList(int[] array) {
		ArrayList<Object> list = new ArrayList<>();
		for (int i = 0; i < array.length; i++) {
			list.add(i, (float) array[i]);
		}
		return list;
	}

    /**
     * Reverses the order so the values line up with monthLabels, which also runs from the last
     * index down to the first.
     */
    public static ArrayList<Object> toReversedFloatList(int[] array) {
        ArrayList<Object> list = new ArrayList<>();
        for (int i = array.length - 1; i >= 0; i--) {
            list.add((float) array[i]);
        }
        return list;
    }

	/**
	 * Keeps only the counts of the pairs; pairLabels returns the matching names in the same order.
	 */
	public static ArrayList<Object> pairIntsToFloats(ArrayList<Pair<String, Integer>> array) {
		ArrayList<Object> list = new ArrayList<>();
		int size = array.size();
		for (int i = 0; i < size; i++) {
			list.add(i, (float) array.get(i).second);
		}
		return list;
	}

	public static ArrayList<Object> pairFloatsToFloats(ArrayList<Pair<String, Float>> array) {
		ArrayList<Object> list = new ArrayList<>();
		int size = array.size();
		for (int i = 0; i < size; i++) {
			list.add(i, array.get(i).second);
		}
		return list;
	}

    public StatisticsFragment() {
        // Required empty public constructor
    }

    public static StatisticsFragment newInstance() {
        return new StatisticsFragment();
    }

    public static ArrayList<String> weekdayLabels() {
        ArrayList<String> labels = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // 1 January 2006 was a Sunday, so the labels run Sunday to Saturday as short day names
            // in the device's locale.
            DateTime dt = new DateTime(2006, 1, i+1, 0, 0);
            labels.add(i, dt.toString("EEE"));
        }
        return labels;
    }

	public static ArrayList<String> pairLabels(ArrayList<Pair<String, Integer>> array) {
        ArrayList<String> labels = new ArrayList<>();
        int size = array.size();
		for (int i = 0; i < size; i++) {
			labels.add(i, array.get(i).first);
		}
        return labels;
	}

    public static ArrayList<String> monthLabels() {
        ArrayList<String> labels = new ArrayList<>();
        // Runs from December down to January; the year is only needed to build a date and does not
        // affect the month names.
        for (int i = 12; i > 0; i--) {
            DateTime dt = new DateTime(2015, i, 1, 0, 0);
            labels.add(dt.toString("MMM"));
        }
        return labels;
    }

	public static ArrayList<String> floatPairLabels(ArrayList<Pair<String, Float>> array) {
        ArrayList<String> labels = new ArrayList<>();
        int size = array.size();
		for (int i = 0; i < size; i++) {
			labels.add(i, array.get(i).first);
		}
        return labels;
	}

	public static ArrayList<String> numberLabels() {
        ArrayList<String> labels = new ArrayList<>();
        // Labels "0" to "7", one per x index for eight values.
        for (int i = 0; i < 8; i++) {
            labels.add(i, String.valueOf(i));
        }
        return labels;
	}

    /**
     * Chart setup only; data is supplied later through bindChartWithLabels.
     */
    @Override
    public void bindChart(Object chart) {
        if (chart instanceof com.github.mikephil.charting.charts.BarChart) {
            setupBarChart((com.github.mikephil.charting.charts.BarChart) chart);
        } else if (chart instanceof LineChart) {
            // Line charts get no extra setup.
        } else if (chart instanceof PieChart) {
            setupPieChart((PieChart) chart);
        }
    }

    @Override
    public void bindChartWithLabels(Object chart, ArrayList<Object> values, List<String> labels) {
        if (chart instanceof com.github.mikephil.charting.charts.BarChart) {
            setBarData((com.github.mikephil.charting.charts.BarChart) chart, values, labels);
        } else if (chart instanceof PieChart) {
            setPieData((PieChart) chart, values, labels);
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        DebugLog.debug("onUserPurchasedPro");
        // Hide the sample data overlay:
        AnimationUtils.collapse(sampleDataLayout, 400);
        // Wait 400ms until the animation has finished, then refresh the pages:
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Works because getItemPosition returns POSITION_NONE, so the pages are rebuilt
                // now that the user is premium.
                pagerAdapter.notifyDataSetChanged();
            }
        }, 400);
    }

    @Override
    public void onAdLoaded() {
        // Keeps the activity's ad hidden while this screen is shown, even when an ad finishes
        // loading afterwards.
        activity.adView.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((MainActivity) getActivity()).updateTitleForMenu(R.id.statistics);
        activity = (MainActivity) context;
        // Registers for ad callbacks while attached; onDetach removes the registration so the
        // activity does not keep calling a detached fragment.
        activity.adListener = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called and the statistics menu would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears the items added by the activity and other fragments so only the statistics menu
        // is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_statstics, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity.fab.clearAnimation();
        activity.fab.setVisibility(View.GONE);
        activity.tabLayout.setVisibility(View.VISIBLE);
        activity.adView.setVisibility(View.GONE);

        rootView = inflater.inflate(R.layout.fragment_statistics, container, false);
        sampleDataLayout = rootView.findViewById(R.id.stats_sample_data_layout);
        upgradeButton = (CardView) rootView.findViewById(R.id.btn_upgrade_to_premium);
        upgradeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The result is delivered to the activity, not to this fragment, since the
                // activity starts the upgrade screen.
                activity.startActivityForResult(new Intent(activity, UpgradeActivity.class), 769);
            }
        });

        if (!MyApp.getInstance().isPremium()) {
            sampleDataLayout.setVisibility(View.VISIBLE);
        }

        viewPager = (CustomViewPager) rootView.findViewById(R.id.statsPager);
        tabLayout = activity.tabLayout;
        viewPager.setPagingEnabled(true);
        // A limit of 2 on either side keeps all three pages alive, so swiping between tabs does
        // not rebuild their charts.
        viewPager.setOffscreenPageLimit(2);
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        pagerAdapter = new StatsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The tab bar belongs to the activity and is shared, so it is linked to this pager every
        // time the view is created.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Shows the ad again on leaving this screen, but only when one has loaded and the user is
        // not premium.
        if (activity.adLoaded && !MyApp.getInstance().isPremium()) {
            activity.adView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity.adListener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
