/*
 * Holds one caught fish: its species name, weight, length, bait, method, time, coordinates, notes
 * and main photo name, linked to a log through logId. A separate trio of endTime, largestWeight
 * and amount is reached only through accessors and is never set by either constructor.
 */
package com.syrelix.fishmemo;

public class Fish extends com.orm.SugarRecord<Fish>{

	public String uId;

	public String logId;

	public String fishName;

	public float weight;

	public float length;

	public String bait;

	public String method;

	public String time;

	public double lati;

	public double lng;

	public String notes;

	/**
	 * Every instance starts at 10, and neither constructor changes it.
	 */
	public float zoomLevel = 10f;

    public String mainPhoto;
	
    /**
     * These three start as null, 0 and 0 and change only through the setters below.
     */
    String endTime = null;
	float largestWeight = 0.0f;
	int amount = 0;
	
	public Fish() {
		super();
	}

	/**
	 * Leaves uId null and sets mainPhoto to null explicitly; weight and length are stored as
	 * given, with no range check.
	 */
	public Fish(String logId, String fishName, float weight, float length, String bait,
			String method, String time, double lati, double lng, String notes) {
		super();
		this.logId = logId;
		this.fishName = fishName;
		this.weight = weight;
		this.length = length;
		this.bait = bait;
		this.method = method;
		this.time = time;
		this.lati = lati;
		this.lng = lng;
		this.notes = notes;
		this.mainPhoto=null;
	}
	public int getAmount() {
		return amount;
	}

	public String getEndTime() {
		return endTime;
	}

	public float getLargestWeight() {
		return largestWeight;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setLargestWeight(float largestWeight) {
		this.largestWeight = largestWeight;
	}
	

}
