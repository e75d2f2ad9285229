/*
 * Finds the greatest length among the given catches, skipping grouped entries. It posts the result
 * to the callback as showNote with the converted length and the unit name, or as showNoNote when
 * no length is above zero.
 */
package com.syrelix.fishmemo.insights.presenter;

import com.syrelix.fishmemo.Fish;
import com.syrelix.fishmemo.insights.view.NoteStatsView;
import com.syrelix.fishmemo.mvp.presenter.BasePresenter;
import com.syrelix.fishmemo.executor.TaskExecutor;
import com.syrelix.fishmemo.executor.Poster;
import com.syrelix.fishmemo.utils.AppUtils;

import java.util.List;

public class MaxLengthTask extends BasePresenter implements NoteStatsView {

    private Callback listener;

    private List<Fish> fish;

    public MaxLengthTask(TaskExecutor executor, Poster eventPoster, Callback callback, List<Fish> fish) {
        super(executor, eventPoster);
        listener = callback;
        this.fish = fish;
    }

    @Override
    public void bind() {

        float maxLength = 0f;
        for (Fish f : fish) {
            // Only amounts above one are skipped, so entries with an amount of one, zero or less
            // are all counted.
            if (f.getAmount() > 1) {
                // only single fish entries
                continue;
            }
            if (f.length > maxLength) {
                maxLength = f.length;
            }
        }

        // Built before posting even when the maximum is zero, in which case it is not used.
        final String note = AppUtils.convertLength(maxLength) + " " + AppUtils.lengthUnitName();
        final float max = maxLength;
        this.model.post(new Runnable() {
            @Override
            public void run() {
                // Zero covers an empty list and lists where every counted length is zero or less.
                if (max == 0) {
                    listener.showNoNote();
                } else {
                    listener.showNote(note);
                }
            }
        });
    }
}
