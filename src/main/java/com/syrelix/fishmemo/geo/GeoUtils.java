package com.syrelix.fishmemo.geo;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

/**
 * Geometry helpers for map coordinates. Written from its caller (LogInfoFragment.updateMapBounds,
 * which compares the span of the visible map with the span of the content bounds); the class was
 * missing from the first commit.
 */
public class GeoUtils {

    /**
     * Distance in meters between two points on the WGS84 ellipsoid, as computed by
     * Location.distanceBetween.
     */
    public static double distanceMeters(LatLng from, LatLng to) {
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }
}
