/*
 * Presenter contract whose Callback receives either a note string or a no-note notice.
 */
package com.syrelix.fishmemo.insights.view;

import com.syrelix.fishmemo.mvp.presenter.Presenter;

public interface NoteStatsView extends Presenter {
    public interface Callback {
        public void showNote(String note);
        public void showNoNote();
    }
}
