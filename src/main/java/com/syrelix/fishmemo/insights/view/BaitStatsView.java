/*
 * Presenter contract whose Callback receives either a bait title to show or a no-bait notice.
 */
package com.syrelix.fishmemo.insights.view;

import com.syrelix.fishmemo.mvp.presenter.Presenter;

public interface BaitStatsView extends Presenter {
    public interface Callback {
        public void showBait(String bait);
        public void showNoBait();
    }
}
