/*
 * Runs the weather forecast screen: a three-tab pager of hourly, daily and graph fragments under a
 * label naming the chosen fishing place. The chosen place's uid is kept in AppSettings and read
 * back in onCreateView. Picking a place, from the places dialog or from PlacesActivity results,
 * goes through selectPlace, which either redraws from a stored forecast or asks MainActivity to
 * download one. The three child forecast fragments are reached through public fields that this
 * class reads but never assigns, and resetViews, setLoading and showEmptyState pass their change
 * on to all three. Request codes 13 and 49 link activity results back to the action that started
 * them.
 */
package com.syrelix.fishmemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrelix.fishmemo.adapter.PlacesAdapter;
import com.syrelix.fishmemo.dialogs.PlacesDialog;
import com.syrelix.fishmemo.utils.AppSettings;
import com.syrelix.fishmemo.utils.AppUtils;

import org.joda.time.DateTime;

public class WeatherFragment extends Fragment implements PlacesAdapter.PlaceClickListener {

	public WeatherPagerAdapter pagerAdapter;
	public GraphFragment contentFragment;
	public DailyForecastFragment summaryFragment;
	public HourlyForecastFragment detailsFragment;
	public TextView cityText;
	public String selectedPlaceUid;
	public Places selectedPlace;
	public boolean forecastPending;
	public PlacesDialog placesDialog;
	public MainActivity mainActivity;
	private TextView lastUpdateText;
	private View rootView;
	private CustomViewPager pager;
	private TabLayout tabLayout;
	/**
	 * Kept so that restorePlacesDialog and openPlacePicker use the same manager under the tag
	 * "placesDialog".
	 */
	private androidx.fragment.app.FragmentManager childFragmentManager;

	public WeatherFragment() {

	}

	/**
	 * The uid is stored even when no place matches it; only a place that is found gets saved to
	 * settings and shown. With a stored forecast the views redraw at once. Without one, a download
	 * starts when the network is up, and all three tabs show download errors when it is not.
	 */
	private void selectPlace(String placeUid) {
		selectedPlaceUid = placeUid;
		selectedPlace = FishingDataStore.getPlace(placeUid);

		if(hasSelectedPlace()) {
			AppSettings.getInstance().setPlaceNameForecast(selectedPlace.uId);

			cityText.setText(selectedPlace.name);

			if (FishingDataStore.getWeatherForecast(selectedPlaceUid) == null) {
				if(AppUtils.isNetworkAvailable()) {
					setLoading(true);
					mainActivity.refreshWeather(selectedPlace);
				} else {
					showEmptyState();
				}

			} else {
				resetViews();
			}
		}
	}

