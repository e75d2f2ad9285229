/*
 * Events MapController reports: map unavailable, map loaded, location permission denied.
 * LocationCallback receives single location results.
 */
package com.syrelix.fishmemo.map;

import android.location.Location;

public interface MapCallbacks {

    void onMapUnavailable();

    void onLocationPermissionDenied();

    void onMapLoaded();

    interface LocationCallback {

        void onLocationUnavailable();

        void onLocationReceived(Location location);
    }
}
