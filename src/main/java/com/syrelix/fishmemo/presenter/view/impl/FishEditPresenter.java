/*
 * Edit presenter that adds a species job and a method job to the five inherited ones. Their
 * results go to the FishEditView.Presenter, which is also the base class's WeatherListener.
 * showDateError starts a LoadCatchListTask with the message as its argument. A fish list arriving
 * at showFishList runs through processFishes, and an empty list triggers a fixed save, cancel,
 * loading and refresh sequence on the presenter.
 */
package com.syrelix.fishmemo.presenter.view.impl;

import com.syrelix.fishmemo.Fish;
import com.syrelix.fishmemo.insights.presenter.LoadCatchListTask;
import com.syrelix.fishmemo.insights.presenter.MethodStatsPresenter;
import com.syrelix.fishmemo.insights.presenter.SpeciesStatsPresenter;
import com.syrelix.fishmemo.insights.view.FishListView;
import com.syrelix.fishmemo.insights.view.MethodStatsView;
import com.syrelix.fishmemo.insights.view.SpeciesStatsView;
import com.syrelix.fishmemo.presenter.view.FishEditView;
import com.syrelix.fishmemo.executor.Poster;
import com.syrelix.fishmemo.executor.TaskExecutor;

import java.util.List;

public class FishEditPresenter extends BaseFishPresenter implements FishEditView, FishListView.Callback, MethodStatsView.Callback, SpeciesStatsView.Callback {
    private FishEditView.Presenter presenter;

    public FishEditPresenter(TaskExecutor executor, Poster poster, FishEditView.Presenter presenter) {
        super(executor, poster, presenter);
        this.presenter = presenter;
    }

    @Override
    public void processFishes(List<Fish> fishes) {
        // The base jobs run first, then species, then method.
        super.processFishes(fishes);
        refreshList(fishes);
        updateSelection(fishes);
    }

    @Override
    public void showDateError(String message) {
        new LoadCatchListTask(view, model, this, message).attach();
    }

    @Override
    public void showFishList(List<Fish> fishes) {
        processFishes(fishes);
    }

    @Override
    public void showMethod(String method) {
        // A method string becomes onNameChanged, while no method triggers onCancel.
        presenter.onNameChanged(method);
    }

    @Override
    public void showNoMethod() {
        presenter.onCancel();
    }

    @Override
    public void showSpecies(String name) {
        // A species name becomes setName, while no species triggers onSave.
        presenter.setName(name);
    }

    @Override
    public void showNoSpecies() {
        presenter.onSave();
    }

    @Override
    public void showNoFish() {
        // Here onSave comes before onCancel, the reverse of the detail presenter's empty case; the
        // listener calls that follow keep the same order.
        presenter.onSave();
        presenter.onCancel();
        presenter.showLoading();
        presenter.clearView();
        presenter.showEmpty();
        presenter.hideLoading();
        presenter.refresh();
    }

    public void updateSelection(List<Fish> fishes) {
        new MethodStatsPresenter(view, model, this, fishes).attach();
    }

    public void refreshList(List<Fish> fishes) {
        new SpeciesStatsPresenter(view, model, this, fishes).attach();
    }
}
