package com.syrelix.fishmemo.models;

/**
 * Holds a single tolerance value set at construction and returned by getTolerance.
 */
public class Threshold {

    private double tolerance;

    public Threshold(double tolerance, double specifier) {
        this.tolerance = tolerance;
    }

    public double getTolerance() {
        return tolerance;
    }
}
