package com.syrelix.fishmemo.models;

/**
 * Plain holder of a latitude and longitude in public, mutable fields.
 */
public class GeoPoint {

    public double latitude, longitude;

    public GeoPoint(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
