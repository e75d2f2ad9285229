/*
 * Declares a view that takes a catch date string with its DateTime, and a nested Presenter fed
 * date selections and weather summaries.
 */
package com.syrelix.fishmemo.presenter.view;

import com.syrelix.fishmemo.dto.WeatherSummary;
import com.syrelix.fishmemo.mvp.view.ViewContract;

import org.joda.time.DateTime;

public interface FishDateView extends ViewContract {
    void setDate(String catchDate, DateTime dateTime);

    interface Presenter {
        void onDateSelected();
        void setSpot(WeatherSummary weatherSummary);
    }
}
