/*
 * Wraps a GoogleMap that arrives asynchronously and gives the app camera moves, markers,
 * polylines, listener setters and location controls. The constructor requests the map. onMapReady
 * stores it, sets the ready flag, hides the toolbar and zoom buttons, then calls onMapLoaded. The
 * camera, marker, overlay and UI-setting methods use the map without a null check, so they need
 * that callback to have run first. The camera-fitting methods gather bounds from the given
 * content, retry after layout when the map has no size yet, and pull the zoom back to the default.
 */
package com.syrelix.fishmemo.map;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.syrelix.fishmemo.MyApp;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.catchedit.SpotMarkerManager;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DebugLog;

import java.util.List;

public class MapController implements OnMapReadyCallback {

    /**
     * Null until onMapReady; of the methods here, only getMapType tests it for null.
     */
    GoogleMap map;
    /**
     * Serves as the zoom ceiling after bounds fitting and is handed out through getDefaultZoom.
     */
    private float defaultZoom = 14;
    /**
     * Padding around fitted bounds, converted from 30 dp to pixels when the controller is created.
     */
    private int boundsPadding = AppUtils.dpToPx(30);
    private boolean mapReady = false;
    private Activity activity;
    private LocationManager locationManager;
    MapCallbacks callbacks;
    private LocationListener locationListener;

    public MapController(SupportMapFragment fragment, MapCallbacks callbacks, Activity activity) {
        this.callbacks = callbacks;
        this.activity = activity;
        try {
            // The map arrives later through onMapReady. If the request itself throws, the map is
            // reported unavailable and map stays null.
            fragment.getMapAsync(this);
        } catch (Exception e) {
            this.callbacks.onMapUnavailable();
        }
    }

    public Marker addMarker(LatLng position, String title, boolean draggable) {
        return map.addMarker(new MarkerOptions()
                .position(position)
                .title(title)
                .draggable(draggable));
    }

    /**
     * Draws the points as one translucent accent line, 5 px wide, following great-circle segments
     * and ignoring taps.
     */
    public Polyline addPolyline(List<LatLng> coordinates) {
        PolylineOptions options = new PolylineOptions()
                .width(5)
                .color(MyApp.getInstance().getResources().getColor(R.color.accent_transparent))
                .geodesic(true)
                .clickable(false);
        options.addAll(coordinates);

        return map.addPolyline(options);
    }

    public void clear() {
        map.clear();
    }

    public void setZoom(float zoom) {
        map.moveCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    public void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter infoWindowAdapter) {
        map.setInfoWindowAdapter(infoWindowAdapter);
    }

    public void setCameraChangeListener(GoogleMap.OnCameraChangeListener cameraChangeListener) {
        map.setOnCameraChangeListener(cameraChangeListener);
    }

    public void setCameraIdleListener(GoogleMap.OnCameraIdleListener cameraIdleListener) {
        map.setOnCameraIdleListener(cameraIdleListener);
    }

