/*
 * Presenter contract whose Callback receives the selected Fish as a list, or a notice that nothing
 * is selected.
 */
package com.syrelix.fishmemo.insights.view;

import com.syrelix.fishmemo.Fish;
import com.syrelix.fishmemo.mvp.presenter.Presenter;

import java.util.List;

public interface SelectionListView extends Presenter {
    public interface Callback {
        public void showSelection(List<Fish> selection);
        public void showNoSelection();
    }
}
