/*
 * Selection view contract whose nested Presenter extends WeatherListener with clearing, selection,
 * filter and completion callbacks.
 */
package com.syrelix.fishmemo.presenter.view;

import com.syrelix.fishmemo.callback.WeatherListener;

public interface FishSelectView extends FishView {
    interface Presenter extends WeatherListener {
        void clearSelection();
        void onNameSelected(String s);
        void onFilterChanged(String s);
        void onDone();
    }
}
