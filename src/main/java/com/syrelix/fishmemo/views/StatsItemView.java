/*
 * Builds one stats row of three labeled values from the item_list_stats layout. It is not a View
 * itself: it inflates the layout, keeps it, and hands it out through getView. The int constructor
 * shows catch totals for mode 0 or fishing-time counts for mode 1. The log-id constructor shows
 * one log's catch count, average weight and total weight. All values come from static
 * FishingDataStore calls made once, at construction.
 */
package com.syrelix.fishmemo.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.utils.AppUtils;

public class StatsItemView {

    private TextView firstStatDescription;
    private TextView firstStatText;
    private TextView secondStatDescription;
    private TextView secondStatText;
    private TextView thirdStatDescription;
    private TextView thirdStatText;
    private Context context;
    private View view;
    /**
     * 0 shows catch totals and 1 fishing time; any other value leaves the third label and all
     * values unset.
     */
    private int mode = 0;

    public StatsItemView(Context context, LayoutInflater inflater, int mode) {
        this.context = context;
        // Inflated without a parent; the caller attaches getView() where needed.
        view = inflater.inflate(R.layout.item_list_stats, null);
        this.mode = mode;
        bindViews();
        // setDefaultLabels reads mode, so mode must be assigned before this call.
        setDefaultLabels();
        switch (mode) {
            case 0:
                bindTotalStats();
                break;

            case 1:
                bindFishingTimeStats();
                break;
        }
    }

    /**
     * This constructor leaves mode at 0; mode only matters to the int constructor's label and
     * value choice.
     */
    public StatsItemView(Context context, LayoutInflater inflater, String log_id) {
        this.context = context;

        view = inflater.inflate(R.layout.item_list_stats, null);
        bindViews();
        setWeightLabels();
        bindStats(log_id);
    }

    private void bindViews() {
        firstStatDescription = (TextView) view.findViewById(R.id.first_stat_description);
        firstStatText = (TextView) view.findViewById(R.id.first_stat_text);
        secondStatDescription = (TextView) view.findViewById(R.id.second_stat_description);
        secondStatText = (TextView) view.findViewById(R.id.second_stat_text);
        thirdStatDescription = (TextView) view.findViewById(R.id.third_stat_description);
        thirdStatText = (TextView) view.findViewById(R.id.third_stat_text);
    }

    private void setWeightLabels() {
        firstStatDescription.setText(context.getString(R.string.total));
        secondStatDescription.setText(context.getString(R.string.average_weight));
        thirdStatDescription.setText(context.getString(R.string.total_weight));
    }

    private void setDefaultLabels() {
        firstStatDescription.setText(context.getString(R.string.total));
        secondStatDescription.setText(context.getString(R.string.this_month));
        switch (mode) {
            case 0:
                thirdStatDescription.setText(context.getString(R.string.total_weight));
                break;

            case 1:
                thirdStatDescription.setText(context.getString(R.string.time_spent_fishing));
                break;
        }
    }

    public View getView() {
        return view;
    }

    public void bindStats(String log_id) {
        firstStatText.setText(FishingDataStore.countCatchesInLog(log_id) + "");
        // The store returns weights as strings, parsed with Float.parseFloat; a non-numeric string
        // throws NumberFormatException.
        secondStatText.setText(AppUtils.formatWeight(Float.parseFloat(FishingDataStore.getAverageWeight(log_id)), true));
        thirdStatText.setText(AppUtils.formatWeight(Float.parseFloat(FishingDataStore.getTotalWeightInLog(log_id)), true));
    }

    public void bindTotalStats() {
        firstStatText.setText(FishingDataStore.countCatchesTotal() + "");
        // The monthly total is shown as the store returns it, unlike the count beside it, which is
        // turned into text with + "".
        secondStatText.setText(FishingDataStore.getMonthlyCatchTotal());
        thirdStatText.setText(AppUtils.formatWeight(Float.parseFloat(FishingDataStore.getTotalWeightAll()), true));
    }

    public void bindFishingTimeStats() {
        firstStatText.setText(FishingDataStore.countLogs() + "");
        secondStatText.setText(FishingDataStore.countLogsThisMonth());
        thirdStatText.setText(FishingDataStore.getTotalFishingTime());
    }
}
