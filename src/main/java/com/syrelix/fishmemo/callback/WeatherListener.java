/*
 * Callback contract for a weather screen: loading code pushes weather results, errors, messages,
 * loading state, city, status and empty states through it.
 */
package com.syrelix.fishmemo.callback;

import com.syrelix.fishmemo.dto.FishingDetails;

public interface WeatherListener {
	public void showWeather(FishingDetails weather);

	public void showError(String msg);

	public void showMessage(String msg);

	public void showLoading();

	public void hideLoading();

	public void clearView();

	public void showCity(String city);

	public void showStatus(String status);

	public void refresh();

	public void showEmpty();
}
