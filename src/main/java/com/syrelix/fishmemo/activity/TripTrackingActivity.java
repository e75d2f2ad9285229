/*
 * Map screen of one trip. Missing from the first commit; written from its callers: HomeFragment
 * and LogActivity start it for request 987 with the extras "logUid" and "ifLogWasSaved" (true when
 * the log was stored just before opening this screen). It draws the trip's stored route and, while
 * the trip is the ongoing one, extends it with each position OngoingService broadcasts
 * ("receiverUpdateLocation"). The trip's spots are shown and edited through SpotMarkerManager and
 * SpotDialog, and new ones are added at the camera centre through AddPointOverlay; the spots of the
 * trip's place are shown too. A spot's navigate button starts map.RouteTracker, which draws a line
 * to the spot and shows the remaining distance until navigation is stopped. The route's length
 * (ChartData.DistanceTask) and the travelling speed, the length over the trip's time so far (the
 * stored duration of a finished trip), follow the route in the units chosen in Settings.
 */
package com.syrelix.fishmemo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.maps.android.MarkerManager;
import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.FishingLog;
import com.syrelix.fishmemo.Places;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.activity2.BaseActivity;
import com.syrelix.fishmemo.catchedit.AddPointOverlay;
import com.syrelix.fishmemo.catchedit.SpotMarkerManager;
import com.syrelix.fishmemo.dialogs.SpotDialog;
import com.syrelix.fishmemo.map.MapCallbacks;
import com.syrelix.fishmemo.map.MapController;
import com.syrelix.fishmemo.map.RouteTracker;
import com.syrelix.fishmemo.models.Spot;
import com.syrelix.fishmemo.services.OngoingService;
import com.syrelix.fishmemo.tasks.ChartData;
import com.syrelix.fishmemo.utils.AppSettings;
import com.syrelix.fishmemo.utils.AppUtils;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TripTrackingActivity extends BaseActivity implements MapCallbacks,
        SpotMarkerManager.SpotMarkerListener, AddPointOverlay.AddPointListener,
        RouteTracker.NavigationListener, ChartData.DistanceTask.DistanceListener {

    private String logUid;
    private boolean logWasSaved;
    /**
     * True when this trip is the ongoing one, the only trip whose route grows while it is shown.
     */
    private boolean liveRoute;
    private String placeUid;
    private FishingLog log;

    private MapController mapController;
    private MarkerManager markerManager;
    private SpotMarkerManager logSpots;
    private RouteTracker routeTracker;
    private Polyline routeLine;
    private List<LatLng> routePoints = new ArrayList<>();
    private LatLng lastPosition;

    private ViewGroup mapContainer;
    private View bottomBar, navigationBar;
    private TextView distanceText, routeLengthText, speedText;

    private BroadcastReceiver routeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            lastPosition = new LatLng(intent.getDoubleExtra("updatedLatitude", 0),
                    intent.getDoubleExtra("updatedLongitude", 0));
            // OngoingService stores each of these positions in the ongoing log's route.
            if (liveRoute && mapController.isMapReady()) {
                routePoints.add(lastPosition);
                drawRoute();
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_trip_tracking;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_activity_trip_tracking);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logUid = getIntent().getStringExtra("logUid");
        logWasSaved = getIntent().getBooleanExtra("ifLogWasSaved", false);

        mapContainer = (ViewGroup) findViewById(R.id.trip_map_container);
        bottomBar = findViewById(R.id.trip_bottom_bar);
        navigationBar = findViewById(R.id.trip_navigation_bar);
        distanceText = (TextView) findViewById(R.id.trip_distance);
        routeLengthText = (TextView) findViewById(R.id.trip_route_length);
        speedText = (TextView) findViewById(R.id.trip_speed);
        navigationBar.setVisibility(View.GONE);

        findViewById(R.id.trip_add_spot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSpotAdding();
            }
        });
        findViewById(R.id.trip_stop_navigation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (routeTracker != null) {
                    routeTracker.stopNavigation();
                }
            }
        });

        LocalBroadcastManager.getInstance(this).registerReceiver(routeReceiver, new IntentFilter("receiverUpdateLocation"));

        mapController = new MapController((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.trip_map), this, this);
    }

    @Override
    protected void onStart() {
        // This screen needs no storage access, so BaseActivity's storage request is skipped.
        skipPermissionCheck = true;
        super.onStart();
    }

    @Override
    public void onMapLoaded() {
        GoogleMap map = mapController.getMap();
        markerManager = new MarkerManager(map);
        mapController.setInfoWindowAdapter(markerManager);
        mapController.setInfoWindowClickListener(markerManager);
        mapController.setMarkerClickListener(markerManager);
        mapController.setMarkerDragListener(markerManager);
        routeTracker = new RouteTracker(mapController, this);
        mapController.enableMyLocation(true);

        log = FishingDataStore.getLog(logUid);
        FishingLog ongoingLog = FishingDataStore.getOngoingLog();
        liveRoute = ongoingLog != null && ongoingLog.uId.equals(logUid);

        LatLng start = new LatLng(AppSettings.getInstance().getLastLatitude(), AppSettings.getInstance().getLastLongitude());
        float zoom = mapController.getDefaultZoom();
        if (log != null) {
            readRoute(log.route);
            drawRoute();
            placeUid = log.place;
            Places place = FishingDataStore.getPlace(placeUid);
            if (place != null) {
                new SpotMarkerManager(map, this, place.uId);
                start = new LatLng(place.lati, place.longi);
                zoom = place.zoomLevel;
            }
            logSpots = new SpotMarkerManager(this, getLayoutInflater(), logUid, markerManager, this);
            // A spot dialog restored after recreation gets its listener back.
            SpotDialog dialog = (SpotDialog) getSupportFragmentManager().findFragmentByTag("spotDialog");
            if (dialog != null) {
                dialog.setListener(logSpots);
            }
        }
        mapController.moveToZoom(start, zoom);
        if (routePoints.size() > 1 || !FishingDataStore.listSpotsForLog(logUid).isEmpty()) {
            mapController.fitCameraToContent(null, routePoints, null, null, logSpots, mapContainer);
        }
    }

    /**
     * The route is stored as a JSON array of {"lat","lng"} objects; an unreadable route draws
     * nothing.
     */
    private void readRoute(String route) {
        if (route == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(route);
            for (int i = 0; i < array.length(); i++) {
                JSONObject point = array.getJSONObject(i);
                routePoints.add(new LatLng(point.getDouble("lat"), point.getDouble("lng")));
            }
        } catch (JSONException e) {
            routePoints.clear();
        }
    }

    private void drawRoute() {
        if (routeLine != null) {
            routeLine.setPoints(routePoints);
        } else if (routePoints.size() > 1) {
            routeLine = mapController.addPolyline(routePoints);
        }
        new ChartData.DistanceTask(this, new ArrayList<>(routePoints)).execute();
    }

    @Override
    public void onDistance(double value) {
        long seconds = liveRoute ? (DateTime.now().getMillis() - new DateTime(log.startTime).getMillis()) / 1000 : log.duration;
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        routeLengthText.setText(getString(R.string.trips_route_length,
                decimalFormat.format(AppUtils.convertDistance(value)), AppUtils.distanceUnitLabel()));
        // metres per second times 3.6 is km/h, the unit convertSpeed takes
        speedText.setText(getString(R.string.trips_speed,
                decimalFormat.format(AppUtils.convertSpeed(seconds > 0 ? value / seconds * 3.6 : 0)), AppUtils.speedUnitLabel()));
    }

    @Override
    public void onMapUnavailable() {
        Toast.makeText(this, R.string.places_map_unavailable, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLocationPermissionDenied() {
        requestLocationPermission();
    }

    private void startSpotAdding() {
        if (logSpots == null) {
            return;
        }
        AddPointOverlay overlay = new AddPointOverlay(getLayoutInflater(), mapContainer, this);
        overlay.setAddPlaceVisible(false);
        overlay.setTextColors(mapController.getMapType(), getResources());
        overlay.setHiddenView(bottomBar);
    }

    @Override
    public void onAddPlace() {
        // The add-place button is hidden on this screen.
    }

    @Override
    public void onDone() {
        logSpots.addLogSpot(mapController.getCameraTarget());
    }

    @Override
    public void onCancel() {
    }

    /**
     * Called by SpotDialog's navigate button, through SpotMarkerManager.navigateToSpot.
     */
    @Override
    public void onNavigateToSpot(LatLng destination) {
        LatLng origin = lastPosition;
        OngoingService service = OngoingService.getInstance();
        if (service != null && service.lastLocation != null) {
            Location location = service.lastLocation;
            origin = new LatLng(location.getLatitude(), location.getLongitude());
        }
        routeTracker.startNavigation(origin, destination);
        navigationBar.setVisibility(View.VISIBLE);
        if (origin != null) {
            routeTracker.showDistance(origin, distanceText);
        } else {
            distanceText.setText("");
        }
    }

    @Override
    public void onSpotInfoClick(Marker marker, Spot spot) {
        SpotDialog dialog = SpotDialog.newInstance();
        dialog.setSpot(spot, placeUid);
        dialog.setNavigable(true);
        dialog.setListener(logSpots);
        dialog.show(getSupportFragmentManager(), "spotDialog");
    }

    @Override
    public void onSpotUpdated() {
    }

    @Override
    public void onSpotRemoved() {
    }

    @Override
    public void onPositionUpdated(LatLng position) {
        lastPosition = position;
        routeTracker.showDistance(position, distanceText);
    }

    @Override
    public void onNavigationStopped() {
        navigationBar.setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("ifLogWasSaved", logWasSaved);
        setResult(Activity.RESULT_OK, data);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(routeReceiver);
        if (routeTracker != null && routeTracker.isNavigating()) {
            routeTracker.stopNavigation();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
