/*
 * Shows and edits one fishing log inside LogActivity: name, notes, rating, target species, place,
 * start and end times, and a map of the log's route, catches and place spots. onCreateView
 * restores saved fields, asks for the map asynchronously, finds the views and fills them according
 * to activity.requestCode. updateStatus then works out whether the log is finished, ongoing or
 * planned from startTime and activity.isOngoing, and switches the time panel to match. The place,
 * rating, species and date/time dialogs call back through the listener interfaces this class
 * implements, and results from PlacesActivity and SpeciesActivity come back through
 * onActivityResult. Local broadcasts add live location points to the route and reload the log when
 * fishing starts, and updateMapBounds refits the camera after each change while a scroller slides
 * the details panel over the map.
 */
package com.syrelix.fishmemo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.core.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import com.syrelix.fishmemo.adapter.PlacesAdapter.PlaceClickListener;
import com.syrelix.fishmemo.adapter.RatingAdapter.RatingClickListener;
import com.syrelix.fishmemo.adapter.SpeciesAdapter.SpeciesListener;
import com.syrelix.fishmemo.catchedit.SpotMarkerManager;
import com.syrelix.fishmemo.dialogs.DateTimeDialog;
import com.syrelix.fishmemo.dialogs.DateTimeDialog.OnDateTimeSetListener;
import com.syrelix.fishmemo.dialogs.PlacesDialog;
import com.syrelix.fishmemo.dialogs.RatingDialog;
import com.syrelix.fishmemo.dialogs.SpeciesDialog;
import com.syrelix.fishmemo.geo.GeoUtils;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each dialog created here receives this fragment as its listener, so selections come back as the
 * callback methods further down rather than as return values.
 */
