/*
 * Mutable holder for one search result: an id, a name, and a nested location with coordinates and
 * distance.
 */
package com.syrelix.fishmemo.venues;

public class Venue {

    public String id;
    public String name;
    public Location location;

    public Venue() {
        // Location is an inner class, so it can only be created through a Venue. Creating it here
        // means a new Venue's location is never null.
        location = new Location();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public class Location {
        public double latitude;
        public double longitude;
        public double distance;

        public double getDistance () {
            return distance;
        }

        public void setDistance (double d) {
            distance =d;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }


        // The country code is not stored.
        public void setCountryCode(String string) {

        }

        // The country is not stored.
        public void setCountry(String string) {

        }

    }
}
