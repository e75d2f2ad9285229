/*
 * Home card summarising all fishing logs: totals, time fished, catch averages and how long ago the
 * last trip ended. updateContent picks between the stats content and an empty-state layout by the
 * log count, and when there are logs loadStats hands five text views to a ChartData summary task
 * and sets the last-trip line itself. expandStats hides the card when there are no logs and
 * reveals it with fresh content only when it was hidden.
 */
package com.syrelix.fishmemo.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.FishingLog;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.tasks.ChartData;
import com.syrelix.fishmemo.utils.AnimationUtils;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DrawableTinter;

import org.joda.time.DateTime;

public class StatisticsCard extends LinearLayout {

    public ImageView showStatsButton;
    private TextView lastTripView;
    private TextView avgCatchesView;
    private TextView catchesPerTripView;
    private TextView timeFishedView;
    private TextView totalTripsView;
    private View noEntriesLayout;
    private ViewGroup contentLayout;
    private TextView totalCatchesView;
    private ImageView statsImage;

    public StatisticsCard(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        View rootView = ((LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.card_home_statistics, this, true);

        showStatsButton = (ImageView) rootView.findViewById(R.id.btn_show_stats);
        statsImage = (ImageView) rootView.findViewById(R.id.stats_img);
        DrawableTinter.tintImageView(statsImage, R.color.primary);
        contentLayout = (ViewGroup) rootView.findViewById(R.id.trips_content_layout);
        noEntriesLayout = rootView.findViewById(R.id.trips_no_entries_layout);
        totalTripsView = (TextView) rootView.findViewById(R.id.stats_total_trips);
        timeFishedView = (TextView) rootView.findViewById(R.id.stats_time_fished);
        catchesPerTripView = (TextView) rootView.findViewById(R.id.stats_catches_per_trip);
        avgCatchesView = (TextView) rootView.findViewById(R.id.stats_avg_catches_per_trip);
        lastTripView = (TextView) rootView.findViewById(R.id.stats_last_trip);
        totalCatchesView = (TextView) rootView.findViewById(R.id.stats_total_catches);
        // Content is filled during construction, so the card shows figures or the empty state at
        // once.
        updateContent();
    }

    public void loadStats() {
        // load async with ChartData
        ChartData.SummaryTask data = new ChartData.SummaryTask(totalTripsView,
                timeFishedView, catchesPerTripView, avgCatchesView, totalCatchesView);
        // The task writes its five views itself; this method goes on without waiting for it.
        data.execute();

        if (FishingDataStore.isAnyLogOngoing()) {
            lastTripView.setText(R.string.now_ongoing);
        } else {
            FishingLog l = FishingDataStore.getPreviousLog();
            if (l != null) {
                // Elapsed whole seconds since the previous log's end, coarsely formatted; e.g. a
                // trip that ended 2 hours ago passes 7200.
                long sinceDiff = (DateTime.now().getMillis() -
                        new DateTime(l.endTime).getMillis()) / 1000;

                lastTripView.setText(getContext().getString(R.string.time_ago, AppUtils.formatDurationCoarse(sinceDiff)));
            } else {
                lastTripView.setText(R.string.n_a);
            }
        }
    }

    public void expandStats() {
        if (FishingDataStore.countLogs() == 0) {
            setVisibility(GONE);
        } else {
            // Content is refreshed before the expand so the revealed card shows current figures;
            // an already visible card is left untouched.
            if (getVisibility() == GONE) {
                updateContent();
                AnimationUtils.expand(StatisticsCard.this, 400);
            }
        }
    }

    public void updateContent() {
        if (FishingDataStore.countLogs() == 0) {
            contentLayout.setVisibility(GONE);
            noEntriesLayout.setVisibility(VISIBLE);
        } else {
            contentLayout.setVisibility(VISIBLE);
            noEntriesLayout.setVisibility(GONE);
            loadStats();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces the width to the parent's measured width, limited by the width spec, and keeps
        // the normal height; expects the parent to be a ViewGroup.
        setMeasuredDimension(LinearLayout.resolveSize(((ViewGroup) getParent())
                .getMeasuredWidth(), widthMeasureSpec), LinearLayout.resolveSize(getMeasuredHeight(), heightMeasureSpec));
    }
}
