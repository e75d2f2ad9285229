/*
 * Shared base for the fish presenters: each public action method starts one stats job on a list of
 * Fish and attaches it, passing the inherited view and model with this object as the callback.
 * processFishes starts all five jobs on the same list, and subclasses override it to add their own
 * jobs. Every show callback forwards to the WeatherListener given at construction. Results become
 * calls such as showMessage, showStatus, showError or showCity, and empty results become
 * showLoading, hideLoading, clearView, refresh or showEmpty.
 */
package com.syrelix.fishmemo.presenter.view.impl;

import com.syrelix.fishmemo.Fish;
import com.syrelix.fishmemo.executor.Poster;
import com.syrelix.fishmemo.executor.TaskExecutor;
import com.syrelix.fishmemo.dto.FishingDetails;
import com.syrelix.fishmemo.insights.view.NoteStatsView;
import com.syrelix.fishmemo.insights.view.PlaceStatsView;
import com.syrelix.fishmemo.insights.view.TimeStatsView;
import com.syrelix.fishmemo.insights.view.TitleStatsView;
import com.syrelix.fishmemo.insights.view.WeatherStatsView;
import com.syrelix.fishmemo.insights.presenter.MaxLengthTask;
import com.syrelix.fishmemo.insights.presenter.MaxWeightTask;
import com.syrelix.fishmemo.insights.presenter.PlaceStatsPresenter;
import com.syrelix.fishmemo.insights.presenter.TimeStatsPresenter;
import com.syrelix.fishmemo.insights.presenter.WeatherStatsPresenter;
import com.syrelix.fishmemo.mvp.view.BaseView;
import com.syrelix.fishmemo.callback.WeatherListener;
import com.syrelix.fishmemo.presenter.view.FishView;

import java.util.List;

public abstract class BaseFishPresenter extends BaseView implements FishView, TitleStatsView.Callback, NoteStatsView.Callback, PlaceStatsView.Callback, TimeStatsView.Callback, WeatherStatsView.Callback {
    /**
     * Target of every show callback below; it is fixed in the constructor.
     */
    private WeatherListener listener;

    public BaseFishPresenter(TaskExecutor executor, Poster poster, WeatherListener listener) {
        super(executor, poster);
        this.listener = listener;
    }

    /**
     * Attaching the TimeStatsPresenter starts it; its outcome returns through one of the callbacks
     * implemented here.
     */
    public void deleteFishes(List<Fish> fishes) {
        new TimeStatsPresenter(view, model, this, fishes).attach();
    }

    /**
     * Each callback maps to one fixed listener call; for example, an hour string becomes
     * listener.showMessage(hour).
     */
    @Override
    public void showHour(String hour) {
        listener.showMessage(hour);
    }

    @Override
    public void showNoHour() {
        listener.showLoading();
    }

    public void updateFishes(List<Fish> fishes) {
        new PlaceStatsPresenter(view, model, this, fishes).attach();
    }

    @Override
    public void showPlace(String place) {
        listener.showStatus(place);
    }

    public void moveFishes(List<Fish> fishes) {
        new WeatherStatsPresenter(view, model, this, fishes).attach();
    }

    @Override
    public void showWeather(FishingDetails weather) {
        listener.showWeather(weather);
    }

    public void exportFishes(List<Fish> fishes) {
        new MaxWeightTask(view, model, this, fishes).attach();
    }

    @Override
    public void showTitle(String title) {
        listener.showError(title);
    }

    public void shareFishes(List<Fish> fishes) {
        new MaxLengthTask(view, model, this, fishes).attach();
    }

    @Override
    public void showNote(String note) {
        listener.showCity(note);
    }

    /**
     * Starts the jobs in the order export, share, update, delete, move, all on the same list;
     * subclasses call this first and then start their own jobs.
     */
    public void processFishes(List<Fish> fishes) {
        exportFishes(fishes);
        shareFishes(fishes);
        updateFishes(fishes);
        deleteFishes(fishes);
        moveFishes(fishes);
    }

    @Override
    public void showNoTitle() {
        listener.hideLoading();
    }

    @Override
    public void showNoPlace() {
        listener.clearView();
    }

    @Override
    public void showNoNote() {
        listener.refresh();
    }

    @Override
    public void showNoWeather() {
        listener.showEmpty();
    }
}
