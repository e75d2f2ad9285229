/*
 * Finds the fishing method recorded on the most fish in the list and reports its title to a
 * callback. bind() tallies the method keys and keeps the key with the highest count. It resolves
 * that key to a Method through FishingDataStore, then posts a Runnable through the Poster that
 * calls showMethod with the title or showNoMethod.
 */
package com.syrelix.fishmemo.insights.presenter;

import com.syrelix.fishmemo.Fish;
import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.Method;
import com.syrelix.fishmemo.executor.Poster;
import com.syrelix.fishmemo.executor.TaskExecutor;
import com.syrelix.fishmemo.insights.view.MethodStatsView;
import com.syrelix.fishmemo.mvp.presenter.BasePresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MethodStatsPresenter extends BasePresenter implements MethodStatsView {

    private Callback view;
    private List<Fish> fishes;

    public MethodStatsPresenter(TaskExecutor taskExecutor, Poster model, Callback view, List<Fish> fishes) {
        super(taskExecutor, model);
        this.view = view;
        this.fishes = fishes;
    }

    @Override
    public void bind() {

        // Fish whose method is null are left out. The map is therefore empty when no fish has a
        // method, and the callback ends in showNoMethod.
        Map<String, Integer> methodMap = new HashMap<>();
        for (Fish fish : fishes) {
            if (fish.method != null) {
                if (methodMap.containsKey(fish.method)) {
                    methodMap.put(fish.method, methodMap.get(fish.method) + 1);
                } else {
                    methodMap.put(fish.method, 1);
                }
            }
        }

        String bestKey = null;
        int bestVal = 0;
        // Only a strictly greater count replaces the current best. For example, counts {x:3, y:3,
        // z:1} keep whichever of x or y the HashMap iterates first.
        for (Map.Entry<String, Integer> entry : methodMap.entrySet()) {
            if (bestKey == null) {
                bestKey = entry.getKey();
                bestVal = entry.getValue();
            } else if (entry.getValue() > bestVal) {
                bestKey = entry.getKey();
                bestVal = entry.getValue();
            }
        }

        String methodName = null;
        // A key with no matching Method in the store also leaves the title null, so showNoMethod
        // is shown even though some fish had a method.
        if(bestKey != null) {
            Method method = FishingDataStore.getMethod(bestKey);
            if (method != null) {
                methodName = method.title;
            }
        }

        final String title = methodName;
        model.post(new Runnable() {
            @Override
            public void run() {
                if(title == null) {
                    view.showNoMethod();
                } else {
                    view.showMethod(title);
                }
            }
        });
    }
}
