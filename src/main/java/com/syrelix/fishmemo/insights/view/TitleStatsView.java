/*
 * Presenter contract whose Callback receives either a title string or a no-title notice.
 */
package com.syrelix.fishmemo.insights.view;

import com.syrelix.fishmemo.mvp.presenter.Presenter;

public interface TitleStatsView extends Presenter {
    public interface Callback {
        public void showTitle(String title);
        public void showNoTitle();
    }
}
