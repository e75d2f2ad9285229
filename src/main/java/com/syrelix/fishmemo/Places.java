package com.syrelix.fishmemo;

/**
 * A Sugar ORM record for a saved fishing place. Its public fields hold the name, coordinates,
 * favorite flag, visit count and map zoom level.
 */
public class Places extends com.orm.SugarRecord<Places>{

    public String uId;
    public String name;
    public double lati;
    public double longi;
    public Boolean favorite;
    public int timesVisited;
    public float zoomLevel;
    /**
     * Package-private and set only through setNotes, so it is null until assigned.
     */
    String notes;

    public Places() {

    }

    /**
     * A new place starts as a non-favorite with 0 visits and a map zoom of 10.
     */
    public Places(String uId, String name, double lati, double longi)
    {
        this.uId = uId;
        this.name = name;
        this.lati = lati;
        this.longi=longi;
        this.favorite= false;
        this.timesVisited=0;
        this.zoomLevel=10f;
    }



    public Boolean getFavorite() {
        return favorite;
    }

    public double getLati() {
        return lati;
    }

    public double getLongi() {
        return longi;
    }

    public String getName() {
        return name;
    }

    public String getNotes() {
        return notes;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public void setLati(double lati) {
        this.lati = lati;
    }

    public void setLongi(double longi) {
        this.longi = longi;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }



}