    public void setInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener infoWindowClickListener) {
        map.setOnInfoWindowClickListener(infoWindowClickListener);
    }

    public void setMapClickListener(GoogleMap.OnMapClickListener mapClickListener) {
        map.setOnMapClickListener(mapClickListener);
    }

    public void setMapLongClickListener(GoogleMap.OnMapLongClickListener mapLongClickListener) {
        map.setOnMapLongClickListener(mapLongClickListener);
    }

    public void setMarkerClickListener(GoogleMap.OnMarkerClickListener markerClickListener) {
        map.setOnMarkerClickListener(markerClickListener);
    }

    public void setMarkerDragListener(GoogleMap.OnMarkerDragListener markerDragListener) {
        map.setOnMarkerDragListener(markerDragListener);
    }

    public void setMyLocationChangeListener(GoogleMap.OnMyLocationChangeListener myLocationChangeListener) {
        map.setOnMyLocationChangeListener(myLocationChangeListener);
    }

    public void animateTo(LatLng location) {
        map.animateCamera(CameraUpdateFactory.newLatLng(location));
    }

    public void animateToZoom(LatLng location, float zoom) {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, zoom));
    }

    public void animateToWithDuration(LatLng location, int duration, GoogleMap.CancelableCallback callback) {
        map.animateCamera(CameraUpdateFactory.newLatLng(location), duration, callback);
    }

    /**
     * Gathers every supplied piece of content into one bounds and moves the camera there at once,
     * with padding. Null arguments are skipped. A route counts only when it has at least two
     * points. build() throws when nothing was included, and it runs outside the try, so at least
     * one point must be supplied.
     */
    public void fitCameraToContent(final Marker origin, List<LatLng> routePathPoints, final List<FishClusterItem> fishClusterItems,
                                   SpotMarkerManager spotMarkers, SpotMarkerManager logMarkers, final View container) {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

        if (origin != null) {
            boundsBuilder.include(origin.getPosition());
        }

        if (routePathPoints != null && routePathPoints.size() > 1) {
            for (LatLng point : routePathPoints) {
                boundsBuilder.include(point);
            }
        }

        if (fishClusterItems != null) {
            for(FishClusterItem item : fishClusterItems) {
                boundsBuilder.include(item.getPosition());
            }
        }

        if (spotMarkers != null) {
            spotMarkers.includeMarkers(boundsBuilder);
        }

        if (logMarkers != null) {
            logMarkers.includeMarkers(boundsBuilder);
        }

        final CameraUpdate update = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), boundsPadding);

        try {
            getMap().moveCamera(update);
            // Example: a single catch makes zero-span bounds, so the move zooms in as far as the
            // map allows. capZoom then redraws at the same target with zoom 14.
            capZoom();
        } catch (Exception e) {
            // The map has no size yet; retry once layout is done.
            container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                // Runs on the next global layout with the same prepared update, then passes itself
                // to AppUtils.removeLayoutListener.
                @Override
                public void onGlobalLayout() {
                    getMap().moveCamera(update);
                    capZoom();
                    AppUtils.removeLayoutListener(container, this);
                }
            });
        }
    }

    /**
     * Asks for one GPS fix. The listener hands the first location to callback and then calls
     * stopLocationUpdates. A missing permission is reported to the controller's MapCallbacks, not
     * to callback, and nothing is registered. With GPS off, callback gets onLocationUnavailable
     * and the map's my-location layer is switched on instead.
     */
    public void startLocationUpdates(final MapCallbacks.LocationCallback callback) {
        // Fetched on first use and kept for stopLocationUpdates.
        if (locationManager == null) {
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        }

        if (!MyApp.getInstance().permissionHelper.hasLocationPermission()) {
            DebugLog.debug("isLocationPermissionGranted");
            callbacks.onLocationPermissionDenied();
            return;
        }

        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gpsEnabled) {
            // Removes the listener from an earlier call before storing a new one, so at most one
            // GPS request from this controller is active at a time.
            stopLocationUpdates();
            locationListener = new LocationListener() {
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }

                @Override
                public void onLocationChanged(final Location location) {
                    callback.onLocationReceived(location);
                    stopLocationUpdates();
                }
            };
            // A zero minimum time and distance deliver a fix as soon as one exists, and that first
            // fix ends the request.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        } else {
            // GPS not enabled
            callback.onLocationUnavailable();
            // The boolean result of enableMyLocation is not used here.
            enableMyLocation(true);
        }
    }

    /**
     * Does the same fit and zoom cap as fitCameraToContent, but for catch items only. The list
     * must be non-null and non-empty, because build() throws on an empty builder before the try.
     */
    public void fitCameraToBounds(List<FishClusterItem> fishClusterItems, final View container) {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for(FishClusterItem item : fishClusterItems) {
            boundsBuilder.include(item.getPosition());
        }
        final CameraUpdate update = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), boundsPadding);

        try {
            map.moveCamera(update);
            capZoom();
        } catch (Exception e) {
            container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    map.moveCamera(update);
                    capZoom();
                    AppUtils.removeLayoutListener(container, this);
                }
            });
        }
    }

    /**
     * Caps the zoom so a single point or a tight group is not shown closer than the default zoom.
     */
    private void capZoom() {
        if (getCurrentZoom() > defaultZoom) {
            // Moves without animation and keeps the fitted center, changing only the zoom.
            moveToZoom(getCameraTarget(), defaultZoom);
        }
    }

    public void setGesturesEnabled(boolean enabled) {
        map.getUiSettings().setAllGesturesEnabled(enabled);
    }

    public float getDefaultZoom() {
        return defaultZoom;
    }

    public void moveToZoom(LatLng target, float zoom) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
    }

    public void setLocationButtonEnabled(boolean enabled) {
        map.getUiSettings().setMyLocationButtonEnabled(enabled);
    }

    public GoogleMap getMap() {
        return map;
    }

    /**
     * Returns true only when setMyLocationEnabled finished. Permission is checked only when
     * enabling, so switching the layer off never reports a denial. Any exception from the map
     * call, including one from a null map, is printed and gives false.
     */
    public boolean enableMyLocation(boolean enable) {
        if (enable && !MyApp.getInstance().permissionHelper.hasLocationPermission()) {
            DebugLog.debug("isLocationPermissionGranted");
            callbacks.onLocationPermissionDenied();
            return false;
        }

        try {
            map.setMyLocationEnabled(enable);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns MAP_TYPE_NONE instead of throwing while the map has not arrived.
     */
    public int getMapType() {
        if (map == null) {
            return GoogleMap.MAP_TYPE_NONE;
        } else {
            return map.getMapType();
        }
    }

    public void setMapToolbarEnabled(boolean enabled) {
        map.getUiSettings().setMapToolbarEnabled(enabled);
    }

    public LatLng getCameraTarget() {
        return map.getCameraPosition().target;
    }

    public float getCurrentZoom() {
        return map.getCameraPosition().zoom;
    }

    public boolean isMapReady() {
        return mapReady;
    }

    public boolean isMyLocationEnabled() {
        return map.isMyLocationEnabled();
    }

    /**
     * Does nothing until startLocationUpdates has stored a listener. The field keeps the listener
     * after removal, so later calls remove it again.
     */
    public void stopLocationUpdates() {
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The flag and the map are set before onMapLoaded, so the callback can use any
        // map-dependent method.
        mapReady = true;
        this.map = googleMap;

        AppUtils.cycleMapType(map);

        // The toolbar starts hidden here; setMapToolbarEnabled can turn it back on.
        this.map.getUiSettings().setMapToolbarEnabled(false);
        this.map.getUiSettings().setZoomControlsEnabled(false);

        callbacks.onMapLoaded();
    }
}
