/*
 * Selection presenter that adds a bait job and a method job to the five inherited ones. Bait
 * results become onNameSelected and method results onFilterChanged; their absence becomes
 * clearSelection and onDone on the FishSelectView.Presenter. selectByName starts a
 * LoadNoteListTask with the given id. A selection arriving at showSelection runs through
 * processFishes, and an empty one clears the selection, finishes, then cycles the view through
 * loading, empty and refresh.
 */
package com.syrelix.fishmemo.presenter.view.impl;

import com.syrelix.fishmemo.Fish;
import com.syrelix.fishmemo.executor.Poster;
import com.syrelix.fishmemo.executor.TaskExecutor;
import com.syrelix.fishmemo.insights.presenter.BaitStatsPresenter;
import com.syrelix.fishmemo.insights.presenter.LoadNoteListTask;
import com.syrelix.fishmemo.insights.presenter.MethodStatsPresenter;
import com.syrelix.fishmemo.insights.view.BaitStatsView;
import com.syrelix.fishmemo.insights.view.MethodStatsView;
import com.syrelix.fishmemo.insights.view.SelectionListView;
import com.syrelix.fishmemo.presenter.view.FishSelectView;

import java.util.List;

public class FishSelectPresenter extends BaseFishPresenter implements FishSelectView, SelectionListView.Callback, BaitStatsView.Callback, MethodStatsView.Callback {
    private FishSelectView.Presenter presenter;

    public FishSelectPresenter(TaskExecutor executor, Poster poster, FishSelectView.Presenter presenter) {
        super(executor, poster, presenter);
        this.presenter = presenter;
    }

    @Override
    public void processFishes(List<Fish> fishes) {
        // The base jobs run first, then bait, then method.
        super.processFishes(fishes);
        updateSelectionSet(fishes);
        refreshSelectList(fishes);
    }

    @Override
    public void showMethod(String method) {
        presenter.onFilterChanged(method);
    }

    @Override
    public void showNoMethod() {
        presenter.onDone();
    }

    @Override
    public void showBait(String bait) {
        presenter.onNameSelected(bait);
    }

    @Override
    public void showSelection(List<Fish> fishes) {
        processFishes(fishes);
    }

    @Override
    public void showNoBait() {
        presenter.clearSelection();
    }

    @Override
    public void showNoSelection() {
        // Clears the selection before onDone, then makes the listener calls in the same order as
        // the other presenters' empty cases.
        presenter.clearSelection();
        presenter.onDone();
        presenter.showLoading();
        presenter.clearView();
        presenter.showEmpty();
        presenter.hideLoading();
        presenter.refresh();
    }

    public void updateSelectionSet(List<Fish> fishes) {
        new BaitStatsPresenter(view, model, this, fishes).attach();
    }

    public void refreshSelectList(List<Fish> fishes) {
        new MethodStatsPresenter(view, model, this, fishes).attach();
    }

    public void selectByName(String tripId) {
        // A new task is created and attached on every call, so repeated calls start repeated
        // loads.
        new LoadNoteListTask(view, model, this, tripId).attach();
    }
}
