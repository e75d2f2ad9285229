/*
 * Presenter contract whose Callback receives either a method title or a no-method notice.
 */
package com.syrelix.fishmemo.insights.view;

import com.syrelix.fishmemo.mvp.presenter.Presenter;

public interface MethodStatsView extends Presenter {
    public interface Callback {
        public void showMethod(String method);
        public void showNoMethod();
    }
}
