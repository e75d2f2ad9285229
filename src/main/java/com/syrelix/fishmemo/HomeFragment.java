/*
 * Runs the home screen, which stacks an ongoing-trip card, a planned-trip card, a recent-catches
 * card and a statistics card in one container, and places a forecast card in the main content.
 * Trip state is read from and written to FishingDataStore's static methods, while weather and
 * catch predictions run in ForecastTask and PredictionTask, whose callbacks land here and are
 * forwarded to the forecast card. Activities started for results report back through
 * onActivityResult by request code. Location permission requests record a reason code that
 * onPermissionGranted and onPermissionDenied dispatch on and then reset. Shared state includes
 * currentPlace, the cached weather JSON and the ongoingStarted flag, which records whether the
 * ongoing card is shown.
 */
package com.syrelix.fishmemo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.syrelix.fishmemo.activity.TripTrackingActivity;
import com.syrelix.fishmemo.adapter.PlacesAdapter;
import com.syrelix.fishmemo.adapter.RecentCatchesAdapter;
import com.syrelix.fishmemo.dialogs.DateTimeDialog;
import com.syrelix.fishmemo.dialogs.GpsSettingsDialog;
import com.syrelix.fishmemo.dialogs.PlacesDialog;
import com.syrelix.fishmemo.services.OngoingService;
import com.syrelix.fishmemo.tasks.ForecastTask;
import com.syrelix.fishmemo.tasks.PredictionTask;
import com.syrelix.fishmemo.utils.AnimationUtils;
import com.syrelix.fishmemo.utils.AppSettings;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DebugLog;
import com.syrelix.fishmemo.utils.NetworkTypeUtils;
import com.syrelix.fishmemo.views.ForecastCardView;
import com.syrelix.fishmemo.views.OngoingFishingView;
import com.syrelix.fishmemo.views.PlannedFishingCard;
import com.syrelix.fishmemo.views.RecentCatchesCard;
import com.syrelix.fishmemo.views.StatisticsCard;
import com.syrelix.fishmemo.weather.WeatherData;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class HomeFragment extends Fragment implements PlacesAdapter.PlaceClickListener, ForecastTask.ForecastCallback,
		PredictionTask.PredictionCallback, RecentCatchesAdapter.RecentCatchListener, DateTimeDialog.OnDateTimeSetListener {

	public boolean refreshPending;
	/**
	 * While true, canRefresh returns false, so the forecast place label refuses to open the place
	 * picker.
	 */
	public boolean busy = false;

	private ViewGroup contentLayout;

	private ScrollView scroller;

	private ViewGroup tripsCardContainer;
	private OngoingFishingView ongoingView;
	private View tripsAddButton;
	private View tripsShowList;
	private StatisticsCard statisticsView;
	private RecentCatchesCard catchesView;
	private PlannedFishingCard logSummaryView;

	private PlacesDialog placesDialog;
	private PlacesDialog ongoingPlacesDialog;

	private ForecastTask weatherTask;
	private PredictionTask forecastTask;

	private ForecastCardView forecastView;
	/**
	 * A null value means the forecast card shows the current-location label. It is set by
	 * selectPlace and restoreCurrentPlace, and cleared when the chosen place has been deleted.
	 */
	public Places currentPlace;

	private MainActivity mainActivity;

	private View rootView;

	private AlertDialog.Builder dialogBuilder;

	// Weather
	private String currentWeather = null;
	/**
	 * Raw JSON saved by onJsonReady. It is handed to each new ForecastTask, kept across recreation
	 * through the saved state, and nulled in selectPlace so that a new place never reuses the old
	 * place's weather.
	 */
	private String dailyWeather = null;

	/**
	 * Listens for the local "searchingForPlace" broadcast between onStart and onStop. It halts the
	 * ongoing card's timer and the service's place search, then redraws the card if a log is still
	 * ongoing.
	 */
	public BroadcastReceiver ongoingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {

			// stop the ongoing timer from updating
			ongoingView.setTimerCanceled(true);
			OngoingService ongoingService = OngoingService.getInstance();
			if (ongoingService != null)
				ongoingService.stopPlaceSearch();

			if (FishingDataStore.getOngoingLog() != null) {
				ongoingView.refreshOngoingState();
			}
		}
	};
	/**
	 * Only saved and restored with the instance state.
	 */
	private int forecastItem = 0;
	/**
	 * Records whether the ongoing card currently shows a running trip. updateOngoingState compares
	 * it with the store to decide whether the card must be switched on or reset.
	 */
	private boolean ongoingStarted = false;

	/*
	 *  Events
	 */

	private boolean paused = false;
	/**
	 * Guards registerConnectivityReceiver and unregisterConnectivityReceiver, because
	 * unregistering a receiver that is not registered throws IllegalArgumentException.
	 */
	private boolean receiverRegistered = false;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes: 13 comes from editing places in onPlaceSelected, 14 from creating a place
		// for the ongoing trip, and 49 from creating a first place for the forecast. Code 5, from
		// LogActivity, needs no action.
		switch (requestCode) {
			case 5:
				break;

			case 13:
				if (placesDialog != null && placesDialog.isShowing()) {
					placesDialog.refreshPlaces();
					if (currentPlace != null) {
						// The place the forecast was showing no longer exists in the store, so the
						// forecast falls back to the current location.
						if (FishingDataStore.getPlace(currentPlace.uId) == null) {
							// If current place was deleted.
							forecastView.placeText.setText(getString(R.string.current_location));
							currentPlace = null;
							forecastView.loadSavedPlace();
							// Returning here skips the line that would set the label to the
							// deleted place's name.
							return;
						}
					}
					if (currentPlace != null) {
						forecastView.placeText.setText(currentPlace.name);
					}
				} else if (ongoingPlacesDialog != null && ongoingPlacesDialog.isShowing()) {
					ongoingPlacesDialog.refreshPlaces();
				}

				break;

			case 14:
				if (resultCode == Activity.RESULT_OK) {
					// This call only has an effect when a log is ongoing and it has no place yet,
					// so it is safe to make before checking which dialog is open.
					setPlaceForLog(data.getStringExtra("placeUid"));

					if (placesDialog != null && placesDialog.isShowing()) {
						selectPlace(data.getStringExtra("placeUid"));
						placesDialog.onActivityResult(requestCode, resultCode, data);
					} else if (ongoingPlacesDialog != null && ongoingPlacesDialog.isShowing()) {
						ongoingPlacesDialog.onActivityResult(requestCode, resultCode, data);
					}
				}

				break;

			case 49:
				if (resultCode == Activity.RESULT_OK) {
					// True only when choosePlace launched this request. Both branches clear the
					// flag, so a later result with code 49 cannot select a place by accident.
					if (forecastPlaceSelection) {
						selectPlace(data.getStringExtra("placeUid"));
						forecastPlaceSelection = false;
					} else
						forecastPlaceSelection = false;
				}

				break;
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The cast requires the host to be MainActivity; any other host throws ClassCastException
		// here.
		mainActivity = (MainActivity) context;
		mainActivity.homeFragment = this;
		((MainActivity) getActivity()).updateTitleForMenu(R.id.home_fragment);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		// Clearing first drops items that other fragments added, so only the home menu is shown.
		menu.clear();
		menuInflater.inflate(R.menu.menu_home, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, final Bundle savedInstanceState) {
		// The home screen hides the activity's floating button and tab strip, which other sections
		// use.
		mainActivity.fab.clearAnimation();
		mainActivity.fab.setVisibility(View.GONE);
		mainActivity.tabLayout.setVisibility(View.GONE);

		rootView = inflater.inflate(R.layout.fragment_home, parent, false);

		scroller = (ScrollView)rootView.findViewById(R.id.home_main_scroller);
        // The scroll position is applied after layout, because before that the scroller has no
        // content height and scrollTo would be clamped to 0. The listener removes itself after its
        // first run so that later layouts do not snap the scroll back.
        scroller.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // On a fresh view, the position comes from the activity, where onDestroy stored
                // the last scroll offset. After recreation, it comes from the saved state.
                if (savedInstanceState == null) {
                    scroller.scrollTo(0, mainActivity.getSelectedIndex());
                } else {
                    scroller.scrollTo(0, savedInstanceState.getInt("scrollPosition"));
                }
                AppUtils.removeLayoutListener(scroller, this);
            }
        });

		if (savedInstanceState != null) {
            currentWeather = savedInstanceState.getString("currentWeather");
			dailyWeather = savedInstanceState.getString("dailyWeather");
			forecastItem = savedInstanceState.getInt("forecastItem");
			forecastPlaceSelection = savedInstanceState.getBoolean("forecastPlaceSelection", false);
			savedInstanceState.getBoolean("predictionPlaceSelection", false);
			// Reattaches this fragment as the listener of any places dialog the child fragment
			// manager restored.
			restoreDialogs();
		}

		contentLayout = (ViewGroup)rootView.findViewById(R.id.home_content);

		tripsCardContainer = (ViewGroup)rootView.findViewById(R.id.fishing_trips_card);
		tripsAddButton = rootView.findViewById(R.id.trips_add_fishing);
        tripsShowList = rootView.findViewById(R.id.trips_show_list);

        statisticsView = new StatisticsCard(mainActivity);
        ongoingView = new OngoingFishingView(mainActivity, this);
		logSummaryView = new PlannedFishingCard(mainActivity);
        catchesView = new RecentCatchesCard(mainActivity);

		// The fixed indices 0 to 3 keep the order ongoing, planned, catches, statistics in the
		// trips container.
		tripsCardContainer.addView(ongoingView, 0);
		// An ongoing log found at creation makes the card visible immediately, and showOngoingView
		// attaches its map and timer.
		if (FishingDataStore.isAnyLogOngoing()) {
			ongoingView.ongoingLayout.setVisibility(View.VISIBLE);
			showOngoingView();
		}

		tripsCardContainer.addView(logSummaryView, 1);
		// The planned card is shown only when the store has future logs; for example, an empty
		// list gives GONE.
		if (FishingDataStore.listFutureLogs().size() > 0)
			logSummaryView.setVisibility(View.VISIBLE);
		else
			logSummaryView.setVisibility(View.GONE);

        tripsCardContainer.addView(catchesView, 2);
        catchesView.setAdapterClickListener(this);
        tripsCardContainer.addView(statisticsView, 3);

        setupOngoingListeners();
		setupLogListeners();
        setupStatisticsListeners();
        setupCatchesListener();

		// The forecast card must exist before restoreCurrentPlace, which writes to its placeText.
		// loadSavedPlace runs last, after the place label is set.
		forecastView = new ForecastCardView(mainActivity, this);
		restoreCurrentPlace();
		contentLayout.addView(forecastView, 1);
		setupWeatherClick();
		forecastView.loadSavedPlace();

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stored on the activity so the next onCreateView without saved state can scroll back to
		// this offset.
		mainActivity.setSelectedIndex(scroller.getScrollY());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only on real removal, not on recreation, is the fragment with id map_ongoing found in
		// the activity's fragment manager removed.
		if (isRemoving()) {
			Fragment f = mainActivity.getSupportFragmentManager().findFragmentById(R.id.map_ongoing);
			if (f != null) {
				FragmentTransaction  transaction = getActivity().getSupportFragmentManager().beginTransaction();
				transaction.remove(f);
				transaction.commit();
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Must run before mainActivity is nulled, because unregisterConnectivityReceiver skips its
		// work when mainActivity is null.
		unregisterConnectivityReceiver();

		mainActivity.homeFragment = null;
		mainActivity = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

		paused = true;
		// Running tasks are cancelled only when the fragment is being removed. On an ordinary
		// pause, for example when another activity opens on top, downloads keep going and deliver
		// their results later.
		if (isRemoving()) {
			if (weatherTask != null && weatherTask.getStatus() == AsyncTask.Status.RUNNING) {
				weatherTask.cancel(true);
			}
			if (forecastTask != null && forecastTask.getStatus() == AsyncTask.Status.RUNNING) {
				forecastTask.cancel(true);
			}
			weatherTask = null;
			forecastTask = null;
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// After a pause, the trip, planned, stats and catches cards are resynced with the store,
		// since another screen may have changed the data.
		if (paused) {
			updateOngoingState();
			refreshLogSummary();
			statisticsView.expandStats();
            catchesView.refreshCatches(this);
		}

		catchesView.loadRecentCatches(this);

		statisticsView.loadStats();
		paused = false;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("currentWeather", currentWeather);
		outState.putString("dailyWeather", dailyWeather);

		outState.putInt("forecastItem", forecastItem);

        // The scroller is still null if the state is saved before onCreateView ran, so 0 is stored
        // instead.
        if (scroller != null) {
            outState.putInt("scrollPosition", scroller.getScrollY());
        } else {
            outState.putInt("scrollPosition", 0);
        }
	}

	@Override
	public void onStart() {
		super.onStart();

		// Paired with onStop so the place-search receiver only fires while the fragment is
		// visible.
		registerSearchReceiver();
	}

	@Override
	public void onStop() {
		super.onStop();
		unregisterSearchReceiver();
	}

	/*
	 * Callbacks
	 */

	@Override
	public void onForecastLoaded(WeatherData point, WeatherData today, ArrayList<WeatherData> forecast24h) {
		// Called by ForecastTask with the current point, today's data and a 24-hour list; the card
		// draws all three.
		forecastView.onWeatherLoaded(point, today, forecast24h);
	}

	@Override
	public void onPredictionComputed(int[] prediction, DateTime[] days) {
		// prediction and days come from PredictionTask and are passed through unchanged for the
		// card to display.
		forecastView.onPredictionLoaded(prediction, days);
	}

	@Override
	public void onLoadStarted() {
		forecastView.showProgress();
	}

	@Override
	public void onPredictionStarted() {
		forecastView.showLoading();
	}

	@Override
	public void onJsonReady(String currentJson, String dailyJson) {
		// Caches the downloaded JSON so a later fetchWeather for the same place can pass it to
		// ForecastTask instead of downloading again.
		this.currentWeather = currentJson;
		this.dailyWeather = dailyJson;
	}

	@Override
	public void onPlaceSelected(String logUid) {
		// Results come back in onActivityResult under case 13, which refreshes whichever places
		// dialog is open.
		Intent intent = new Intent(mainActivity, PlacesActivity.class);
		intent.putExtra("logUId", logUid);
		intent.putExtra("requestCode", 13);
		startActivityForResult(intent, 13);
	}

	@Override
	public void onEditClick(View view, int position, String placeUid) {
		// The forecast dialog is checked first, and its pick changes the forecast place. A pick in
		// the ongoing-trip dialog instead assigns the place to the running log.
		if (placesDialog != null && placesDialog.isShowing()) {
			placesDialog.dismiss();
			selectPlace(placeUid);
			return;
		}
		if (ongoingPlacesDialog != null && ongoingPlacesDialog.isShowing()) {
			ongoingPlacesDialog.dismiss();
			setPlaceForLog(placeUid);
		}
	}

	@Override
	public void onCatchClick(View view, int position, String fishUid, String logUid) {
        openFishActivity(fishUid, logUid);
    }


	/**
	 * Marks that request 49 was started by choosePlace, so onActivityResult knows the created
	 * place should become the forecast place.
	 */
	private boolean forecastPlaceSelection = false;

	/*
	 * Public methods
	 */

	public Places getCurrentPlace() {
		return currentPlace;
	}

	/**
	 * PredictionTask reports back through onPredictionStarted and onPredictionComputed.
	 */
	public void fetchForecast(DateTime date, double latitude, double longitude) {
		forecastTask = new PredictionTask(this, date, latitude, longitude);
		forecastTask.execute();
	}

	public void fetchWeather(double latitude, double longitude, Places place) {
		// The cached JSON is handed over with the coordinates and place, so a task started after
		// recreation or on the same place has the earlier data available.
		weatherTask = new ForecastTask(this, latitude, longitude, place, this.currentWeather, this.dailyWeather);
		weatherTask.execute();
	}

	/**
	 * Returns true when the permission is already granted, or when the fragment is detached.
	 * Returns false after starting a request, and the caller should then stop. The stored reason
	 * (0 for forecast, 1 for ongoing place, 2 for tracking) picks the follow-up in
	 * onPermissionGranted or onPermissionDenied.
	 */
	public boolean requireLocationPermission(int reason) {
		if (mainActivity != null && !mainActivity.locationGranted) {
			mLocationPermissionRequestFrom = reason;
			mainActivity.requestLocationPermission();
			return false;
		}
		return true;
	}

	/*
	 * Private methods
	 */

	private void setupWeatherClick() {
		forecastView.placeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Blocks place changes while a weather download runs or busy is set, and tells the
				// user why instead.
				if (canRefresh())
					choosePlace();
				else {
					SnackbarUtils.showSnackbar(forecastView.root, getContext().getString(R.string.weather_is_still_downloading));
				}

			}
		});
	}

    private void setupOngoingListeners() {
        // The catches adapter may not exist yet, so the listener is attached only when it does.
        if (ongoingView.catchAdapter != null) {
            ongoingView.catchAdapter.setListener(this);
        }

		ongoingView.openFishingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startFishingLog();
			}
		});

		ongoingView.trackingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleTracking();
			}
		});

        ongoingView.fishingMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTripTracking();
            }
        });

		ongoingView.addFishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openFishActivityForLog();
			}
		});

		ongoingView.startStopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Start or stop is decided from the store at click time, not from the button's
				// look.
				if (FishingDataStore.isAnyLogOngoing()) {
					confirmStopFishing();
				} else {
					confirmStartFishing();
				}
			}
		});

		ongoingView.createPlaceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PlacesActivity.class);
				intent.putExtra("requestCode", 14);
				// Requests code 14 so that onActivityResult assigns the created place to the
				// ongoing log.
				startActivityForResult(intent, 14);
			}
		});

		ongoingView.showListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOngoingPlacesDialog();
			}
		});

	}

	/**
	 * Syncs the card with the store. toggleFishing(0) is used when a log has become ongoing and
	 * toggleFishing(1) when it has ended, and ongoingStarted keeps either switch from running
	 * twice.
	 */
	private void updateOngoingState() {
		if (FishingDataStore.isAnyLogOngoing()) {
			// Ongoing log exists
			if (!ongoingStarted) {
				ongoingView.toggleFishing(0);
				showOngoingView();
				ongoingView.bindLogDetails();

				ongoingStarted = true;
			} else
				ongoingView.bindLogDetails();
		} else {
			// No longer ongoing. Reset the UI.
			if (ongoingStarted) {
				ongoingView.toggleFishing(1);
				ongoingStarted = false;
			}
		}

	}

	/**
	 * Called right after a log becomes ongoing. A log without a place asks for location permission
	 * with reason 1, so the place can be searched for. The OngoingService timer then starts, and
	 * tracking is toggled if the auto-start setting is on.
	 */
	private void refreshOngoingView() {
		FishingLog ongoingLog = FishingDataStore.getOngoingLog();
		if (ongoingLog != null) {

			if (ongoingLog.place == null || ongoingLog.place.equals("")) {
				requireLocationPermission(1);
			}
		}
		if (!ongoingStarted)
			showOngoingView();
		ongoingView.bindLogDetails();
		statisticsView.loadStats();

		// Start the OngoingService timer
		OngoingService.startService();

		if(AppSettings.getInstance().getAutoStartTracking(false)) toggleTracking();
	}

	private void setupLogListeners() {
        logSummaryView.startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmStartNewFishing();
            }
        });

        logSummaryView.openButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openFishingLog();
            }
        });

        logSummaryView.cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDeleteLog();
            }
        });
    }

	private void refreshLogSummary() {
		// The latest log drives the planned card. animateVisibility(0) brings a hidden card in,
		// and animateVisibility(1) hides it when no log remains.
		FishingLog planned = FishingDataStore.getLatestLog();
		if (planned != null) {
			if (logSummaryView.getVisibility() == View.GONE)
				logSummaryView.animateVisibility(0);
			logSummaryView.setValues(planned);
			logSummaryView.updateStartButton();
		} else {
			logSummaryView.animateVisibility(1);
		}
	}

	private void setupCatchesListener() {
		catchesView.showListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity.openSection(R.id.catches);
			}
		});
	}

    private void setupStatisticsListeners() {
        statisticsView.showStatsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.openSection(R.id.statistics);
            }
        });

        tripsAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogActivity();
            }
        });

        tripsShowList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.openSection(R.id.fishing_log);
            }
        });
    }

    private void openLogActivity() {
        Intent intent = new Intent(getActivity(), LogActivity.class);
        intent.putExtra("requestCode", 7);
        startActivityForResult(intent, 7);
    }

	private void showOngoingView () {
		// toggleFishing(0) runs only when the layout is still GONE, so calling this again does not
		// toggle the layout twice.
		if (ongoingView.ongoingLayout.getVisibility() == View.GONE)
			ongoingView.toggleFishing(0);
		// The tooltip is shown once per install. The 500 ms delay lets the card appear first, and
		// the flag is set as soon as the tooltip is shown; if home was left by then, it waits.
		if(!AppSettings.getInstance().getUserLearnedTripTracking(false)) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isAdded()) return;
					AppUtils.showTutorial(mainActivity, ongoingView.trackingButton,  getString(R.string.tracking_help_dialog_text) );
					AppSettings.getInstance().setUserLearnedTripTracking(true);
				}
			}, 500);
		}
		AnimationUtils.animateHeightToMeasured(ongoingView.startStopButton, AppUtils.animationDuration);
        // getMapFragment may return null, and initMap has to cope with that.
        ongoingView.initMap(getMapFragment(ongoingView.ongoingMapView), mainActivity);
		ongoingStarted = true;

		// Refresh Chronometer
		OngoingService ongoing = OngoingService.instance;
		if (ongoing != null && ongoing.isTrackingEnabled()) {
			ongoingView.showSearchingPlace();
			ongoingView.setTimerCanceled(false);
		}
	}

	private void startFishingLog() {
		FishingLog log = FishingDataStore.getOngoingLog();
		if (log != null) {
			Intent intent = new Intent(getActivity(), LogActivity.class);
			// Request code 5 is ignored in onActivityResult; the card is refreshed in onResume
			// instead.
			intent.putExtra("requestCode", 5);
			intent.putExtra("isFishingStarted", true);
			intent.putExtra("logUId", log.uId);
			startActivityForResult(intent, 5);
		}
	}

	private void openFishingLog() {
		FishingLog log = FishingDataStore.getLatestLog();
		if (log != null) {
			Intent intent = new Intent(getActivity(), LogActivity.class);
			intent.putExtra("requestCode", 5);
			intent.putExtra("isFishingStarted", false);
			intent.putExtra("logUId", log.uId);
			startActivityForResult(intent, 5);
		}
	}

	private void openTripTracking() {
        FishingLog log = FishingDataStore.getOngoingLog();
        if (log != null) {
            Intent intent = new Intent(getActivity(), TripTrackingActivity.class);
            intent.putExtra("logUid", log.uId);
            // Code 987 has no case in onActivityResult, so this result is ignored.
            startActivityForResult(intent, 987);
        }
    }

	private void openFishActivityForLog() {
		Intent intent = new Intent(MyApp.getInstance(), FishActivity.class);
		// Requires an ongoing log, because a null from getOngoingLog would throw here; the button
		// belongs to the ongoing card.
		intent.putExtra("logUId", FishingDataStore.getOngoingLog().uId);

		intent.putExtra("requestCode", 4);
		intent.putExtra("notifCalling", true);

		startActivityForResult(intent, 4);
	}

	/**
	 * Confirms turning the latest planned log into the ongoing trip; the positive button runs
	 * endCurrentLog.
	 */
	private void confirmStartNewFishing() {
		dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setPositiveButton(getResources().getString(R.string.start), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				endCurrentLog();
			}
		});

		dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		dialogBuilder.setCancelable(false);
		dialogBuilder.setMessage(getResources().getString(R.string.start_new_fishing));
		dialogBuilder.create().show();
	}

    private SupportMapFragment getMapFragment(View mapView) {
        // Returns null when maps are unavailable or the lookup fails. initMap must accept null.
        if(!AppUtils.isPlayServicesAvailable()) return null;
        try {
            // The map lives in the child fragment manager under the container's id. An existing
            // map is reused, so repeated calls do not stack maps in the container.
            SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(mapView.getId());
            if (supportMapFragment == null) {
                supportMapFragment = SupportMapFragment.newInstance();
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.add(mapView.getId(), supportMapFragment);
                // commit is asynchronous, so the returned fragment may not be attached yet when
                // initMap receives it.
                fragmentTransaction.commit();
            }
            return supportMapFragment;
        }
        catch (Exception ex) {
            return null;
        }
	}


	private void confirmStartFishing() {
		dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setPositiveButton(getResources().getString(R.string.start), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// The card is put into its searching state before the log exists, so the place
				// search has started by the time refreshOngoingView runs.
				ongoingView.placeSearchPending = true;
				ongoingView.showSearchingPlace();

				startNewFishingLog();
			}
		});

		dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		dialogBuilder.setCancelable(false);
		dialogBuilder.setMessage(getResources().getString(R.string.start_new_fishing));
		dialogBuilder.create().show();
	}


	private void confirmDeleteLog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mainActivity);
		dialogBuilder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// The log to delete is looked up again when the button is pressed, so the current
				// latest log is deleted even if it changed while the dialog was open.
				FishingLog planned = FishingDataStore.getLatestLog();
				if (planned != null) {
					FishingDataStore.deleteLog(planned.uId);
					// After the delete, the planned alarm is rescheduled, and refreshLogSummary
					// hides the card when no log remains.
					FishingDataStore.scheduleNextPlannedAlarm((FishingLog) null);
					refreshLogSummary();
				}			}
		});

		dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		dialogBuilder.setCancelable(false);
		dialogBuilder.setTitle(getString(R.string.delete_log_title));
		dialogBuilder.setMessage(getString(R.string.delete_log_message));
		dialogBuilder.create().show();
	}

	private void confirmStopFishing() {

		dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setPositiveButton(getResources().getString(R.string.stop), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				FishingLog ongoing = FishingDataStore.getOngoingLog();
				if (ongoing != null) {
					// The log is first stopped and then marked finished, after which the service
					// timer stops and the cards reset to the idle state.
					FishingDataStore.stopFishingLog(ongoing.uId);
					FishingDataStore.markLogFinished(ongoing.uId);
				}

				// stop the ongoing timer from updating
				OngoingService.stopService();
				ongoingView.toggleFishing(1);
				ongoingStarted = false;
				logSummaryView.updateStartButton();
				statisticsView.updateContent();

			}
		});

		dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		dialogBuilder.setCancelable(false);
		dialogBuilder.setMessage(getResources().getString(R.string.stop_fishing));
		dialogBuilder.create().show();
	}

	/**
	 * Despite its name, this starts the latest planned log. The log must be marked ongoing before
	 * refreshOngoingView, which reads getOngoingLog.
	 */
	private void endCurrentLog() {
		FishingLog latest = FishingDataStore.getLatestLog();
		if (latest != null) {
			FishingDataStore.resetLogStartTime(latest.uId);
			FishingDataStore.markLogOngoing(latest.uId);
			FishingDataStore.scheduleNextPlannedAlarm((FishingLog) null);

			refreshOngoingView();
			refreshLogSummary();
		}
	}

	private void openFishActivity(String fishId, String logUid) {
		Fish fish = FishingDataStore.getFish(fishId);
		if (fish != null) {
			Intent intent = new Intent(mainActivity, FishActivity.class);
			intent.putExtra("requestCode", 16);
			intent.putExtra("fishUid", fish.uId);
			intent.putExtra("logUId", fish.logId);
			startActivityForResult(intent, 16);
		}
	}

	private void toggleTracking() {
		FishingLog ongoingLog = FishingDataStore.getOngoingLog();
		if (ongoingLog != null) {
			// Permission is checked only when switching tracking on. When a request is launched,
			// onPermissionGranted with reason 2 calls this method again.
			if (!ongoingLog.trackingEnabled) {
				// For enabling tracking
				if (!requireLocationPermission(2))
					return;
			}
			ongoingView.setTrackingToggleButton(!ongoingLog.trackingEnabled);
			FishingDataStore.setTrackingEnabled(!ongoingLog.trackingEnabled, ongoingLog);
			showTrackingToast(ongoingLog.trackingEnabled);
			// After switching on with the GPS provider off, the user is offered the GPS settings
			// dialog.
			LocationManager service = (LocationManager) mainActivity.getSystemService(Context.LOCATION_SERVICE);
			boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if(!enabled && ongoingLog.trackingEnabled) {
				new GpsSettingsDialog(mainActivity).show();
			}
		}
	}

	private void setPlaceForLog(String userChosenPlaceUid) {
		if (userChosenPlaceUid != null) {
			if(FishingDataStore.isAnyLogOngoing()) {
				// A place is only assigned when the ongoing log has none; a log that already has
				// one keeps it.
				if(FishingDataStore.getOngoingLog().place == null || FishingDataStore.getOngoingLog().place.equals("")) {
					Places place = FishingDataStore.getPlace(userChosenPlaceUid);
					if (place != null) {
						ongoingView.animatePlaceLayout(1);
						FishingDataStore.updateLogPlace(FishingDataStore.getOngoingLog().uId, place.uId);
						// A weather alarm is scheduled once the trip has a place, and the map is
						// moved to that place's coordinates.
						WeatherUpdateAlarm.scheduleAlarm(MyApp.getInstance());
						ongoingView.noPlaceWarning.setText(place.name);

						ongoingView.moveMap(new LatLng(place.lati, place.longi));
					} else {
						// show error
						SnackbarUtils.showSnackbar(rootView, getString(R.string.unable_to_set_place));
					}
				}
			}
		}
	}

	private void selectPlace(String placeUid) {
		// User is changing the place
		if(currentPlace == null || !currentPlace.uId.equals(placeUid)) {
			currentPlace = FishingDataStore.getPlace(placeUid);
			if (currentPlace != null) {
				currentWeather = null;
				dailyWeather = null;
				// The cached JSON is dropped and any pending reload on reconnect is cancelled, so
				// neither can apply to the new place. The choice is persisted for
				// restoreCurrentPlace.
				unregisterConnectivityReceiver();
				AppSettings.getInstance().setSelectedHomePlace(currentPlace.uId);
				forecastView.loadSavedPlace();
			}
		}
	}

	private void showTrackingToast(boolean enabled) {
		if(enabled) {
			SnackbarUtils.showSnackbarNoLimit(rootView, getString(R.string.tracking_enabled));
		} else {
			SnackbarUtils.showSnackbarNoLimit(rootView, getString(R.string.tracking_disabled));
		}
	}

	private void restoreDialogs() {
		// Only one dialog is checked for at a time, with the forecast dialog first. The restored
		// instance gets this fragment back as its listener and is marked as showing, so the
		// isShowing checks elsewhere work.
		if (getChildFragmentManager().findFragmentByTag("placesDialog") != null) {
			DebugLog.debug("restoringPlacesDialog");
			placesDialog = (PlacesDialog) getChildFragmentManager().findFragmentByTag("placesDialog");
			placesDialog.mPlaceClickListener = this;
			placesDialog.mShowing = true;
		} else if (getChildFragmentManager().findFragmentByTag("ongoingPlacesDialog") != null) {
			DebugLog.debug("restoringOngoingPlacesDialog");
			ongoingPlacesDialog = (PlacesDialog) getChildFragmentManager().findFragmentByTag("ongoingPlacesDialog");
			ongoingPlacesDialog.mPlaceClickListener = this;
			ongoingPlacesDialog.mShowing = true;
		}
	}

	private void showOngoingPlacesDialog() {
		// Returns early so a second tap cannot stack another dialog.
		if (ongoingPlacesDialog != null && ongoingPlacesDialog.isShowing()) {
			return;
		}
		ongoingPlacesDialog = PlacesDialog.newInstance();
		ongoingPlacesDialog.configure(null, this);
		ongoingPlacesDialog.show(getChildFragmentManager(), "ongoingPlacesDialog");
	}

	public void choosePlace() {
		// With no saved places, PlacesActivity opens to create one. The activity receives
		// requestCode 14 as an extra, but the result arrives as 49, so it becomes the forecast
		// place.
		if (FishingDataStore.countPlaces() == 0L) {
			Intent intent = new Intent(getActivity(), PlacesActivity.class);
			intent.putExtra("requestCode", 14);

			forecastPlaceSelection = true;
			startActivityForResult(intent, 49);
		} else {
			if (placesDialog != null && placesDialog.isShowing()) {
				return;
			}
			placesDialog = PlacesDialog.newInstance();
			if (currentPlace != null) {
				placesDialog.configure(currentPlace.uId, this);
			} else {
				placesDialog.configure(null, this);
			}
			placesDialog.show(getChildFragmentManager(), "placesDialog");
		}

	}

	public void startNewFishingLog() {
		// Only one log can be ongoing, so this does nothing while one exists. Otherwise a log is
		// created with empty text fields, both times set to now, and no place, which later
		// triggers the permission and place search in refreshOngoingView.
		if (!FishingDataStore.isAnyLogOngoing()) {
			FishingDataStore.createFishingLogWithId(
					"",
					"",
					0.0f,
					DateTime.now().toString(),
					DateTime.now().toString(),
					"",
					true, "",
					null);

			refreshOngoingView();
			logSummaryView.updateStartButton();
		}
	}

	private void registerSearchReceiver() {
		LocalBroadcastManager.getInstance(MyApp.getInstance()).registerReceiver(ongoingReceiver, new IntentFilter("searchingForPlace"));
	}
	private void unregisterSearchReceiver() {
		LocalBroadcastManager.getInstance(MyApp.getInstance()).unregisterReceiver(ongoingReceiver);
	}


	/**
	 * -1 means no permission request is pending.
	 */
	private int mLocationPermissionRequestFrom = -1;

	public void onPermissionGranted() {

		DebugLog.debug("mLocationPermissionRequestFrom: " + mLocationPermissionRequestFrom);

		switch (mLocationPermissionRequestFrom) {
			case 0:
				if (forecastView != null) {
					DebugLog.debug("reDownloadForecasts");

					// The card's loading flag is cleared before it is asked to download again
					// after permission is granted.
					forecastView.loading = false;

					forecastView.downloadWeatherIfNeeded();
				}
				break;
			case 1:
				if (ongoingView != null) {
					ongoingView.showSearchingPlace();
					ongoingView.restoreSelectedPlace();
				}
				break;
			case 2:
				toggleTracking();
				break;
		}

		// Reset after dispatch, so a later callback without a new request falls through the
		// switch.
		mLocationPermissionRequestFrom = -1;
	}

	public void onPermissionDenied() {

		switch (mLocationPermissionRequestFrom) {
			case 0:
				if (forecastView != null) {
					forecastView.onLocationNotFound();
				}
				break;
			case 1:
				if (ongoingView != null) {
					ongoingView.showNoPlaces();
				}
				break;
			case 2:

				// A refused request to switch tracking on is reported as tracking disabled.
				showTrackingToast(false);
				break;
		}

		mLocationPermissionRequestFrom = -1;
	}

	public void unregisterConnectivityReceiver() {
		if (receiverRegistered && mainActivity != null) {
			mainActivity.unregisterReceiver(connectivityReceiver);
			DebugLog.debug("receiver unregistered");
			receiverRegistered = false;
		}
	}

	// Reloads the forecast once the device is back online
	public BroadcastReceiver connectivityReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			int networkType = NetworkTypeUtils.getNetworkCode(context);
			if (networkType != 0) {
				DebugLog.debug("Online");

				forecastView.loadSavedPlace();

				unregisterConnectivityReceiver();
			}
		}
	};

	public void registerConnectivityReceiver() {
		if (!receiverRegistered && mainActivity != null) {
			// Listens for the system connectivity-change broadcast on the activity. It does
			// nothing when already registered or detached.
			mainActivity.registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
			DebugLog.debug("receiver registered");
			receiverRegistered = true;
		}

	}

	public void restoreCurrentPlace() {
		String placeDbId = AppSettings.getInstance().getSelectedHomePlace(null);
		String nonFavoritePlaceId = AppSettings.getInstance().getPlaceNameForecast(null);
		
		// The stored home place takes precedence over the forecast place id. If an id is set but
		// the place is missing from the store, currentPlace becomes null while the label keeps its
		// layout text.
		if (placeDbId != null) {	
			currentPlace = FishingDataStore.getPlace(placeDbId);
			if(currentPlace != null)
				forecastView.placeText.setText(currentPlace.name);
		} else if(nonFavoritePlaceId != null){
			currentPlace = FishingDataStore.getPlace(nonFavoritePlaceId);
			if(currentPlace != null)
				forecastView.placeText.setText(currentPlace.name);
		} else {
			forecastView.placeText.setText(getString(R.string.current_location));
			currentPlace = null;
		}
	}
	public boolean canRefresh() {
		return (weatherTask == null || weatherTask.getStatus() != AsyncTask.Status.RUNNING) && !busy ;

	}

	@Override
	public void onDateTimeSet(DateTime date, boolean busy) {

	}

	/**
	 * Creates the fragment without arguments; all its state comes from the stores and the saved
	 * instance state.
	 */
	public static HomeFragment newInstance() {
		return new HomeFragment();
	}

}