public class LogInfoFragment extends Fragment implements
        PlaceClickListener, RatingClickListener, OnDateTimeSetListener, OnMapReadyCallback, SpeciesListener {

    public PlacesDialog placesDialog;
    private RatingDialog ratingsDialog;
    private SpeciesDialog speciesDialog;
    private androidx.appcompat.app.AlertDialog.Builder alertBuilder;
    private androidx.appcompat.app.AlertDialog alertDialog;
    public EditText logName;
    private TextView ratingText;
    public EditText notesEdit;
    public EditText speciesEdit;
    private Chronometer durationChronometer;
    private TextView startText;
    private TextView endText;
    private NestedScrollView scroller;
    private ViewGroup scrollerContent;
    /**
     * Current rating, kept apart from the rating view so it survives recreation through
     * onSaveInstanceState under "currentRating".
     */
    public int rating = 0;
    private androidx.fragment.app.FragmentManager fragmentManager;
    private FishingLog log;
    /**
     * Read by getStatus and the chronometer and written to the store by saveLog, so both must be
     * non-null once the views are set up; onSaveInstanceState reads their millis directly.
     */
    public DateTime startTime, endTime;
    public GoogleMap map;
    /**
     * Last camera bounds built by updateMapBounds, reused by the scroll listener to refit the map
     * after its padding changes.
     */
    private LatLngBounds bounds;
    private LatLngBounds.Builder boundsBuilder;
    private DateTime defaultStart;
    public View rootView;
    private TextView startFishingText;
    private TextView fromDateText, toDateText;
    public String targetSpeciesUid;
    private TextView fromTimeText, toTimeText;
    private View startDateClickable, endDateClickable;
    private View timeLayout;
    /**
     * Which end of the log the date/time dialog is editing; saved and restored with the instance
     * state.
     */
    private boolean isStart;
    private DateTimeDialog dateTimeDialog;
    /**
     * Non-null when the view is recreated; loadLog and initFromMode then keep the restored times
     * and rating instead of reloading them from the store.
     */
    private Bundle savedState;
    private TextView placeText;
    private TextView rateHint;
    private View ratingLayout;
    private Polyline routePolyline;
    private LogActivity activity;
    /**
     * Set in onCreateView when the log was planned (status 2) on creation; clearCurrentLog uses it
     * to decide whether to reschedule the planned alarm.
     */
    private boolean hasLog = false;
    private DateTime now;
    private SpotMarkerManager placeSpots;
    /**
     * Result of getStatus: 0 finished, 1 ongoing, 2 planned, and -1 when the start equals the
     * current millisecond, which updateStatus does not handle and so leaves the UI as it was.
     */
    public int status;
    /**
     * Status held before the latest updateStatus; showFinishedUi keeps the end date clickable
     * hidden when this was 2.
     */
    private int previousStatusValue = 0;
    private View endLayout;
    /**
     * String resource id of the warning dialog, saved with alertVisible so restoreDialogs can show
     * the same warning again after recreation.
     */
    private int alertMessage;
    private boolean alertVisible = false;
    /**
     * Registered in onStart for the "startFishing" action on the activity's broadcast manager and
     * unregistered in onStop. When the log named by the "logUid" extra exists, it marks the
     * activity ongoing and takes that log's start time, then reloads the fields and status. An
     * unknown uid is ignored.
     */
    public BroadcastReceiver logReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String logUId = intent.getStringExtra("logUid");
            FishingLog log = FishingDataStore.getLog(logUId);
            if (log != null) {
                activity.isOngoing = true;
                startTime = new DateTime(log.startTime);
                loadLog();
                updateStatus();
            }
        }
    };
    /**
     * Route points from the stored route JSON plus each live location, kept in step with the
     * polyline; updateMapBounds includes them only when there are at least two.
     */
    private List<LatLng> routePoints = new ArrayList<>();
    /**
     * Catch markers on the map, removed and emptied by clearMarkers before a reload.
     */
    private List<Marker> markers = new ArrayList<>();
    /**
     * Highest zoom allowed after fitting bounds, so a single close marker does not zoom in past
     * level 13.
     */
    private float zoom = 13;
    private boolean isReceiverRegistered = false;
    private Marker placeMarker;
    private PolylineOptions routeOptions;
    /**
     * Set in onStop so the next onResume reloads markers and spots that may have changed in other
     * screens.
     */
    private boolean needsRefresh = false;
    /**
     * Created in onMapReady before the first updateMapBounds call there; updateMapBounds
     * dereferences it whenever map is set, so it must exist before any refit with a non-null map.
     */
    private SpotMarkerManager mapBoundsHelper;
    /**
     * Geographic points inset by padding from the map's visible top-right and bottom-left corners,
     * captured by updateMapBounds and added to every later bounds so the fitted area never shrinks
     * below that captured view.
     */
    private LatLng topLatLng;
    private LatLng bottomLatLng;
    /**
     * Twenty dp in pixels, used both as the camera bounds padding and as the inset of the captured
     * corners.
     */
    private int padding = AppUtils.dpToPx(20);
    private View mapWrapper;
    /**
     * Scroll offset reached after the first layout scrolls to the bottom of the time panel;
     * scrolling past it no longer changes the map padding. While it is 0 every scroll repads the
     * map.
     */
    private int scrollLimit = 0;
    private View scrollerClickable;
    /**
     * True while scroll-driven camera moves are happening; updateMapBounds returns early then, so
     * a location update cannot fight the scroll refit.
     */
    private boolean isCameraAnimating = false;
    private Handler handler = new Handler();
    /**
     * Clears isCameraAnimating one second after the last scroll move, because each scroll removes
     * the pending run before posting a new one.
     */
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            isCameraAnimating = false;
        }
    };
    /**
     * Registered only while the log is ongoing. Each broadcast appends the point to the route and
     * refits without forcing a new corner capture. lastLocation is assigned after drawing, so
     * while drawRoute runs it still holds the previous point.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            double lat = extras.getDouble("updatedLatitude");
            double lon = extras.getDouble("updatedLongitude");
            LatLng latlng = new LatLng(lat, lon);
            addRoutePoint(latlng);
            updateMapBounds(false, false);
            lastLocation = latlng;
        }
    };

    /**
     * The selected place is held on LogActivity, so every reader of it goes through this one
     * accessor.
     */
    private String getSelectedPlaceUid() {
        return activity.placeUid;
    }

    /**
     * Looks up the platform status bar height by resource name; returns 0 when the identifier is
     * not found.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void initViews() {
        mapWrapper = rootView.findViewById(R.id.log_info_map_wrapper);
        scroller = (NestedScrollView) rootView.findViewById(R.id.log_info_scroller);

        // Moves the map's bottom padding with the panel so the map's usable area stays above it.
        // For example, scrollY 300 with a visible start text 48 px tall and 16 px of margins gives
        // a bottom padding of 364 px.
        scroller.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (map == null) {
                    return;
                }

                // Past scrollLimit the method returns before padding or camera work, so further
                // scrolling leaves the map alone.
                if (scrollY <= scrollLimit || scrollLimit == 0) {
                    map.setPadding(0, 0, 0, scrollY + startFishingTextHeight());
                } else {
                    return;
                }

                if (bounds != null) {
                    // The pending reset is removed before the flag is set, so only the reset
                    // posted by the latest scroll clears it.
                    handler.removeCallbacks(resetRunnable);
                    isCameraAnimating = true;
                    // newLatLngBounds can throw before the map view has been laid out; that move
                    // is skipped and the next scroll tries again.
                    try {
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                    } catch (Exception e) {

                    }
                    handler.postDelayed(resetRunnable, 1000);
                }

            }
        });
        scrollerContent = (ViewGroup) rootView.findViewById(R.id.log_info_scroller_content);
        scrollerClickable = rootView.findViewById(R.id.log_info_scroller_clickable_view);
        scrollerClickable.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no stored log for the activity's uid, a tap starts adding a fish with
                // argument 1; otherwise it opens trip tracking with false.
                if (FishingDataStore.getLog(activity.getLogUid()) == null) {
                    activity.startAddFish(1);
                } else {
                    activity.startTripTracking(false);
                }
            }
        });
        // Runs once after the first layout, when the bars and time panel have real heights. It
        // pushes the content down by computeScrollerHeight so it starts just above the bottom
        // bars, then scrolls until the time panel's bottom is reached.
        scroller.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                MarginLayoutParams params = (MarginLayoutParams) scrollerContent.getLayoutParams();
                params.setMargins(params.leftMargin, computeScrollerHeight(), params.rightMargin, params.bottomMargin);
                scrollerContent.setLayoutParams(params);

                // Posted so that the scroll happens after the new top margin has been laid out;
                // scrollLimit is the offset the scroller settles on.
                scroller.post(new Runnable() {
                    public void run() {
                        scroller.scrollTo(0, timeLayout.getBottom());
                        scrollLimit = scroller.getScrollY();
                    }
                });
                AppUtils.removeLayoutListener(scroller, this);
            }
        });
        timeLayout = rootView.findViewById(R.id.log_time_layout);
        startText = (TextView) rootView.findViewById(R.id.log_start_text);
        endLayout = rootView.findViewById(R.id.log_end_layout);
        endText = (TextView) rootView.findViewById(R.id.log_end_text);
        logName = (EditText) rootView.findViewById(R.id.new_log_name);
        durationChronometer = (Chronometer) rootView.findViewById(R.id.edit_log_duration);
        durationChronometer.setOnChronometerTickListener(new OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Replaces the chronometer's own text with the time since startTime in whole
                // seconds, so startTime must be set while it ticks. For example, 90,500 ms elapsed
                // passes 90 to formatDuration.
                chronometer.setText(AppUtils.formatDuration((DateTime.now().getMillis() - startTime.getMillis()) / 1000));
            }
        });
        startFishingText = (TextView) rootView.findViewById(R.id.log_start_fishing);
        startFishingText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping either stops the ongoing log, or starts this one unless another log is
                // already ongoing in the store, in which case only a snackbar is shown.
                if (activity.isOngoing) {
                    activity.showStopDialog();
                } else {
                    if (FishingDataStore.isAnyLogOngoing()) {
                        SnackbarUtils.showSnackbar(rootView, activity.getString(R.string.already_have_ongoing));
                    } else {
                        activity.showStartDialog();
                    }
                }

            }
        });
        notesEdit = (EditText) rootView.findViewById(R.id.new_log_notes);
        rateHint = (TextView) rootView.findViewById(R.id.rate_this_fishing);
        // Truncates now to the minute for new logs; for example, 14:35:42.123 becomes
        // 14:35:00.000. It relies on now being set in onCreateView before initViews runs.
        defaultStart = new DateTime(now.getYear(), now.getMonthOfYear(), now.getDayOfMonth(), now.getHourOfDay(),
                now.getMinuteOfHour());
        fromDateText = (TextView) rootView.findViewById(R.id.new_log_from_date);
        fromTimeText = (TextView) rootView.findViewById(R.id.new_log_from_time_of_day);
        toDateText = (TextView) rootView.findViewById(R.id.new_log_to_month);
        toTimeText = (TextView) rootView.findViewById(R.id.new_log_to_time_of_day);
        startDateClickable = rootView.findViewById(R.id.log_start_date_clickable);
        startDateClickable.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateTimeDialog(true);
            }
        });
        endDateClickable = rootView.findViewById(R.id.log_end_date_clickable);
        endDateClickable.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateTimeDialog(false);
            }
        });
        placeText = (TextView) rootView.findViewById(R.id.new_log_place);
        placeText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectPlace(true);
            }
        });
        ratingText = (TextView) rootView.findViewById(R.id.rating_bar);
        ratingLayout = rootView.findViewById(R.id.rating_bar_layout);
        ratingLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ratingsDialog = RatingDialog.newInstance();
                ratingsDialog.show(fragmentManager, "ratingsDialog");
            }
        });
        speciesEdit = (EditText) rootView.findViewById(R.id.log_target_species_text);
        speciesEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showSpeciesDialog();
            }
        });
        // Runs last because the mode handlers fill the views found above.
        initFromMode();
    }

    /**
     * With no places stored, PlacesActivity gets extra 14 under request code 49; otherwise it gets
     * 17 under request code 17. onActivityResult handles each code differently.
     */
    private void openPlaces() {
        if (FishingDataStore.countPlaces() == 0) {
            Intent addSpotIntent = new Intent(getActivity(), PlacesActivity.class);
            addSpotIntent.putExtra("requestCode", 14);
            startActivityForResult(addSpotIntent, 49);
        } else {
            Intent addSpotIntent = new Intent(activity, PlacesActivity.class);
            addSpotIntent.putExtra("requestCode", 17);
            startActivityForResult(addSpotIntent, 17);
        }
    }

    /**
     * Removes each catch marker from the map, then empties the list so reloads do not duplicate
     * them.
     */
    private void clearMarkers() {
        if (markers.size() > 0) {
            for (int i = 0; i < markers.size(); i++) {
                Marker m = markers.get(i);
                m.remove();
            }
            markers.clear();
        }
    }

    /**
     * The child FragmentManager recreates these dialogs after a configuration change, so their
     * callbacks are pointed back at this instance here. The warning is rebuilt from the saved flag
     * and message because the AlertDialog is not a managed fragment.
     */
    private void restoreDialogs() {
        if (fragmentManager.findFragmentByTag("placesDialog") != null) {
            placesDialog = (PlacesDialog) fragmentManager.findFragmentByTag("placesDialog");
            placesDialog.mPlaceClickListener = this;
        }
        if (fragmentManager.findFragmentByTag("ratingsDialog") != null) {
            ratingsDialog = (RatingDialog) fragmentManager.findFragmentByTag("ratingsDialog");
        }
        if (fragmentManager.findFragmentByTag("dateTimeDialog") != null) {
            dateTimeDialog = (DateTimeDialog) fragmentManager.findFragmentByTag("dateTimeDialog");
            dateTimeDialog.setCallback(this);
        }

        if (alertVisible) {
            showWarning(getSelectedPlaceUid(), alertMessage, true);
        }
    }

    /**
     * Hides add-fish while the start is still in the future; nothing happens until the activity's
     * options menu exists.
     */
    private void updateMenu() {
        if (activity.optionsMenu != null) {
            if (startTime.getMillis() > DateTime.now().getMillis()) {
                activity.optionsMenu.findItem(R.id.action_add_fish).setVisible(false);
            } else {
                activity.optionsMenu.findItem(R.id.action_add_fish).setVisible(true);
            }
        }
    }

    /**
     * Ongoing: start label plus a running duration, and the end time cannot be picked because the
     * log has not ended.
     */
    private void showOngoingUi() {
        setTimeLabels(R.string.started_at, R.string.duration);
        startFishingText.setVisibility(View.VISIBLE);
        endDateClickable.setVisibility(View.GONE);
        durationChronometer.setVisibility(View.VISIBLE);
        endLayout.setVisibility(View.VISIBLE);
        durationChronometer.start();
        showStatus(R.string.fab_menu_stop_fishing, R.drawable.ic_stop_grey600_24dp);

    }

    private void showPlannedUi() {
        // A planned log has no separate end, so the end is pinned to the start and its row is
        // hidden.
        endTime = startTime;
        setTimeLabels(R.string.planned_start, R.string.end);
        showStatus(R.string.start_fishing_now, R.drawable.ic_play_grey600_24dp);
        endLayout.setVisibility(View.GONE);
    }

    private void showFinishedUi() {
        durationChronometer.stop();
        durationChronometer.setVisibility(View.GONE);
        endLayout.setVisibility(View.VISIBLE);
        setTimeLabels(R.string.beginning, R.string.end);
        // Coming from planned status, the end date clickable is left in its current visibility.
        if (previousStatusValue != 2) {
            endDateClickable.setVisibility(View.VISIBLE);
        }

        if (startTime != null && endTime != null) {
            // Only an exact millisecond match with now counts as a just-created log. Otherwise,
            // ending 23 hours ago is under the 86,400,000 ms limit and shows resume, while ending
            // 25 hours ago hides the start text.
            if (startTime.getMillis() == DateTime.now().getMillis() && startTime.getMillis() == endTime.getMillis()) {
                showStatus(R.string.fab_menu_start_fishing, R.drawable.ic_play_grey600_24dp);
            } else {
                // a log that ended less than a day ago (or ends in the future) can be resumed
                if ((endTime.getMillis() <= DateTime.now().getMillis()
                        && DateTime.now().getMillis() - endTime.getMillis() < 86400000L)
                        || endTime.getMillis() > DateTime.now().getMillis()) {
                    showStatus(R.string.resume_fishing, R.drawable.ic_play_grey600_24dp);
                } else {
                    startFishingText.setVisibility(View.GONE);
		}
            }
        }
    }

    /**
     * Requests the map asynchronously, and map stays null until onMapReady runs. A missing or
     * wrong-typed map fragment throws, and the map stays null, which every map method here checks
     * for.
     */
    private void initMap() {
        if (map == null) {
            try {
                androidx.fragment.app.FragmentManager fragmentManager = getChildFragmentManager();
	        Fragment fragment = fragmentManager.findFragmentById(R.id.map);
                ((SupportMapFragment) fragment).getMapAsync(this);
            } catch (Exception e) {
                map = null;
            }
        }
    }

    /**
     * Opens a new species dialog only when none is showing, so repeated taps do not stack dialogs.
     */
    private void showSpeciesDialog() {
        if (speciesDialog == null || !speciesDialog.isShowing()) {
            speciesDialog = SpeciesDialog.newInstance();
            speciesDialog.setSelectionListener(this);
            speciesDialog.show(fragmentManager, "speciesDialog");
        }
    }

    private void clearCurrentLog() {
        // Passing null tells the store to schedule the next planned-log alarm without a current
        // log; this only happens when the log was or is planned.
        if (hasLog || status == 2) {
            FishingDataStore.scheduleNextPlannedAlarm((FishingLog) null);
        }
    }

    private void showStatus(int text, int icon) {
        startFishingText.setVisibility(View.VISIBLE);
        startFishingText.setText(getString(text));
    }

    /**
     * Runs for every result before the request-code switch in onActivityResult, and only acts
     * while the species dialog is open. Request 18 selects the species named by the "logUId"
     * extra; other codes reload the dialog's list first, then select the returned species if any.
     */
    private void handleDialogResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (speciesDialog != null && speciesDialog.isShowing() && requestCode == 18) {
                setTargetSpecies(FishingDataStore.getSpecies(data.getStringExtra("logUId")));
            } else if (speciesDialog != null && speciesDialog.isShowing()) {
                speciesDialog.loadSpecies();
                if (data != null) {
                    setTargetSpecies(FishingDataStore.getSpecies(data.getStringExtra("logUId")));
                }
            }
        }
    }

    /**
     * Catch icon centred on the point; callers check that map is non-null first.
     */
    private void addMarker(LatLng latLng) {
        MarkerOptions markerOptions = new MarkerOptions().position(latLng).anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_catch_marker_orange_36dp));
        Marker m = map.addMarker(markerOptions);
        markers.add(m);
    }

    /**
     * With a null point it builds the whole polyline from routePoints, which loadRoute uses. With
     * a point it takes the existing polyline's points, appends the new one and sets them back.
     * routeOptions is created once; in live mode its first point is lastLocation when one is
     * known.
     */
    private void drawRoute(LatLng latLng, boolean live) {
        List<LatLng> points = new ArrayList<LatLng>();

        if (map != null) {
            if (routePolyline != null) {
                points = routePolyline.getPoints();
            }
            if (routeOptions == null) {
                routeOptions = new PolylineOptions().width(5)
                        .color(getResources().getColor(R.color.accent_transparent)).geodesic(true).clickable(false);
                if (live) {
                    if (lastLocation != null) {
                        routeOptions.add(lastLocation);
                    }
                }
            }
            if (latLng == null) {
                routeOptions.addAll(routePoints);
                routePolyline = map.addPolyline(routeOptions);
            } else {
                points.add(latLng);
                if (routePolyline == null) {
                    routePolyline = map.addPolyline(routeOptions);
                }
                routePolyline.setPoints(points);
            }

        }
    }

    private void showPlace(FishingLog log) {
        // An empty or null place clears the text, while an uid not found in the store leaves the
        // previous text in place.
        if (log.place == null || log.place.equals("")) {
            placeText.setText("");
        } else {
            Places place = FishingDataStore.getPlace(log.place);
            if (place != null) {
                placeText.setText(place.name);
            }
        }
    }

    /**
     * Dismisses an open species dialog first so a selection closes it; null clears both the uid
     * and the field.
     */
    private void setTargetSpecies(Species species) {
        if (speciesDialog != null && speciesDialog.isShowing()) {
            speciesDialog.dismissAllowingStateLoss();
        }
        if (species != null) {
            targetSpeciesUid = species.uId;
            speciesEdit.setText(species.title);
        } else {
            targetSpeciesUid = null;
            speciesEdit.setText("");
        }
    }

    /**
     * Not cancelable, so only the two buttons close it, and each clears alertVisible. The positive
     * button opens the places dialog for uid or the places screen, depending on showPlaces.
     */
    private void showWarning(final String uid, int string, final boolean showPlaces) {
        alertMessage = string;
        alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        alertBuilder.setPositiveButton(getResources().getString(R.string.got_it), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (showPlaces) {
                    showPlacesDialog(uid);
                } else {
                    openPlaces();
                }
                alertVisible = false;
            }
        });
        alertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                alertVisible = false;
            }

        });
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle(getResources().getString(R.string.warning));
        alertBuilder.setMessage(getResources().getString(string));
        alertDialog = alertBuilder.create();
        alertDialog.show();
        alertVisible = true;
    }

    /**
     * Builds the drawable name from the rating, so rating 3 looks up "ic_rating_3".
     */
    private Drawable getRatingDrawable(int rating) {
        return androidx.core.content.res.ResourcesCompat.getDrawable(activity.getResources(),
                AppUtils.findDrawableId("ic_rating_" + rating), null);
    }

    private void setTimeLabels(int start, int end) {
        startText.setText(getString(start));
        endText.setText(getString(end));
    }

    /**
     * Adds to routePoints as well as the polyline so later bounds fits include the new point.
     */
    private void addRoutePoint(LatLng latlng) {
        routePoints.add(latlng);
        drawRoute(latlng, true);
    }

    /**
     * setBackground needs API 16, and older versions use the older setter. The number is also
     * written as text because saveLog parses it back from this view; a zero rating leaves the
     * hint's visibility as it was.
     */
    private void setRating(int rating) {

        if (Build.VERSION.SDK_INT >= 16) {
            ratingText.setBackground(getRatingDrawable(rating));
        } else {
            ratingText.setBackgroundDrawable(getRatingDrawable(rating));
        }
        if (rating > 0) {
            rateHint.setVisibility(View.GONE);
        }
        ratingText.setText("" + rating);
    }

    /**
     * A null uid removes the marker first and then falls back to the place stored on the log,
     * which is how onMapReady shows the log's own place. A known uid wins over the stored place,
     * and each branch removes the old marker before adding the new one so only one place marker
     * stays on the map.
     */
    private void updatePlaceMarker(String placeUId) {
        if (placeUId == null) {
            if (placeMarker != null) {
                placeMarker.remove();
            }
            placeMarker = null;
        }
        FishingLog log = FishingDataStore.getLog(activity.getLogUid());
        Places place = FishingDataStore.getPlace(placeUId);
        if (place != null && map != null) {
            if (placeMarker != null) {
                placeMarker.remove();
            }
            placeMarker = map
                    .addMarker(new MarkerOptions().title(place.name).position(new LatLng(place.lati, place.longi)));
        } else if (log != null && log.place != null && !log.place.equals("") && map != null) {
            if (placeMarker != null) {
                placeMarker.remove();
            }
            Places placeFromLog = FishingDataStore.getPlace(log.place);
            if (placeFromLog != null) {
                placeMarker = map.addMarker(new MarkerOptions().title(placeFromLog.name)
                        .position(new LatLng(placeFromLog.lati, placeFromLog.longi)));
            }
        }
    }

    /**
     * Persists the place on the log, moves the marker, shares the uid through the activity and
     * reloads the weather. While fishing is ongoing it also schedules weather updates and
     * registers the weather receivers. An uid not found in the store changes nothing.
     */
    private void setPlace(String placeUid) {
        if (placeUid != null) {
            Places place = FishingDataStore.getPlace(placeUid);
            if (place != null) {
                placeText.setText(place.name);
                FishingDataStore.updateLogPlace(activity.getLogUid(), place.uId);
                updatePlaceMarker(placeUid);
                activity.placeUid = placeUid;
                if (activity.isOngoing) {
                    WeatherUpdateAlarm.scheduleAlarm(MyApp.getInstance());
                    activity.weatherFragment.registerReceivers();
                }
                activity.weatherFragment.loadWeather();

            }
        } else {
            placeText.setText("");
            FishingDataStore.updateLogPlace(activity.getLogUid(), null);
            updatePlaceMarker(null);
            activity.placeUid = null;
        }
    }

    /**
     * True opens the in-screen places dialog for the current place; false goes to the places
     * screen.
     */
    private void selectPlace(boolean edit) {
        if (edit) {
            showPlacesDialog(getSelectedPlaceUid());
        } else {
            openPlaces();
        }
    }

    /**
     * Null clears the place and its spots. A different place first blanks the weather so old data
     * is not shown, and the same uid skips setPlace but still reloads the spots. Spots are created
     * on first use and reloaded after that, and only when the map is ready.
     */
    private void setSelectedPlace(String placeUId) {
        DebugLog.debug("setSelectedPlace: " + placeUId);
        if (placeUId == null) {
            if (map != null && placeSpots != null) {
                placeSpots.clearMarkers();
            }
            setPlace(null);
            return;
        }

        if (getSelectedPlaceUid() != null && !placeUId.equals(getSelectedPlaceUid())) {
            activity.weatherFragment.showNoData();
            setPlace(placeUId);
        } else if (getSelectedPlaceUid() == null) {
            setPlace(placeUId);
        }

        if (map != null) {
            if (placeSpots == null) {
                DebugLog.debug("settingPlaceSpots");
                placeSpots = new SpotMarkerManager(map, activity, placeUId);
            } else {
                placeSpots.reloadPlaceSpots(placeUId);
            }
        }
    }

    /**
     * Reuses one dialog instance and reconfigures it with the current times each time, showing it
     * only when it is not already on screen.
     */
    private void showDateTimeDialog(boolean isStart) {
        this.isStart = isStart;
        boolean show = true;
        if (dateTimeDialog == null) {
            dateTimeDialog = DateTimeDialog.newInstance();
        } else {
            show = !dateTimeDialog.showing;
        }
        dateTimeDialog.configure(activity.isOngoing, startTime, endTime, isStart);
        dateTimeDialog.setCallback(this);
        if (show) {
            dateTimeDialog.show(fragmentManager, "dateTimeDialog");
        }
    }

    /**
     * With no places stored there is nothing to choose, so the add-place screen opens under
     * request 49; an already visible dialog is left alone.
     */
    private void showPlacesDialog(String placeUid) {
        if (FishingDataStore.countPlaces() == 0) {
            Intent addSpotIntent = new Intent(getActivity(), PlacesActivity.class);
            addSpotIntent.putExtra("requestCode", 14);
            startActivityForResult(addSpotIntent, 49);
        } else {
            if (placesDialog != null && placesDialog.isShowing()) {
                return;
            }
            placesDialog = PlacesDialog.newInstance();
            placesDialog.configure(placeUid, this);
            placesDialog.show(fragmentManager, "placesDialog");
        }
    }

    public static LogInfoFragment newInstance() {
        LogInfoFragment f = new LogInfoFragment();
        return f;
    }

    /**
     * The route is a JSON array of objects with "lat" and "lng". A bad entry stops parsing there
     * but keeps the points already read, and the route is still drawn. Points are appended without
     * clearing, so this is meant to run once per map.
     */
    private void loadRoute() {
        FishingLog log = FishingDataStore.getLog(activity.getLogUid());
        if (log != null) {
            if (log.route != null) {
                JSONArray array;
                try {
                    array = new JSONArray(log.route);
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject obj = array.getJSONObject(i);
                        LatLng latlng = new LatLng(obj.getDouble("lat"), obj.getDouble("lng"));
                        routePoints.add(latlng);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                drawRoute(null, false);
            }
        }
    }

    /**
     * With the start text visible the result is its measured height plus its vertical margins, for
     * example 48 + 8 + 8 = 64 px; otherwise the time panel's measured height is used instead.
     */
    private int startFishingTextHeight() {
        int height = 0;
        int text = 0;
        MarginLayoutParams params = (MarginLayoutParams) startFishingText.getLayoutParams();
        if (startFishingText.getVisibility() == View.VISIBLE) {
            text = params.topMargin + params.bottomMargin;
            height = startFishingText.getMeasuredHeight();
            return text + height;
        } else {
            height = timeLayout.getMeasuredHeight();
            return height;
        }
    }

    /**
     * Null entries in the catch list are skipped instead of failing the whole load.
     */
    private void loadFishMarkers() {
        List<Fish> fish = FishingDataStore.listFishInLog(activity.getLogUid());
        int size = fish.size();
        for (int i = 0; i < size; i++) {
            Fish catchFish = fish.get(i);
            if (catchFish != null) {
                addMarker(new LatLng(catchFish.lati, catchFish.lng));
            }
        }
    }

    private int getStatus() {
        // STATUS: 0 = finished, 1 = started, 2 = planned for future
        if (startTime == null) {
            return 0;
        }
        long logStart = startTime.getMillis();
        long currentTimeMillis = DateTime.now().getMillis();
        if (activity.isOngoing) {
            return 1;
        } else {
            if (logStart < currentTimeMillis) {
                return 0;
            } else if (logStart > currentTimeMillis) {
                return 2;
            } else {
                return -1;
            }
        }
    }

    /**
     * Screen height minus action bar, tab bar, status bar and the time area, so the content starts
     * where only the time area shows above the bottom bar. For example, 1920 - 168 - 144 - 72 -
     * 200 = 1336 px. Margins are added only when the start text is hidden, because
     * startFishingTextHeight already includes them otherwise.
     */
    private int computeScrollerHeight() {
        int topHeight = activity.getSupportActionBar().getHeight();
        int bottomHeight = activity.tabLayout.getHeight();
        MarginLayoutParams timeParams = (MarginLayoutParams) timeLayout.getLayoutParams();
        int timeHeight = startFishingTextHeight();
        int margins = 0;
        if (startFishingText.getVisibility() == View.VISIBLE) {
            margins = 0;
        } else {
            margins = timeParams.topMargin + timeParams.bottomMargin;
        }
        timeHeight += margins;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int scrollerHeight = screenHeight - topHeight - bottomHeight - getStatusBarHeight() - timeHeight;
        return scrollerHeight;
    }

    /**
     * Opens the species editor under request 19; its result reaches handleDialogResult, which
     * reloads the open species dialog.
     */
    @Override
    public void onSpeciesEdit(int requestCode, String uid) {
        Intent addSpeciesIntent = new Intent(activity, SpeciesActivity.class);
        addSpeciesIntent.putExtra("requestCode", 19);
        addSpeciesIntent.putExtra("logUId", uid);
        startActivityForResult(addSpeciesIntent, 19);
    }

    /**
     * Closes the rating dialog and stores the value in the field as well as the view.
     */
    @Override
    public void onRatingClick(View view, int rating) {
        ratingsDialog.dismiss();
        if (rating != 0) {
            rateHint.setVisibility(View.GONE);
        }
        this.rating = rating;
        setRating(rating);
    }

    @Override
    public void onSpeciesClick(View view, int position, String uid) {
        setTargetSpecies(FishingDataStore.getSpecies(uid));
    }

    /**
     * Opens PlacesActivity for the given uid under request 13; case 13 in onActivityResult
     * refreshes the dialog's list and selects the returned place, or clears it when no data comes
     * back.
     */
    @Override
    public void onPlaceSelected(String uid) {
        Intent addSpotIntent = new Intent(activity, PlacesActivity.class);
        addSpotIntent.putExtra("logUId", uid);
        addSpotIntent.putExtra("requestCode", 13);
        startActivityForResult(addSpotIntent, 13);
    }

    /**
     * Updates the field and both labels together so what is shown matches what saveLog writes.
     */
    public void setEndTime(DateTime endTime) {
        this.endTime = endTime;
        toDateText.setText(this.endTime.toString("EEE, MMM dd, YYYY"));
        toTimeText.setText(this.endTime.toString(AppUtils.timePattern()));
    }

    /**
     * A start edit is checked against the end, with the menu updated for a start in the future.
     */
    @Override
    public void onDateTimeSet(DateTime date, boolean isStart) {
        DebugLog.debug(date.toString());
        if (isStart) {
            setStartTime(date);
            // If the new start is later than the end, the end is moved onto the start. This runs
            // before the status is worked out.
            if (startTime.getMillis() > endTime.getMillis()) {
                setEndTime(startTime);
            }
            // Because status is assigned here, the updateStatus call below records this new value
            // as previousStatusValue, not the status from before the edit.
            status = getStatus();
            updateMenu();
        } else {
            setEndTime(date);
        }
        updateStatus();
        DebugLog.debug("status: " + status);
    }

    /**
     * animate and force only change how the camera moves and whether the corners are captured
     * again; scroll-driven moves block the whole refit.
     */
    public void updateMapBounds(boolean animate, boolean force) {
        if (map == null) {
            return;
        }

        if (isCameraAnimating) {
            return;
        }


        boundsBuilder = new LatLngBounds.Builder();
        
        int routePointsSize = routePoints.size();
        // A single route point is left out of the fit.
        if (routePointsSize > 1) {
            for (LatLng leatLng : routePoints) {
                boundsBuilder.include(leatLng);
            }
        }

        for (Marker marker : markers) {
            boundsBuilder.include(marker.getPosition());
        }
        
        if (placeMarker != null) {
            boundsBuilder.include(placeMarker.getPosition());
            DebugLog.debug("place marker added");
        }

        // Adds the log's spot markers; this needs mapBoundsHelper from onMapReady.
        mapBoundsHelper.includeMarkers(boundsBuilder);

        if (placeSpots != null) {
            placeSpots.includeMarkers(boundsBuilder);
        }

        // A first fit to the content alone, capped at zoom 13, so a corner capture below measures
        // that view. LatLngBounds.Builder.build throws when nothing was included, which the catch
        // absorbs.
        if (animate) {
            try {
                bounds = boundsBuilder.build();
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                if (map.getCameraPosition().zoom > zoom) {
                    map.moveCamera(CameraUpdateFactory.zoomTo(zoom));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // Corners are captured again when the panel is scrolled to the top, on the first call, or
        // when forced after a place change.
        if (scroller.getScrollY() == 0 || topLatLng == null || bottomLatLng == null || force) {
            DebugLog.debug("Trying to set map bounds for the first time");
            VisibleRegion vr = map.getProjection().getVisibleRegion();
            LatLngBounds mapBounds = vr.latLngBounds;
            Point northEast = map.getProjection().toScreenLocation(mapBounds.northeast);
            Point topScreenPoint = new Point(northEast.x - padding, northEast.y + padding);
            topLatLng = map.getProjection().fromScreenLocation(topScreenPoint);
            Point southWest = map.getProjection().toScreenLocation(mapBounds.southwest);
            Point bottomScreenPoint = new Point(southWest.x + padding, southWest.y - padding);
            bottomLatLng = map.getProjection().fromScreenLocation(bottomScreenPoint);
        }
        boundsBuilder.include(bottomLatLng);
        boundsBuilder.include(topLatLng);

        // move to relevant bounds
        bounds = boundsBuilder.build();
        // Built after the corners are added, so this build has at least two points once the
        // corners are set.
        final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);

        try {
            // With animate the camera jumps straight to the bounds.
            if (animate) {
                map.moveCamera(cameraUpdate);
            } else {
                // Compares the captured view's diagonal with the new bounds' diagonal. For
                // example, corners 2,000 m apart against bounds 2,500 m across animates a zoom-out
                // fit, while 1,800 m only recentres at the current zoom.
                double normalDistance = GeoUtils.distanceMeters(topLatLng, bottomLatLng);
                double boundsDistance = GeoUtils.distanceMeters(bounds.northeast, bounds.southwest);
                if (normalDistance < boundsDistance) {
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                } else {
                    map.animateCamera(CameraUpdateFactory.newLatLng(bounds.getCenter()));
                }
            }
        } catch (Exception e) {
            // A move that throws is tried once more on the map wrapper's next layout, with the
            // same zoom cap, and the listener then removes itself.
            OnGlobalLayoutListener onGlobalLayoutListener = new OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    try {
                        map.moveCamera(cameraUpdate);
                        if (map.getCameraPosition().zoom > zoom) {
                            map.moveCamera(CameraUpdateFactory.zoomTo(zoom));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    AppUtils.removeLayoutListener(mapWrapper, this);
                }

            };
            mapWrapper.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        }

    }

    public void setStartTime(DateTime startTime) {
        this.startTime = startTime;
        fromDateText.setText(this.startTime.toString("EEE, MMM dd, YYYY"));
        fromTimeText.setText(this.startTime.toString(AppUtils.timePattern()));
    }

    /**
     * A place picked in the dialog is selected, then the camera refit is forced so the corners are
     * captured again around the new place.
     */
    @Override
    public void onEditClick(View view, int position, String uid) {
        placesDialog.dismiss();
        setSelectedPlace(uid);
        updateMapBounds(true, true);
    }

    public void setLocationEnabled(boolean enabled) {
        if (map != null) {
            map.setMyLocationEnabled(false);
        }
    }

    /**
     * Outside ongoing fishing, an end before the start is moved onto the start; for example, start
     * 10:00 and end 9:00 become end 10:00.
     */
    public void fixStartDate() {
        if (startTime.getMillis() > endTime.getMillis()) {
            if (!activity.isOngoing) {
                setEndTime(startTime);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registers itself on the activity through the pager's first page, which the activity uses
        // to reach this fragment.
        activity.fishInfoFragment = (LogInfoFragment) activity.getPagerFragment(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Species results are handled before the switch, so a request code can reach both.
        handleDialogResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 17:
                // Request 17 applies the returned place whenever data is present, without
                // reloading spots or refitting.
                if (data != null) {
                    setPlace(data.getStringExtra("placeUid"));
                }
                break;
            case 14:
                if (resultCode == Activity.RESULT_OK) {
                    setSelectedPlace(data.getStringExtra("placeUid"));
                    updateMapBounds(true, true);
                }
                // Request 14 results are also passed on to the places dialog.
                placesDialog.onActivityResult(requestCode, resultCode, data);
                break;
            case 49:
                if (resultCode == Activity.RESULT_OK) {
                    setSelectedPlace(data.getStringExtra("placeUid"));
                    updateMapBounds(true, true);
                }
                break;
            case 13:
                if (resultCode == Activity.RESULT_OK) {
                    // The dialog's list is refreshed because the place screen may have changed
                    // places.
                    if (placesDialog != null) {
                        placesDialog.refreshPlaces();
                    }
                    if (data == null) {
                        setSelectedPlace(null);
                    } else {
                        setSelectedPlace(data.getStringExtra("placeUid"));
                    }
                    updateMapBounds(true, true);
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the host as LogActivity, so this fragment can only be attached to that activity.
        activity = (LogActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragmentManager and now must be set before restoreDialogs and initViews use them.
        fragmentManager = getChildFragmentManager();
        now = DateTime.now();
        rootView = inflater.inflate(R.layout.fragment_log_info, container, false);
        savedState = savedInstanceState;

        // Saved fields are restored before initViews so that initFromMode and loadLog keep them.
        if (savedInstanceState != null) {
            isStart = savedInstanceState.getBoolean("isStart");
            alertVisible = savedInstanceState.getBoolean("alertVisible");
            alertMessage = savedInstanceState.getInt("alertMessage");
            rating = savedInstanceState.getInt("currentRating");
            startTime = new DateTime(savedInstanceState.getLong("fromDate"));
            endTime = new DateTime(savedInstanceState.getLong("toDate"));
            restoreDialogs();
        }
        if (map == null) {
            initMap();
        }
        initViews();
        updateStatus();
        // Request code 7 overrides whichever status text updateStatus chose with the start-fishing
        // label.
        if (activity.requestCode == 7) {
            showStatus(R.string.start_fishing, 0);
        }
        if (status == 2) {
            hasLog = true;
        }
        DebugLog.debug("placesDialog: " + placesDialog);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        // A pending reset must not run after the fragment is destroyed.
        handler.removeCallbacks(resetRunnable);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The map is static for the user: gestures are off and any tap on the map or a marker opens
     * the places screen. Returning false keeps the map's default marker behaviour as well. Content
     * loads in order (route, catches, the log's place marker through the null fallback, spot
     * helpers), and then a first animated fit runs.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        if (activity.isOngoing) {
            setLocationEnabled(true);
        } else {
            setLocationEnabled(false);
        }
        AppUtils.cycleMapType(map);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.setOnMapClickListener(new OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                openPlaces();
            }
        });
        map.setOnMarkerClickListener(new OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                openPlaces();
                return false;
            }
        });
        map.getUiSettings().setAllGesturesEnabled(false);
        loadRoute();
        loadFishMarkers();
        updatePlaceMarker(null);
        mapBoundsHelper = new SpotMarkerManager(activity, map, activity.getLogUid());
        String place = getSelectedPlaceUid();
        if (place != null) {
            placeSpots = new SpotMarkerManager(map, activity, place);
        }
        updateMapBounds(true, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Location updates resume only for an ongoing log; the heavier reload runs only after an
        // onStop.
        super.onResume();
        registerLocationReceiver();
        if (needsRefresh) {
            AppUtils.cycleMapType(map);
            clearMarkers();
            // With no place selected, the log's stored place is selected again if it still exists.
            if (getSelectedPlaceUid() == null) {
                FishingLog log = FishingDataStore.getLog(activity.getLogUid());
                if (log != null && log.place != null && !log.place.equals("")
                        && FishingDataStore.getPlace(log.place) != null && map != null) {
                    setSelectedPlace(log.place);
                    updateMapBounds(true, true);
                }
            }
            if (map != null) {
                loadFishMarkers();
                mapBoundsHelper.loadPlaceSpotsIntoMap(activity.getLogUid());
                if (placeSpots != null && getSelectedPlaceUid() != null) {
                    placeSpots.reloadPlaceSpots(getSelectedPlaceUid());
                }
                updateMapBounds(true, false);
            }
            needsRefresh = false;
        }
    }

    /**
     * Times are stored as millis and rebuilt as DateTime in onCreateView, so both must be non-null
     * when state is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isStart", isStart);
        outState.putBoolean("alertVisible", alertVisible);
        outState.putInt("alertMessage", alertMessage);
        outState.putInt("currentRating", rating);
        outState.putLong("fromDate", startTime.getMillis());
        outState.putLong("toDate", endTime.getMillis());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the receiver is active only while the fragment
        // is started.
        activity.localBroadcastManager.registerReceiver(logReceiver, new IntentFilter("startFishing"));
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterLocationReceiver();
        // Marks that onResume must reload the map content.
        needsRefresh = true;
        activity.localBroadcastManager.unregisterReceiver(logReceiver);
    }

    /**
     * The flag prevents registering twice across resumes, and only a log that the store reports as
     * ongoing gets live points. This uses the application's broadcast manager, not the activity's.
     */
    public void registerLocationReceiver() {
        if (!isReceiverRegistered && FishingDataStore.isLogOngoing(activity.getLogUid())) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(MyApp.getInstance())
                    .registerReceiver(locationReceiver, new IntentFilter("receiverUpdateLocation"));
            isReceiverRegistered = true;
        }
    }

    /**
     * Without a stored log it only asks the activity to refresh its permission state. Otherwise
     * the rating is parsed back from the rating text, for example "4" becomes 4.0, and the times
     * are saved as DateTime strings. clearCurrentLog runs in both cases.
     */
    public void saveLog() {
        FishingLog log = FishingDataStore.getLog(activity.getLogUid());
        if (log == null) {
            activity.refreshPermissionState();
        } else {
            FishingDataStore.updateFishingLog(logName.getText().toString(),
                    getSelectedPlaceUid(),
                    Float.parseFloat(ratingText.getText().toString()), startTime.toString(),
                    endTime.toString(), notesEdit.getText().toString(), activity.getLogUid(), targetSpeciesUid);
        }
        clearCurrentLog();
    }

    /**
     * The times and rating come from the store only on a fresh start, and after recreation the
     * restored values are shown. A log without a target species leaves the current one as it was.
     */
    public void loadLog() {
        log = FishingDataStore.getLog(activity.getLogUid());
        if (log != null) {
            if (savedState == null) {
                startTime = new DateTime(log.startTime);
                endTime = new DateTime(log.endTime);
            }
            setStartTime(startTime);
            setEndTime(endTime);
            showPlace(log);
            if (savedState == null) {
                setRating((int) log.rating);
                rating = (int) log.rating;
            } else {
                setRating(rating);
            }
            if (log.rating != 0) {
                rateHint.setVisibility(View.GONE);
            }
            logName.setText(log.name);
            notesEdit.setText(log.notes);
            if (log.getTargetSpecies() != null) {
                setTargetSpecies(FishingDataStore.getSpecies(log.getTargetSpecies()));
            }
        }
    }

    /**
     * Remembers the previous status before computing the new one; -1 matches no case, so the UI
     * stays unchanged.
     */
    public void updateStatus() {
        previousStatusValue = status;
        status = getStatus();
        switch (status) {
            case 0:
                showFinishedUi();
                break;
            case 1:
                showOngoingUi();
                break;
            case 2:
                showPlannedUi();
                break;
        }
    }

    /**
     * Codes 5 and 6 load an existing log, and any code other than 5, 6 or 7 leaves the fields
     * empty.
     */
    public void initFromMode() {
        switch (activity.requestCode) {
            case 5:
                loadLog();
                break;
            case 6:
                // Mode 6 stops the log in the store before loading it on a fresh start, so the end
                // time comes back already stopped.
                if (savedState == null) FishingDataStore.stopFishingLog(activity.getLogUid());
                loadLog();
                break;
            case 7:
                // A new log starts and ends at the minute it was opened; after recreation only the
                // restored rating needs showing.
                if (savedState == null) {
                    startTime = defaultStart;
                    endTime = startTime;
                } else {
                    setRating(rating);
                }
                setStartTime(startTime);
                setEndTime(endTime);
                break;
        }
    }

    public void unregisterLocationReceiver() {
        // The flag keeps unregister from running when nothing was registered.
        if (isReceiverRegistered) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(MyApp.getInstance()).unregisterReceiver(locationReceiver);
            isReceiverRegistered = false;
        }
    }
    /**
     * Previous live location; drawRoute uses it as the first point when it creates the route
     * options in live mode.
     */
    private LatLng lastLocation;
    
}
