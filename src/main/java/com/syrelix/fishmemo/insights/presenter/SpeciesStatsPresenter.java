/*
 * Finds the species caught most often in the list and reports its title to a callback. bind()
 * counts fish by their fishName key and keeps the most counted key. It looks that key up with
 * FishingDataStore.getSpecies, then posts a Runnable through the Poster that calls showSpecies
 * with the title, or showNoSpecies when there is none.
 */
package com.syrelix.fishmemo.insights.presenter;

import com.syrelix.fishmemo.Fish;
import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.Species;
import com.syrelix.fishmemo.executor.Poster;
import com.syrelix.fishmemo.executor.TaskExecutor;
import com.syrelix.fishmemo.insights.view.SpeciesStatsView;
import com.syrelix.fishmemo.mvp.presenter.BasePresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeciesStatsPresenter extends BasePresenter implements SpeciesStatsView {

    private Callback view;
    private List<Fish> fishes;

    public SpeciesStatsPresenter(TaskExecutor taskExecutor, Poster model, Callback view, List<Fish> fishes) {
        super(taskExecutor, model);
        this.view = view;
        this.fishes = fishes;
    }

    @Override
    public void bind() {

        // fishName is the key used for the species lookup below. Fish where it is null are not
        // counted.
        Map<String, Integer> speciesMap = new HashMap<>();
        for (Fish fish : fishes) {
            if (fish.fishName != null) {
                if (speciesMap.containsKey(fish.fishName)) {
                    speciesMap.put(fish.fishName, speciesMap.get(fish.fishName) + 1);
                } else {
                    speciesMap.put(fish.fishName, 1);
                }
            }
        }

        String bestKey = null;
        int bestVal = 0;
        // On equal counts the entry met first in HashMap iteration order stays. For example,
        // {trout:4, pike:4} may report either one, depending on hash order.
        for (Map.Entry<String, Integer> entry : speciesMap.entrySet()) {
            if (bestKey == null) {
                bestKey = entry.getKey();
                bestVal = entry.getValue();
            } else if (entry.getValue() > bestVal) {
                bestKey = entry.getKey();
                bestVal = entry.getValue();
            }
        }

        String speciesName = null;
        // A null title covers both an empty tally and a key with no stored Species.
        if(bestKey != null) {
            Species species = FishingDataStore.getSpecies(bestKey);
            if (species != null) {
                speciesName = species.title;
            }
        }

        final String title = speciesName;
        model.post(new Runnable() {
            @Override
            public void run() {
                if(title == null) {
                    view.showNoSpecies();
                } else {
                    view.showSpecies(title);
                }
            }
        });
    }
}
