/*
 * When bind runs, loads the trip's fish through FishingDataStore.listFishByMethod and posts the
 * outcome to the callback via model: showNoCatches for a null list, showCatches otherwise.
 */
package com.syrelix.fishmemo.insights.presenter;

import com.syrelix.fishmemo.Fish;
import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.insights.view.CatchListView;
import com.syrelix.fishmemo.mvp.presenter.BasePresenter;
import com.syrelix.fishmemo.executor.TaskExecutor;
import com.syrelix.fishmemo.executor.Poster;

import java.util.List;

public class LoadWeatherListTask extends BasePresenter implements CatchListView {

    private Callback listener;

    private String tripId;

    public LoadWeatherListTask(TaskExecutor executor, Poster eventPoster, Callback callback, String tripId) {
        super(executor, eventPoster);
        listener = callback;
        this.tripId = tripId;
    }

    @Override
    public void bind() {

        final List<Fish> fishes = FishingDataStore.listFishByMethod(this.tripId);

        this.model.post(new Runnable() {
            @Override
            public void run() {
                // Only null counts as no result; an empty list still goes to showCatches.
                if (fishes == null) {
                    listener.showNoCatches();
                } else {
                    listener.showCatches(fishes);
                }
            }
        });
    }
}
