/*
 * Bridges date selection to weather statistics. setDate starts a CatchWeatherTask for the name and
 * date. The task's outcome goes to the FishDateView.Presenter given at construction: a summary
 * through setSpot, and its absence through onDateSelected.
 */
package com.syrelix.fishmemo.presenter.view.impl;

import com.syrelix.fishmemo.executor.Poster;
import com.syrelix.fishmemo.executor.TaskExecutor;
import com.syrelix.fishmemo.dto.WeatherSummary;
import com.syrelix.fishmemo.insights.view.SummaryStatsView;
import com.syrelix.fishmemo.insights.presenter.CatchWeatherTask;
import com.syrelix.fishmemo.mvp.view.BaseView;
import com.syrelix.fishmemo.presenter.view.FishDateView;

import org.joda.time.DateTime;

public class FishDatePresenter extends BaseView implements FishDateView, SummaryStatsView.Callback {
    private FishDateView.Presenter presenter;

    public FishDatePresenter(TaskExecutor executor, Poster poster, FishDateView.Presenter presenter) {
        super(executor, poster);
        this.presenter = presenter;
    }

    @Override
    public void setDate(String name, DateTime date) {
        // A new task is created and attached on every call; name carries the view contract's catch
        // date string.
        new CatchWeatherTask(view, model, this, name, date).attach();
    }

    @Override
    public void showSummary(WeatherSummary summary) {
        presenter.setSpot(summary);
    }

    @Override
    public void showNoSummary() {
        presenter.onDateSelected();
    }
}
