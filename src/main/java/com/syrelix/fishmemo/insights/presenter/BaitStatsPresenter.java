/*
 * Finds the bait recorded on the most fish in the given list and reports its title to a callback.
 * The constructor stores the callback and the list. bind() counts catches per bait key and keeps
 * the key with the highest count. It then looks that key up in FishingDataStore and posts a
 * Runnable through the Poster that calls showBait or showNoBait.
 */
package com.syrelix.fishmemo.insights.presenter;

import com.syrelix.fishmemo.Bait;
import com.syrelix.fishmemo.Fish;
import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.executor.Poster;
import com.syrelix.fishmemo.executor.TaskExecutor;
import com.syrelix.fishmemo.insights.view.BaitStatsView;
import com.syrelix.fishmemo.mvp.presenter.BasePresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaitStatsPresenter extends BasePresenter implements BaitStatsView {

    private Callback view;
    private List<Fish> fishes;

    public BaitStatsPresenter(TaskExecutor taskExecutor, Poster model, Callback view, List<Fish> fishes) {
        super(taskExecutor, model);
        this.view = view;
        this.fishes = fishes;
    }

    @Override
    public void bind() {

        // Tally of catches per bait key. Fish with a null bait are not counted, so a list where
        // every bait is null leaves the map empty.
        Map<String, Integer> baitMap = new HashMap<>();
        for (Fish fish : fishes) {
            if (fish.bait != null) {
                if (baitMap.containsKey(fish.bait)) {
                    baitMap.put(fish.bait, baitMap.get(fish.bait) + 1);
                } else {
                    baitMap.put(fish.bait, 1);
                }
            }
        }

        String bestKey = null;
        int bestVal = 0;
        // The first entry seeds the best, and later entries replace it only with a strictly larger
        // count. On a tie such as {a:2, b:2}, whichever entry the HashMap iterates first wins.
        for (Map.Entry<String, Integer> entry : baitMap.entrySet()) {
            if (bestKey == null) {
                bestKey = entry.getKey();
                bestVal = entry.getValue();
            } else if (entry.getValue() > bestVal) {
                bestKey = entry.getKey();
                bestVal = entry.getValue();
            }
        }

        String baitName = null;
        // The title stays null when no fish had a bait or when the store has no Bait for the
        // winning key; either way the callback gets showNoBait.
        if(bestKey != null) {
            Bait bait = FishingDataStore.getBait(bestKey);
            if (bait != null) {
                baitName = bait.title;
            }
        }

        // Copied into a final local so the anonymous Runnable can capture it.
        final String title = baitName;
        model.post(new Runnable() {
            @Override
            public void run() {
                if(title == null) {
                    view.showNoBait();
                } else {
                    view.showBait(title);
                }
            }
        });
    }
}
