/*
 * Presenter contract whose Callback receives a FishingDetails object holding weather statistics,
 * or a no-weather notice.
 */
package com.syrelix.fishmemo.insights.view;

import com.syrelix.fishmemo.dto.FishingDetails;
import com.syrelix.fishmemo.mvp.presenter.Presenter;

public interface WeatherStatsView extends Presenter {
    public interface Callback {
        public void showWeather(FishingDetails details);
        public void showNoWeather();
    }
}
