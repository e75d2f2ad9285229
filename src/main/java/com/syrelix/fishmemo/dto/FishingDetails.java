/*
 * Plain holder for five optional text fields about a catch: gear name, bait, method, species and
 * notes. Each starts as null and changes only through its setter, so null means the value was
 * never set.
 */
package com.syrelix.fishmemo.dto;

public class FishingDetails {
	
	private String gearName = null;

	private String bait = null;

	private String method = null;

	private String species = null;
	
	private String notes = null;

	public String getSpecies() {
		return species;
	}

	public void setSpecies(String species) {
		this.species = species;
	}

	public String getGearName() {
		return gearName;
	}

	public void setGearName(String gearName) {
		this.gearName = gearName;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getBait() {
		return bait;
	}

	public void setBait(String bait) {
		this.bait = bait;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

}
