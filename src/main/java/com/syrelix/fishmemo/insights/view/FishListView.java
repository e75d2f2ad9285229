/*
 * Presenter contract whose Callback receives a list of Fish to display, or a notice that the list
 * is empty.
 */
package com.syrelix.fishmemo.insights.view;

import com.syrelix.fishmemo.Fish;
import com.syrelix.fishmemo.mvp.presenter.Presenter;

import java.util.List;

public interface FishListView extends Presenter {
    public interface Callback {
        public void showFishList(List<Fish> fishList);
        public void showNoFish();
    }
}
