/*
 * When bind runs, loads the trip's fish through FishingDataStore.listFishByBait and posts the
 * outcome to the callback via model: showNoFish for a null list, showFishList otherwise.
 */
package com.syrelix.fishmemo.insights.presenter;

import com.syrelix.fishmemo.Fish;
import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.insights.view.FishListView;
import com.syrelix.fishmemo.mvp.presenter.BasePresenter;
import com.syrelix.fishmemo.executor.TaskExecutor;
import com.syrelix.fishmemo.executor.Poster;

import java.util.List;

public class LoadCatchListTask extends BasePresenter implements FishListView {

    private Callback listener;

    private String tripId;

    public LoadCatchListTask(TaskExecutor executor, Poster eventPoster, Callback callback, String tripId) {
        super(executor, eventPoster);
        listener = callback;
        this.tripId = tripId;
    }

    @Override
    public void bind() {

        final List<Fish> fishes = FishingDataStore.listFishByBait(this.tripId);

        this.model.post(new Runnable() {
            @Override
            public void run() {
                // Only null counts as no result; an empty list still goes to showFishList.
                if (fishes == null) {
                    listener.showNoFish();
                } else {
                    listener.showFishList(fishes);
                }
            }
        });
    }
}
