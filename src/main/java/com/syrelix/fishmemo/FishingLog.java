/*
 * Holds one fishing trip: its name, place, rating, start and end times, moon data, catch count,
 * duration, ongoing flag, notes, weather, route and tracking flag.
 */
package com.syrelix.fishmemo;

public class FishingLog extends com.orm.SugarRecord<FishingLog> {

	public String uId;

	public String name;

	public String place;

	public float rating;

	public String startTime;

	public String endTime;

	public int moonPhase;
	
	public String moonState;
	
	public int catches;
	
	public long duration;

	public boolean onGoing;
	
	public String notes;

	/**
	 * Package-private, unlike the other fields, so code outside the package reaches it only
	 * through the accessors below.
	 */
	String targetSpecies;

	public String weather;

    public String route;

	public boolean trackingEnabled;

	public FishingLog() {
		super();
	}
	
	public String getTargetSpecies() {
		return targetSpecies;
	}

	public void setTargetSpecies(String targetSpecies) {
		this.targetSpecies = targetSpecies;
	}

	/**
	 * Sets the six given values and resets the moon, catch count, duration, ongoing, weather,
	 * route and tracking fields to zero, null or false; notes and targetSpecies stay null.
	 */
	public FishingLog(String uId, String name, String place, float rating,
							   String startTime, String endTime) {
		super();
		this.uId = uId;
		this.name = name;
		this.place = place;
		this.rating = rating;
		this.startTime = startTime;
		this.endTime = endTime;
		this.moonPhase = 0;
		this.moonState = null;
		this.catches=0;
		this.duration=0l;
		this.onGoing=false;
		this.weather=null;
		this.route=null;
		this.trackingEnabled=false;
	}
}
