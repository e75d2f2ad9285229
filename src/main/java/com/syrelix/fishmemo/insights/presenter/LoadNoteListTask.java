/*
 * When bind runs, loads the trip's fish through FishingDataStore.listFishByFishName and posts the
 * outcome to the callback via model: showNoSelection for a null list, showSelection otherwise.
 */
package com.syrelix.fishmemo.insights.presenter;

import com.syrelix.fishmemo.Fish;
import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.insights.view.SelectionListView;
import com.syrelix.fishmemo.mvp.presenter.BasePresenter;
import com.syrelix.fishmemo.executor.TaskExecutor;
import com.syrelix.fishmemo.executor.Poster;

import java.util.List;

public class LoadNoteListTask extends BasePresenter implements SelectionListView {

    private Callback listener;

    private String tripId;

    public LoadNoteListTask(TaskExecutor executor, Poster eventPoster, Callback callback, String tripId) {
        super(executor, eventPoster);
        listener = callback;
        this.tripId = tripId;
    }

    @Override
    public void bind() {

        final List<Fish> fishes = FishingDataStore.listFishByFishName(this.tripId);

        this.model.post(new Runnable() {
            @Override
            public void run() {
                // Only null counts as no result; an empty list still goes to showSelection.
                if (fishes == null) {
                    listener.showNoSelection();
                } else {
                    listener.showSelection(fishes);
                }
            }
        });
    }
}
