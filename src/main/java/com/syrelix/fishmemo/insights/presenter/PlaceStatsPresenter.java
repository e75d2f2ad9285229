/*
 * Finds the place where most of the listed fish were caught and reports its name to a callback. A
 * fish is tied to a place only through its fishing log. bind() looks up each fish's log in
 * FishingDataStore, counts the log's place key and picks the most counted key. It then resolves
 * that key to a Places object and posts a Runnable through the Poster that calls showPlace or
 * showNoPlace.
 */
package com.syrelix.fishmemo.insights.presenter;

import com.syrelix.fishmemo.Fish;
import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.FishingLog;
import com.syrelix.fishmemo.Places;
import com.syrelix.fishmemo.executor.Poster;
import com.syrelix.fishmemo.executor.TaskExecutor;
import com.syrelix.fishmemo.insights.view.PlaceStatsView;
import com.syrelix.fishmemo.mvp.presenter.BasePresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaceStatsPresenter extends BasePresenter implements PlaceStatsView {

    private Callback view;
    private List<Fish> fishes;

    public PlaceStatsPresenter(TaskExecutor taskExecutor, Poster model, Callback view, List<Fish> fishes) {
        super(taskExecutor, model);
        this.view = view;
        this.fishes = fishes;
    }

    @Override
    public void bind() {

        Map<String, Integer> placeMap = new HashMap<>();
        for (Fish fish : fishes) {
            // A fish adds nothing when it has no logId, when its log is not in the store, or when
            // the log has no place. One store lookup is made per fish, even for fish that share a
            // log.
            if (fish.logId != null) {
                FishingLog log = FishingDataStore.getLog(fish.logId);
                if(log != null && log.place != null) {
                    if (placeMap.containsKey(log.place)) {
                        placeMap.put(log.place, placeMap.get(log.place) + 1);
                    } else {
                        placeMap.put(log.place, 1);
                    }
                }
            }
        }

        String bestKey = null;
        int bestVal = 0;
        // Strict greater-than keeps the first entry seen when two places have the same count.
        for (Map.Entry<String, Integer> entry : placeMap.entrySet()) {
            if (bestKey == null) {
                bestKey = entry.getKey();
                bestVal = entry.getValue();
            } else if (entry.getValue() > bestVal) {
                bestKey = entry.getKey();
                bestVal = entry.getValue();
            }
        }

        String placeName = null;
        if(bestKey != null) {
            Places places = FishingDataStore.getPlace(bestKey);
            // The name comes from getName(). A place key with no stored Places record leaves the
            // name null, so the callback gets showNoPlace.
            if (places != null) {
                placeName = places.getName();
            }
        }

        final String title = placeName;
        model.post(new Runnable() {
            @Override
            public void run() {
                if(title == null) {
                    view.showNoPlace();
                } else {
                    view.showPlace(title);
                }
            }
        });
    }
}
