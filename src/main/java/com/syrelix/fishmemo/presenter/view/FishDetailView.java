/*
 * Detail view contract whose nested Presenter extends WeatherListener with cancel, save and name
 * callbacks.
 */
package com.syrelix.fishmemo.presenter.view;

import com.syrelix.fishmemo.callback.WeatherListener;

public interface FishDetailView extends FishView {
    interface Presenter extends WeatherListener {
        void onCancel();
        void onSave();
        void onNameChanged(String s);
        void setName(String s);
    }
}
