/*
 * Holds two ints behind getters and setters. Values reach the fields only through the int setters.
 */
package com.syrelix.fishmemo;

public class ValuePair {
    private int firstValue;
    private int secondValue;

    public int getSecondValue() {
        return secondValue;
    }

    public void setSecondValue(int secondValue) {
        this.secondValue = secondValue;
    }

    // Does nothing.
    public void setSecondValue(float value) {}

    // Does nothing.
    public void setSecondValue(String value) {}

    public int getFirstValue() {
        return firstValue;
    }

    public void setFirstValue(int firstValue) {
        this.firstValue = firstValue;
    }

    // Does nothing.
    public void setFirstValue(float value) {}

    // Does nothing.
    public void setFirstValue(String value) {}

}
