/*
 * Shows the latest log on the home card as a planned trip, with its start time, date and place
 * name, plus start, open and cancel buttons that the caller wires up. The start button is hidden
 * while any log is ongoing, and the card expands or collapses itself through animateVisibility.
 */
package com.syrelix.fishmemo.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.FishingLog;
import com.syrelix.fishmemo.Places;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.utils.AnimationUtils;
import com.syrelix.fishmemo.utils.AppUtils;

import org.joda.time.DateTime;

public class PlannedFishingCard extends LinearLayout {

    public ImageView cancelButton;
    public ImageView openButton;
    public ImageView startButton;
    private View rootView;
    private TextView placeView;
    private TextView dateView;
    private TextView timeView;

    public PlannedFishingCard(Context context) {
        super(context);

        initViews();
    }

    private void initViews() {
        rootView = ((LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.card_home_planned, this, true);

        timeView = (TextView) rootView.findViewById(R.id.planned_time_of_day);
        dateView = (TextView) rootView.findViewById(R.id.planned_date);
        placeView = (TextView) rootView.findViewById(R.id.planned_place);

        // Values are set before the buttons are looked up; setValues only uses the three text
        // views found above.
        setValues(FishingDataStore.getLatestLog());

        startButton = (ImageView) rootView.findViewById(R.id.planned_start);
        openButton = (ImageView) rootView.findViewById(R.id.planned_open_fishing);
        cancelButton = (ImageView) rootView.findViewById(R.id.planned_cancel_fishing);

        updateStartButton();
    }

    /**
     * Visibility is only set here, so this must be called again when a log starts or ends.
     */
    public void updateStartButton() {
        if (FishingDataStore.isAnyLogOngoing()) {
            startButton.setVisibility(GONE);
        } else {
            startButton.setVisibility(VISIBLE);
        }
    }

    /**
     * 0 expands the card over 400 ms; any other value collapses it.
     */
    public void animateVisibility(int visibility) {
        if (visibility == 0) {
            AnimationUtils.expand(this, 400);
        } else {
            AnimationUtils.collapse(this, 400);
        }
    }

    public void setValues(FishingLog log) {
        // With a null log the text views keep their layout values.
        if (log != null) {
            DateTime startTime = new DateTime(log.startTime);
            String timeString = startTime.toString(AppUtils.timePattern());
            String dateString = startTime.toString("EEE, MMM dd, YYYY");
            timeView.setText(timeString);
            dateView.setText(dateString);

            // Any exception from the place lookup, including reading the name of a place that
            // isn't found, shows n/a instead.
            try {
                final Places p = FishingDataStore.getPlace(log.place);
                placeView.setText(p.name);
            } catch (Exception e) {
                placeView.setText(getContext().getString(R.string.n_a));
            }
        }
    }
}
