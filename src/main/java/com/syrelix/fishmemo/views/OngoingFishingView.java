/*
 * Builds the home card for the fishing session in progress: it inflates the card layout, shows the
 * ongoing log's title with a live elapsed-time counter, and lets the user pick the log's place
 * from nearby suggestions shown in a list and on a map. Suggestions come from the OngoingService
 * singleton, whose nearbyPlaces list is handed to the adapter in refreshOngoingState; tapping one
 * lands in onSuggestionClick, which stores the place on the ongoing log through FishingDataStore.
 * Map work goes through a MapController and waits until onMapLoaded sets mapLoaded, while
 * onMapUnavailable hides the map again. While a log exists the view registers itself as the
 * service's primary listener, and it clears that registration when detached, so the tracking
 * button tint follows the service.
 */
package com.syrelix.fishmemo.views;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.syrelix.fishmemo.DividerItemDecoration;
import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.FishingLog;
import com.syrelix.fishmemo.HomeFragment;
import com.syrelix.fishmemo.MyApp;
import com.syrelix.fishmemo.Places;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.RecyclerLinearLayoutManager;
import com.syrelix.fishmemo.SnackbarUtils;
import com.syrelix.fishmemo.WeatherUpdateAlarm;
import com.syrelix.fishmemo.adapter.PlaceSuggestionAdapter;
import com.syrelix.fishmemo.adapter.RecentCatchesAdapter;
import com.syrelix.fishmemo.map.MapCallbacks;
import com.syrelix.fishmemo.map.MapController;
import com.syrelix.fishmemo.services.OngoingService;
import com.syrelix.fishmemo.utils.AnimationUtils;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DebugLog;
import com.syrelix.fishmemo.utils.DrawableTinter;
import com.syrelix.fishmemo.utils.PermissionHelper;
import com.syrelix.fishmemo.venues.Venue;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

/**
 * OngoingFishingView displays the home card of the ongoing log. It consists of
 *  - Metadata about the ongoing log (title and duration).
 *  - Place suggestions to set the place of the ongoing log.
 *  - A map displaying the location of the ongoing log.
 *  - A start/stop fishing button.
 */
