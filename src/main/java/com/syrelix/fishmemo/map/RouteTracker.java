/*
 * Draws a straight geodesic line from the user's position to a chosen destination and keeps it
 * current while navigating. startNavigation switches on the my-location layer, registers a local
 * broadcast receiver for "navigationLocationUpdates" and turns on GPS tracking in OngoingService
 * when an instance exists. Each broadcast redraws the line from the new position and forwards that
 * position to the NavigationListener. stopNavigation undoes these steps and removes the line.
 */
package com.syrelix.fishmemo.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.syrelix.fishmemo.MyApp;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.services.OngoingService;
import com.syrelix.fishmemo.tasks.ChartData;
import com.syrelix.fishmemo.utils.AppUtils;

import java.text.DecimalFormat;

public class RouteTracker {

    private MapController mapController;
    private Polyline routeLine;
    private LatLng origin;
    public LatLng destination;
    private boolean navigating = false;
    private final NavigationListener listener;
    /**
     * Bundle.getDouble yields 0.0 for a missing key. The route is redrawn only while navigating,
     * but the listener is told about every broadcast.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            double updatedLatitude = bundle.getDouble("updatedLatitude");
            double updatedLongitude = bundle.getDouble("updatedLongitude");
            onOriginChanged(new LatLng(updatedLatitude, updatedLongitude));

            if (listener != null) {
                listener.onPositionUpdated(new LatLng(updatedLatitude, updatedLongitude));
            }
        }
    };
    /**
     * Keeps the receiver from being registered twice or unregistered when it was never registered.
     */
    private boolean receiverRegistered = false;

    public RouteTracker(MapController mapController, NavigationListener listener) {
        this.mapController = mapController;
        this.listener = listener;
    }

    private void registerReceiver() {
        if (!receiverRegistered) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(MyApp.getInstance()).registerReceiver(locationReceiver, new IntentFilter("navigationLocationUpdates"));
            receiverRegistered = true;
        }
    }

    private void unregisterReceiver() {
        if (receiverRegistered) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(MyApp.getInstance()).unregisterReceiver(locationReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Every redraw animates the camera back to the origin at the default zoom and removes the
     * previous line, so at most one route line from this tracker is on the map.
     */
    public Polyline drawRoute(LatLng originPosition, LatLng destinationPosition) {
        mapController.animateToZoom(originPosition, mapController.getDefaultZoom());

        if (routeLine != null) {
            routeLine.remove();
        }

        PolylineOptions options = new PolylineOptions()
                .width(5)
                .color(MyApp.getInstance().getResources().getColor(R.color.RoyalBlue))
                .geodesic(true)
                .clickable(false);
        // Only two points, so the line is a direct geodesic segment, not a travel path.
        options.add(originPosition, destinationPosition);

        routeLine = mapController.getMap().addPolyline(options);

        return routeLine;
    }

    public void onOriginChanged(LatLng position) {
        if (navigating) {
            origin = position;
            drawRoute(origin, destination);
        }
    }

    /**
     * Needs destination, which startNavigation sets. Meters go through AppUtils.convertDistance
     * and are printed with two decimals, so 3.14159 shows as 3.14 and 0.5 as 0.50, followed by the
     * unit label.
     */
    public void showDistance(LatLng fromPosition, TextView view) {
        double distanceFromOrigin = ChartData.distanceMeters(fromPosition, destination);
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        view.setText(decimalFormat.format(AppUtils.convertDistance(distanceFromOrigin)) + " " + AppUtils.distanceUnitLabel());
    }

    public boolean isNavigating() {

        return navigating;
    }

    /**
     * Works even when not navigating, since every step is guarded; the listener is still told that
     * navigation stopped.
     */
    public void stopNavigation() {
        unregisterReceiver();
        OngoingService ongoingService = OngoingService.getInstance();
        if (ongoingService != null) {
            ongoingService.setGpsTracking(false);
        }

        if (routeLine != null) {
            routeLine.remove();
        }

        if (listener != null) {
            listener.onNavigationStopped();
        }

        navigating = false;
    }

    /**
     * Restarting while already navigating first runs stopNavigation, which also fires
     * onNavigationStopped. With a null initialPosition, no line appears until the first broadcast.
     * navigating becomes true only after destination is set, so onOriginChanged draws toward the
     * new destination.
     */
    public void startNavigation(LatLng initialPosition, LatLng destinationPosition) {
        if (navigating) {
            stopNavigation();
        }

        mapController.enableMyLocation(true);

        registerReceiver();

        OngoingService ongoingService = OngoingService.getInstance();
        if (ongoingService != null) {
            ongoingService.setGpsTracking(true);
        }

        destination = destinationPosition;

        if (initialPosition != null) {
            origin = initialPosition;
            drawRoute(origin, destination);
        }

        navigating = true;
    }

    public interface NavigationListener {

        void onPositionUpdated(LatLng position);

        void onNavigationStopped();
    }
}
