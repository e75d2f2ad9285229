/*
 * Detail presenter that adds a species job and a bait job to the five inherited ones. Their
 * results go to the FishDetailView.Presenter, which also serves as the base class's
 * WeatherListener. loadDetailByName starts a LoadWeatherListTask for a name. A catch list arriving
 * at showCatches is fed back into processFishes, and an empty result drives the presenter through
 * a fixed sequence.
 */
package com.syrelix.fishmemo.presenter.view.impl;

import com.syrelix.fishmemo.Fish;
import com.syrelix.fishmemo.executor.Poster;
import com.syrelix.fishmemo.executor.TaskExecutor;
import com.syrelix.fishmemo.insights.presenter.BaitStatsPresenter;
import com.syrelix.fishmemo.insights.presenter.LoadWeatherListTask;
import com.syrelix.fishmemo.insights.presenter.SpeciesStatsPresenter;
import com.syrelix.fishmemo.insights.view.BaitStatsView;
import com.syrelix.fishmemo.insights.view.CatchListView;
import com.syrelix.fishmemo.insights.view.SpeciesStatsView;
import com.syrelix.fishmemo.presenter.view.FishDetailView;

import java.util.List;

public class FishDetailPresenter extends BaseFishPresenter implements FishDetailView, SpeciesStatsView.Callback, CatchListView.Callback, BaitStatsView.Callback {
    private FishDetailView.Presenter presenter;

    public FishDetailPresenter(TaskExecutor executor, Poster poster, FishDetailView.Presenter presenter) {
        super(executor, poster, presenter);
        this.presenter = presenter;
    }

    @Override
    public void processFishes(List<Fish> fishes) {
        // The five base jobs run first, then species, then bait.
        super.processFishes(fishes);
        refreshDetailList(fishes);
        updateDetails(fishes);
    }

    @Override
    public void showBait(String bait) {
        // A bait string becomes onNameChanged, while no bait triggers onSave and no species
        // triggers onCancel.
        presenter.onNameChanged(bait);
    }

    @Override
    public void showNoBait() {
        presenter.onSave();
    }

    @Override
    public void showCatches(List<Fish> fishes) {
        processFishes(fishes);
    }

    @Override
    public void showSpecies(String species) {
        presenter.setName(species);
    }

    @Override
    public void showNoCatches() {
        // The presenter is called in this exact order: cancel, save, show loading, clear the view,
        // show empty, hide loading, refresh.
        presenter.onCancel();
        presenter.onSave();
        presenter.showLoading();
        presenter.clearView();
        presenter.showEmpty();
        presenter.hideLoading();
        presenter.refresh();
    }

    @Override
    public void showNoSpecies() {
        presenter.onCancel();
    }

    public void updateDetails(List<Fish> fishes) {
        new BaitStatsPresenter(view, model, this, fishes).attach();
    }

    public void refreshDetailList(List<Fish> fishes) {
        new SpeciesStatsPresenter(view, model, this, fishes).attach();
    }

    public void loadDetailByName(String name) {
        new LoadWeatherListTask(view, model, this, name).attach();
    }
}
