/*
 * Finds the heaviest single fish among the given catches. It posts the formatted weight to
 * showTitle, or calls showNoTitle when the result is zero. Single entries use their own weight,
 * and every other entry uses its largest-fish weight when that is above zero, else its average
 * weight.
 */
package com.syrelix.fishmemo.insights.presenter;

import com.syrelix.fishmemo.Fish;
import com.syrelix.fishmemo.insights.view.TitleStatsView;
import com.syrelix.fishmemo.mvp.presenter.BasePresenter;
import com.syrelix.fishmemo.executor.TaskExecutor;
import com.syrelix.fishmemo.executor.Poster;
import com.syrelix.fishmemo.utils.AppUtils;

import java.util.List;

public class MaxWeightTask extends BasePresenter implements TitleStatsView {

    private Callback listener;

    private List<Fish> fish;

    public MaxWeightTask(TaskExecutor executor, Poster eventPoster, Callback callback, List<Fish> fish) {
        super(executor, eventPoster);
        listener = callback;
        this.fish = fish;
    }

    @Override
    public void bind() {

        float maxWeight = 0f;
        for (Fish f : fish) {
            // An amount of exactly one means the weight belongs to one fish.
            if (f.getAmount() == 1) {
                // single fish
                if (f.weight > maxWeight) {
                    maxWeight = f.weight;
                }
            } else {
                // grouped catch
                if (f.getLargestWeight() > 0) {
                    // use weight of largest fish, if available
                    if (f.getLargestWeight() > maxWeight) {
                        // Every amount other than one reaches this branch, including zero and
                        // below, and a positive largest weight is used for those too.
                        maxWeight = f.getLargestWeight();
                    }
                } else {
                    // otherwise use the average weight
                    if (f.getAmount() > 0) {
                        // Group average, so 6.0 over 3 fish gives 2.0; the amount check above
                        // keeps zero and negative amounts out of the division.
                        float weight = f.weight / f.getAmount();
                        if (weight > maxWeight) {
                            maxWeight = weight;
                        }
                    }
                }
            }
        }

        final String title = AppUtils.formatWeight(maxWeight, true);
        final float max = maxWeight;
        this.model.post(new Runnable() {
            @Override
            public void run() {
                // Zero means an empty list or that no entry gave a positive weight.
                if (max == 0) {
                    listener.showNoTitle();
                } else {
                    listener.showTitle(title);
                }
            }
        });

    }
}