public class OngoingFishingView extends LinearLayout
        implements PlaceSuggestionAdapter.SuggestionListener, OngoingService.ServiceStateListener,
        MapCallbacks {

    public View rootView;
    public ImageView addFishButton;
    public ImageView trackingButton;
    public ImageView fishingMapButton;
    public View openFishingButton;
    public TextView noPlaceWarning;
    public TextView startStopButton;
    public TextView createPlaceButton;
    public TextView showListButton;
    public View ongoingMapView;
    /**
     * Set by onMapLoaded and cleared by onMapUnavailable; every mapPresenter call outside
     * onMapLoaded is guarded by it, because the controller exists before its map is ready.
     */
    public boolean mapLoaded = false;
    public boolean placeSearchPending;
    public RecentCatchesAdapter catchAdapter;

    public View ongoingLayout; // content layout in the card
    private View addPlaceLayout; // panel to add/edit place
    private TextView titleView;
    private Chronometer durationChronometer;
    private RecyclerView placeSuggestionsList;
    private PlaceSuggestionAdapter placeSuggestionsAdapter;
    private TextView placeSuggestionsMessage;
    private MapController mapPresenter;
    /**
     * Starts true; updatePlaceDisplay does nothing unless it is true, and it is changed only
     * through setTimerCanceled.
     */
    private boolean timerCanceled = true;
    /**
     * Zoom used each time the map is centred on a place or on the service's last location.
     */
    private int zoomLevel = 10;
    private HomeFragment navigator;
    /**
     * Empty list the suggestion adapter starts with; refreshOngoingState later points the adapter
     * at the service's list instead.
     */
    private ArrayList<Venue> places = new ArrayList<>();

    public OngoingFishingView(Context context, HomeFragment navigator) {
        super(context);
        this.navigator = navigator;

        initViews();
    }

    /**
     * 0 expands the card content over 500 ms; any other value collapses it.
     */
    private void animateOngoingLayout(int toState) {
        if (toState == 0) {
            // reveal layout
            AnimationUtils.expand(ongoingLayout, 500);
        } else {
            AnimationUtils.collapse(ongoingLayout, 500);
        }
    }

    /**
     * Splits a count of seconds into units by subtracting the whole larger unit from each total:
     * 3725 gives hours 1, minute 62 - 60 = 2, second 3725 - 3720 = 5, so "1h 2min 5s", and 90061
     * gives "1d 1h 1min 1s".
     */
    public String formatDuration(long duration) {
        String toRet = "";
        int days = (int) TimeUnit.SECONDS.toDays(duration);
        long hours = TimeUnit.SECONDS.toHours(duration) - (days * 24);
        long minute = TimeUnit.SECONDS.toMinutes(duration) - (TimeUnit.SECONDS.toHours(duration) * 60);
        long second = TimeUnit.SECONDS.toSeconds(duration) - (TimeUnit.SECONDS.toMinutes(duration) * 60);

        // Thresholds test the raw seconds, so 59 prints "59s" while 60 prints "1min 0s" and
        // leading zero units are never shown.
        if (duration < 60) {
            toRet = second + "s";
        } else if (duration < 60 * 60) {
            toRet = minute + "min " + second + "s";
        } else if (duration < 60 * 60 * 24) {
            toRet = hours + "h " + minute + "min " + second + "s";
        } else {
            toRet = days + "d " + hours + "h " + minute + "min " + second + "s";
        }

        return toRet;
    }

    /**
     * Acts only when an ongoing log has no place and the service is running: with location
     * permission the service is asked to search nearby places, otherwise the home fragment is
     * asked for the permission.
     */
    public void restoreSelectedPlace() {
        FishingLog log = FishingDataStore.getOngoingLog();
        if (log != null) {
            if (log.place == null || log.place.equals("")) {
                OngoingService s = OngoingService.instance;

                if (s != null) {
                    PermissionHelper ph = new PermissionHelper();

                    if (ph.hasLocationPermission()) {
                        s.searchPlacesIfNeeded();
                    } else {
                        onLocationPermissionDenied();
                    }
                }
            }
        }
    }

    public void animatePlaceLayout(int toVisibility) {
        if (toVisibility == 0) {
            // reveal layout
            AnimationUtils.expand(addPlaceLayout, 400);
        } else {
            AnimationUtils.collapse(addPlaceLayout, 400);
        }
    }

    /**
     * The controller reports back through onMapLoaded or onMapUnavailable; until then mapLoaded
     * stays false and map calls are skipped.
     */
    public void initMap(SupportMapFragment map, Activity parent) {
        if (!mapLoaded) {
            mapPresenter = new MapController(map, this, parent);
        }
    }

    /**
     * Replaces all markers with a single unlabeled one at the location and zooms there; does
     * nothing until the map has loaded.
     */
    public void moveMap(LatLng location) {
        if (mapLoaded) {
            mapPresenter.clear();
            mapPresenter.addMarker(location, "", false);
            mapPresenter.moveToZoom(location, zoomLevel);
        }
    }

    /**
     * Collapses the suggestion panel, then links a place to the ongoing log: a venue without an id
     * becomes a new stored place built from its name and coordinates, while a venue with an id
     * must match a stored place or a snackbar says it wasn't found. Each path that links a place
     * schedules the weather alarm. Expects an ongoing log to exist.
     */
    @Override
    public void onSuggestionClick(Venue venue) {
        animatePlaceLayout(1);

        if (venue.getId() == null) {
            // venue without id, create a new place from its data
            Places p = FishingDataStore.createPlace(venue.getName(), venue.location.getLatitude(),
                    venue.location.getLongitude(), false, 10F, "");
            FishingDataStore.updateLogPlace(FishingDataStore.getOngoingLog().uId, p.uId);
            WeatherUpdateAlarm.scheduleAlarm(MyApp.getInstance());
        } else {
            Places p = FishingDataStore.getPlace(venue.getId());
            if (p != null) {
                FishingDataStore.updateLogPlace(FishingDataStore.getOngoingLog().uId, p.uId);
                WeatherUpdateAlarm.scheduleAlarm(MyApp.getInstance());
            } else {
                SnackbarUtils.showSnackbar(rootView, getContext().getString(R.string.places_not_found));
            }
        }

        // The name and map position come from the venue itself, so they update even when the
        // stored place wasn't found; the my-location layer is then switched off because a place is
        // now fixed.
        noPlaceWarning.setText(venue.getName());
        moveMap(new LatLng(venue.location.getLatitude(), venue.location.getLongitude()));

        if (mapLoaded) {
            mapPresenter.enableMyLocation(false);
        }
    }

    @Override
    public void onTrackingChanged(boolean isTracking) {
        setTrackingToggleButton(isTracking);
    }

    /**
     * Does nothing while the service isn't running. With no suggestions it hides the list and
     * opens the panel with the create-place prompt; otherwise it shows the list, measures
     * distances from the service's lastLocation, resizes the list and animates the map there.
     */
    public void refreshOngoingState() {
        OngoingService ongoing = OngoingService.instance;
        if (ongoing != null) {
            if (ongoing.nearbyPlaces.size() == 0) {
                placeSuggestionsList.setVisibility(GONE);
                showNoPlaces();
            } else {
                showPlaceNotSelected();
                placeSuggestionsList.setVisibility(VISIBLE);
                // The adapter now holds a reference to the service's own list rather than a copy.
                placeSuggestionsAdapter.suggestions = ongoing.nearbyPlaces;
                // Expects lastLocation to be set whenever nearbyPlaces is non-empty.
                LatLng location = new LatLng(ongoing.lastLocation.getLatitude(), ongoing.lastLocation.getLongitude());
                placeSuggestionsAdapter.setLocation(location);
                placeSuggestionsAdapter.notifyDataSetChanged();
                // update list height after adding suggestions
                updateListHeight();

                if (mapLoaded) {
                    mapPresenter.animateToZoom(location, zoomLevel);
                }
            }
        }
    }

    /**
     * 0 means fishing started: the button reads stop and grows to the action button height. Any
     * other value means stopped: markers and the my-location layer are cleared and the button
     * shrinks to height 0. The card content is expanded or collapsed afterwards.
     */
    public void toggleFishing(final int state) {
        int baseDelay = 0;
        if (state == 0) {
            // starting
            startStopButton.setText(getContext().getString(R.string.fab_menu_stop_fishing));
            AnimationUtils.animateHeightTo(startStopButton, 500, AppUtils.actionButtonHeight);
        } else {
            if (mapLoaded) {
                mapPresenter.clear();
            }
            setMyLocationEnabled(false);

            startStopButton.setText(getContext().getString(R.string.fab_menu_start_fishing));
            AnimationUtils.animateHeightTo(startStopButton, 500, 0);
        }

        // When stopping with the place panel open, its 400 ms collapse runs first and the card
        // collapse waits 450 ms, so the two animations don't overlap; otherwise the delay is 0.
        if (state == 1 && addPlaceLayout.getVisibility() == VISIBLE) {
            // collapse the place panel before the card
            animatePlaceLayout(1);
            baseDelay = 450;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animateOngoingLayout(state);
            }
        }, baseDelay);
    }

    /**
     * Only ever tints the button active, and only when the flag is true and the service holds a
     * tracking log; it never greys the button.
     */
    @Override
    public void onProviderDisabled2(boolean isEnabled) {
        if (isEnabled && isTrackingActive()) {
            setTrackingToggleButton(true);
        }
    }

    /**
     * Shows the ongoing log's stored place name and, once the map has loaded, moves the map there
     * with my-location off. With no log, timerCanceled false or a place that isn't found, nothing
     * changes.
     */
    public void updatePlaceDisplay() {
        FishingLog log = FishingDataStore.getOngoingLog();
        if (log != null) {
            if (timerCanceled) {
                Places p = FishingDataStore.getPlace(log.place);
                if (p != null) {
                    noPlaceWarning.setText(p.name);
                }

                if (mapLoaded) {
                    if (p != null) {
                        DebugLog.debug("moving map");
                        moveMap(new LatLng(p.lati, p.longi));
                        setMyLocationEnabled(false);
                    }
                }
            }
        }
    }

    @Override
    public void onProviderEnabled2(boolean enabled) {
        DebugLog.debug("onProviderEnabled: " + enabled);
        if (enabled && isTrackingActive()) {
            setTrackingToggleButton(true);
        }
    }

    /**
     * Binds only when there is an ongoing log; without one the card keeps its layout defaults and
     * is not registered with the service.
     */
    public void bindLogDetails() {
        FishingLog log = FishingDataStore.getOngoingLog();
        if (log != null) {
            // we have an ongoing log
            if (log.name == null || log.name.equals("")) {
                titleView.setText(R.string.title_ongoing_fishing);
            } else {
                titleView.setText(log.name);
            }

            // The start time is read once; each chronometer tick then overwrites the chronometer's
            // own text with the whole seconds since that start, e.g. 125000 ms after start gives
            // 125 and "2min 5s".
            final long startMillis = new DateTime(log.startTime).getMillis();
            durationChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener()
            {
                @Override
                public void onChronometerTick(Chronometer cArg)
                {
                    long duration_s = (DateTime.now().getMillis() - startMillis) / 1000;
                    cArg.setText(formatDuration(duration_s));
                }
            });
            durationChronometer.start();

            if (log.place != null && !log.place.equals("")) {
                Places p = FishingDataStore.getPlace(log.place);
                if (p != null) {

                    noPlaceWarning.setText(p.name);
                    OngoingService trackingService = OngoingService.getInstance();

                    // A stored place closes the suggestion panel if it is open or tracking is on,
                    // first enabling updatePlaceDisplay through the flag so the map moves to the
                    // place.
                    if (addPlaceLayout.getVisibility() == VISIBLE
                            || (trackingService != null && trackingService.isTrackingEnabled())) {
                        setTimerCanceled(true);

                        updatePlaceDisplay();
                        animatePlaceLayout(1);
                    }

                    // With tracking on, the place is known, so the service's place search is
                    // stopped.
                    if (trackingService != null && trackingService.isTrackingEnabled()) {
                        trackingService.stopPlaceSearch();
                    }
                }
            }

            // we subscribe to the service only if we know there is a log
            setTrackingChangeListener(this);

            // The tint starts from the log's stored tracking flag and then depends on GPS state.
            setTrackingToggleButton(log.trackingEnabled);
        }
    }

    public void showPlaceNotSelected() {
        // places found, ask the user to select one
        noPlaceWarning.setText(getContext().getString(R.string.places_found_not_selected));
        placeSuggestionsMessage.setText(R.string.which_fishing_place);
    }

    public void showNoPlaces() {
        // we have no suggestions, suggest the creation of a new place
        noPlaceWarning.setText(getContext().getString(R.string.places_not_found));
        placeSuggestionsMessage.setText(R.string.create_or_select_place);
        // Opens the panel so the create/select prompt is visible.
        animatePlaceLayout(0);
    }

    public void showSearchingPlace() {
        // show that the closest place is being searched
        noPlaceWarning.setText(getContext().getString(R.string.searching_for_closest_place));
        // The my-location layer only turns on once the map has loaded.
        setMyLocationEnabled(true);
    }

    /**
     * updatePlaceDisplay still sets the place name here; its map step is skipped because mapLoaded
     * is now false.
     */
    @Override
    public void onMapUnavailable() {
        mapLoaded = false;
        ongoingMapView.setVisibility(GONE);
        updatePlaceDisplay();
    }

    @Override
    public void onLocationPermissionDenied() {
        navigator.requireLocationPermission(1);
    }

    /**
     * True only when the service is running and reports a tracking log.
     */
    private boolean isTrackingActive() {
        OngoingService s = OngoingService.instance;
        return (s != null && s.hasTrackingLog());
    }

    /**
     * Inflating with attachToRoot true returns this view itself, so rootView lookups search the
     * inflated card. All views must be found before bindLogDetails runs at the end, since it reads
     * them.
     */
    private void initViews() {
        rootView = ((LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.card_home_ongoing, this, true);

        titleView = (TextView) rootView.findViewById(R.id.ongoing_card_title);
        durationChronometer = (Chronometer) rootView.findViewById(R.id.ongoing_duration);
        ongoingLayout = rootView.findViewById(R.id.ongoing_layout);
        addPlaceLayout = rootView.findViewById(R.id.ongoing_add_place_layout);
        addFishButton = (ImageView) rootView.findViewById(R.id.ongoing_add_fish);
        trackingButton = (ImageView) rootView.findViewById(R.id.ongoing_tracking);
        fishingMapButton = (ImageView) rootView.findViewById(R.id.ongoing_fishing_map);
        openFishingButton = rootView.findViewById(R.id.ongoing_open_fishing);
        noPlaceWarning = (TextView) rootView.findViewById(R.id.ongoing_no_place_warning);
        startStopButton = (TextView) rootView.findViewById(R.id.button_start_stop_fishing);

        if (FishingDataStore.isAnyLogOngoing()) {
            startStopButton.setText(getContext().getString(R.string.fab_menu_stop_fishing));
        } else {
            startStopButton.setText(getContext().getString(R.string.fab_menu_start_fishing));
        }
        setSelectedBackground(startStopButton);

        ongoingMapView = rootView.findViewById(R.id.map_ongoing);
        placeSuggestionsList = (RecyclerView) rootView.findViewById(R.id.place_suggestions_list);
        placeSuggestionsList.addItemDecoration(new DividerItemDecoration(
                ResourcesCompat.getDrawable(getResources(), R.drawable.line_divider, null)));
        placeSuggestionsList.setLayoutManager(new RecyclerLinearLayoutManager(getContext()));

        // Starts with the empty places list and a 0,0 location; refreshOngoingState supplies the
        // real suggestions and position.
        placeSuggestionsAdapter = new PlaceSuggestionAdapter(this, getContext(), places,
                new LatLng(0.0, 0.0));
        placeSuggestionsList.setAdapter(placeSuggestionsAdapter);

        createPlaceButton = (TextView) rootView.findViewById(R.id.place_suggestions_create);
        showListButton = (TextView) rootView.findViewById(R.id.place_suggestions_show_list);
        placeSuggestionsMessage = (TextView) rootView.findViewById(R.id.place_suggestions_message);

        bindLogDetails();
        restoreSelectedPlace();
    }

    private void updateListHeight() {
        // size the list to fit all suggestions
        LayoutParams lp = (LinearLayout.LayoutParams) placeSuggestionsList.getLayoutParams();
        int vm = lp.topMargin;
        int vmb = lp.bottomMargin;
        // Height is both margins plus one fixed itemHeight per suggestion, e.g. margins 8 and 8
        // with 3 items of 48 px gives 16 + 144 = 160.
        int msize = (vm + vmb) + (placeSuggestionsAdapter.getItemCount() *
                placeSuggestionsAdapter.itemHeight);

        lp.height = msize;
        DebugLog.debug("lp.height: " + lp.height);
        placeSuggestionsList.setLayoutParams(lp);

        // Opens the place panel if it is hidden, so new suggestions become visible.
        if (addPlaceLayout.getVisibility() == GONE) {
            animatePlaceLayout(0);
        }
    }

    private void setSelectedBackground(View background) {
        // API 21 and up resolves the ripple drawable against the current theme; older versions
        // load a drawable without a theme.
        if (Build.VERSION.SDK_INT >= 21) {
            background.setBackground(getResources().getDrawable(R.drawable.ripple_drawable_accent_back,
                    getContext().getTheme()));
        } else {
            background.setBackgroundDrawable(getResources().getDrawable(R.drawable.accent_background_ripple));
        }
    }

    /**
     * Passing null clears the registration; with no running service nothing is registered.
     */
    private void setTrackingChangeListener(OngoingService.ServiceStateListener l) {
        OngoingService s = OngoingService.getInstance();
        if (s != null) {
            s.setPrimaryListener(l);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters so the service stops calling back into a card that is off screen.
        setTrackingChangeListener(null);
    }

    @Override
    public void onMapLoaded() {
        // Hides the map's own location button, marks the map usable, shows it and positions it on
        // the stored place if updatePlaceDisplay allows.
        mapPresenter.setLocationButtonEnabled(false);
        mapLoaded = true;
        ongoingMapView.setVisibility(VISIBLE);
        updatePlaceDisplay();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces the width to the parent's measured width, limited by the width spec, and keeps
        // the normal height; expects the parent to be a ViewGroup.
        setMeasuredDimension(LinearLayout.resolveSize(((ViewGroup) getParent())
                .getMeasuredWidth(), widthMeasureSpec), LinearLayout.resolveSize(getMeasuredHeight(), heightMeasureSpec));
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (mapLoaded) {
            mapPresenter.enableMyLocation(enabled);
        }
    }

    public void setTimerCanceled(boolean timerState) {
        timerCanceled = timerState;
    }

    /**
     * Blue only when active and the GPS provider is on; otherwise grey, so tracking with GPS off
     * looks inactive.
     */
    public void setTrackingToggleButton(boolean isActive) {
        if (isActive) {
            LocationManager manager = (LocationManager) getContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                DrawableTinter.tintImageView(trackingButton, R.color.grey600);
            } else {
                DrawableTinter.tintImageView(trackingButton, R.color.RoyalBlue);
            }
        } else {
            DrawableTinter.tintImageView(trackingButton, R.color.grey600);
        }
    }
}
