package com.syrelix.fishmemo.models;

/**
 * Immutable pair of doubles named only first and second; nothing here says which is latitude or
 * longitude.
 */
public class Coordinate {

    private double first;
    private double second;

    public Coordinate(double first, double second) {
        this.first = first;
        this.second = second;
    }

    public double getSecond() {
        return second;
    }

    public double getFirst() {
        return first;
    }
}