	public static WeatherFragment newInstance() {
		WeatherFragment fragment = new WeatherFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * After recreation the dialog comes back through the fragment manager without its listener, so
	 * this sets this fragment as its listener again.
	 */
	private void restorePlacesDialog() {
		if(childFragmentManager.findFragmentByTag("placesDialog") != null) {
			placesDialog = (PlacesDialog) childFragmentManager.findFragmentByTag("placesDialog");
			placesDialog.mPlaceClickListener = this;
		}
	}

	private void updateLastUpdated() {
		DateTime lastUpdate = new DateTime(FishingDataStore.getCurrentTimeStamp(selectedPlaceUid));
		// A stored timestamp of 0 means no update is on record, so the label is hidden instead of
		// showing time zero.
		if(lastUpdate.getMillis() != 0) {
			lastUpdateText.setVisibility(View.VISIBLE);
			// The time uses the app's time pattern, followed by the month abbreviation and day
			// from "MMM dd".
			String lastUpdateStr = getResources().getString(R.string.last_update)+" "+lastUpdate.toString(AppUtils.timePattern()) + ", " + lastUpdate.toString("MMM dd");
			lastUpdateText.setText(lastUpdateStr);
		} else {
			lastUpdateText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPlaceSelected(String placeUid) {
		// Opens PlacesActivity to edit the tapped place; the result comes back under code 13.
		Intent placeIntent = new Intent(mainActivity, PlacesActivity.class);
		placeIntent.putExtra("logUId", placeUid);
		placeIntent.putExtra("requestCode", 13);
		startActivityForResult(placeIntent, 13);
	}

	@Override
	public void onEditClick(View view, int position, String uid) {
		// Picking a place in the dialog closes the dialog and makes that place the forecast's
		// selection.
		placesDialog.dismiss();
		selectPlace(uid);
	}

	public void setLoading(boolean loading) {
		// An exception from any child, for example a child that has not been set yet, is
		// swallowed. Children called before the failing one keep the new state, and those after it
		// are skipped.
		try {
			detailsFragment.setRefreshing(loading);
			summaryFragment.setRefreshing(loading);
			contentFragment.swipeRefreshLayout.setRefreshing(loading);
		} catch (Exception e) {
			// NO OP
		}
	}

	public void setControlsEnabled(boolean enabled) {
		detailsFragment.swipeRefreshLayout.setEnabled(enabled);
		summaryFragment.swipeRefreshLayout.setEnabled(enabled);
		contentFragment.swipeRefreshLayout.setEnabled(enabled);
	}

	public boolean canFetch() {
		return mainActivity.weatherRefreshing;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 13:
					// Code 13 comes from editing in PlacesActivity. If the selected place no
					// longer exists, the selection is cleared and the label reset; otherwise the
					// name is reloaded. Either way, an open dialog refreshes its list.
					if(hasSelectedPlace() && FishingDataStore.getPlace(selectedPlace.uId) == null) {
						cityText.setText(getString(R.string.select_place));
						selectedPlace = null;
						resetViews();
					} else {
						reloadSelectedPlace();
					}

					if(placesDialog != null)
						placesDialog.refreshPlaces();
					break;
				// Code 49 comes back when openPlacePicker found no saved places and sent the user
				// to add one; the returned uid becomes the selection.
				case 49:
					selectPlace(data.getStringExtra("placeUid"));
					break;
				case 14:
					selectPlace(data.getStringExtra("placeUid"));

					if(placesDialog != null)
						placesDialog.onActivityResult(requestCode, resultCode, data);

					break;
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		((MainActivity) getActivity()).updateTitleForMenu(R.id.weather_forecast);
		mainActivity = (MainActivity) getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();

		inflater.inflate(R.menu.menu_weather_forecast, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainActivity.fab.clearAnimation();
		mainActivity.fab.setVisibility(View.GONE);

		rootView = inflater.inflate(R.layout.fragment_weather_pager, container, false);

		pager = (CustomViewPager) rootView.findViewById(R.id.vpPager);
		cityText = (TextView) rootView.findViewById(R.id.cityText);
		lastUpdateText = (TextView) rootView.findViewById(R.id.last_update);
		cityText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openPlacePicker();
			}
		});

		tabLayout = mainActivity.tabLayout;
		tabLayout.setVisibility(View.VISIBLE);

		pager.setPagingEnabled(true);
		// A limit of 2 keeps all three pages alive, so switching tabs does not rebuild them.
		pager.setOffscreenPageLimit(2);
		childFragmentManager = getChildFragmentManager();
		pagerAdapter = new WeatherPagerAdapter(childFragmentManager, mainActivity);
		pager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(pager);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

		selectedPlaceUid = AppSettings.getInstance().getPlaceNameForecast(null);

		if(selectedPlaceUid != null) {
			selectedPlace = FishingDataStore.getPlace(selectedPlaceUid);

			if(selectedPlace != null) {
				cityText.setText(selectedPlace.name);
			} else {
				cityText.setText(getString(R.string.select_place));
			}
		} else {
			cityText.setText(getString(R.string.select_place));
		}

		updateLastUpdated();

		// The places dialog is looked up only when the fragment is being recreated from saved
		// state.
		if(savedInstanceState != null) {
			restorePlacesDialog();
		}

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clears the activity's reference so the activity does not call into a detached fragment.
		mainActivity.forecastFragment = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_refresh_forecast:
				refreshForecast();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public void resetViews() {
		setLoading(false);
		detailsFragment.loadData();
		summaryFragment.loadData();
		contentFragment.updateView();
		updateLastUpdated();
	}

	public boolean hasSelectedPlace() {
		return selectedPlace != null;
	}

	public void refreshForecast() {
		// Does nothing while mainActivity.taskFragment is set. Otherwise, when offline or with no
		// place chosen, it shows a snackbar and stops the spinners instead of fetching.
		if(mainActivity.taskFragment == null) {
			if(AppUtils.isNetworkAvailable()) {
				if(selectedPlace == null) {
					SnackbarUtils.showSnackbar(rootView, getString(R.string.no_places_selected));
					setLoading(false);
				} else {
					mainActivity.refreshWeather(selectedPlace);
				}
			} else {
				SnackbarUtils.showSnackbar(rootView, getString(R.string.unable_to_connect));
				setLoading(false);
			}
		}
	}

	public void reloadSelectedPlace() {
		selectedPlace = FishingDataStore.getPlace(selectedPlaceUid);

		if(selectedPlace != null) {
			cityText.setText(selectedPlace.name);
		}
	}

	public void showEmptyState() {
		detailsFragment.showDownloadError();
		summaryFragment.showDownloadError();
		contentFragment.showDownloadError();
	}

	public void openPlacePicker() {
		// With no saved places the user is sent to PlacesActivity first, with 14 as the extra and
		// 49 as the request code. With places saved it shows the dialog, unless one is already
		// showing.
		if(FishingDataStore.countPlaces() == 0) {
			Intent placeIntent = new Intent(getActivity(), PlacesActivity.class);
			placeIntent.putExtra("requestCode", 14);
			startActivityForResult(placeIntent, 49);
		} else if(placesDialog == null || !placesDialog.isShowing()) {
			placesDialog = PlacesDialog.newInstance();
			placesDialog.configure(selectedPlaceUid, WeatherFragment.this);
			placesDialog.show(childFragmentManager, "placesDialog");
		}
	}
}
