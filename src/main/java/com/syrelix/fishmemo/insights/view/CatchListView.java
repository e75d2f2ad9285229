/*
 * Presenter contract whose Callback receives a list of Fish catches to show, or a notice that
 * there are none.
 */
package com.syrelix.fishmemo.insights.view;

import com.syrelix.fishmemo.Fish;
import com.syrelix.fishmemo.mvp.presenter.Presenter;

import java.util.List;

public interface CatchListView extends Presenter {
    public interface Callback {
        public void showCatches(List<Fish> catches);
        public void showNoCatches();
    }
}
