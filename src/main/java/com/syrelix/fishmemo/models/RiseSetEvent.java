package com.syrelix.fishmemo.models;

/**
 * A sunrise or sunset: its type and its time in epoch milliseconds. AstroCalculator.riseSetEvents
 * returns them in time order; FishingForecast reads the first of each type.
 */
public class RiseSetEvent {

    public enum RiseSetType {
        SUNRISE, SUNSET
    }

    private RiseSetType type;
    private long time;

    public RiseSetEvent(RiseSetType type, long time) {
        this.type = type;
        this.time = time;
    }

    public RiseSetType getType() {
        return type;
    }

    public long getTime() {
        return time;
    }
}
