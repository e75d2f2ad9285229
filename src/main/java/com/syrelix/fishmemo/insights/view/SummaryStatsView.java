/*
 * Presenter contract whose Callback receives a WeatherSummary object to display, or a notice that
 * no summary exists.
 */
package com.syrelix.fishmemo.insights.view;

import com.syrelix.fishmemo.dto.WeatherSummary;
import com.syrelix.fishmemo.mvp.presenter.Presenter;

public interface SummaryStatsView extends Presenter {
    public interface Callback {
        public void showSummary(WeatherSummary summaryInfo);
        public void showNoSummary();
    }
}
