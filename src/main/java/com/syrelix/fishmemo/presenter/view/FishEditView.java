/*
 * Edit view contract that adds a date error message; its nested Presenter extends WeatherListener
 * with name, save and cancel callbacks.
 */
package com.syrelix.fishmemo.presenter.view;

import com.syrelix.fishmemo.callback.WeatherListener;

public interface FishEditView extends FishView {
    void showDateError(String message);

    interface Presenter extends WeatherListener {
        void setName(String s);
        void onSave();
        void onNameChanged(String s);
        void onCancel();
    }
}
