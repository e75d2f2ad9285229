package com.syrelix.fishmemo.models;

/**
 * A body's place on the sky: right ascension and declination in radians, and its distance from
 * the earth in kilometres. Made by MoonPositionCalculator and read by AstroCalculator.
 */
public class CelestialPosition {

    private double rightAscension;
    private double declination;
    private double distance;

    public CelestialPosition(double rightAscension, double declination, double distance) {
        this.rightAscension = rightAscension;
        this.declination = declination;
        this.distance = distance;
    }

    public double getRightAscension() {
        return rightAscension;
    }

    public double getDeclination() {
        return declination;
    }

    public double getDistance() {
        return distance;
    }
}
