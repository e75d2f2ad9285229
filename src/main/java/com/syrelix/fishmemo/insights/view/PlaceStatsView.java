/*
 * Presenter contract whose Callback receives either a place name or a no-place notice.
 */
package com.syrelix.fishmemo.insights.view;

import com.syrelix.fishmemo.mvp.presenter.Presenter;

public interface PlaceStatsView extends Presenter {
    public interface Callback {
        public void showPlace(String place);
        public void showNoPlace();
    }
}
