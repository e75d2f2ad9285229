package com.syrelix.fishmemo.models;

/**
 * Holds one double value, fixed at construction and read through getValue.
 */
public class Measure {

    double value;

    public Measure(double whole, double decimal, double fractional) {
        this.value = decimal;
    }

    public double getValue() {
        return value;
    }
}
