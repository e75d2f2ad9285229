/*
 * Presenter contract whose Callback receives the busiest hour as formatted text, or a no-hour
 * notice.
 */
package com.syrelix.fishmemo.insights.view;

import com.syrelix.fishmemo.mvp.presenter.Presenter;

public interface TimeStatsView extends Presenter {
    public interface Callback {
        public void showHour(String hour);
        public void showNoHour();
    }
}
