/*
 * Carries the device's Android id, its last known Location, and the country, state and city found
 * for that place; Utilities.PopulateLocAnduser sets only the id and the location.
 */
package com.ixbetor.music;

import android.location.Location;

/**
 * The device id and the last known location, with the address parts found for it.
 */
public class LocationAndUser {

	private String AndroidId;
	private String Country;
	private String State;
	private String City;
	/**
	 * PopulateLocAnduser never stores null here, since it returns no object at all when no
	 * location is known.
	 */
	private Location LocationObj;

	public String getAndroidId() {
		return AndroidId;
	}
	public void setAndroidId(String androidId) {
		AndroidId = androidId;
	}
	public String getCountry() {
		return Country;
	}
	public void setCountry(String country) {
		Country = country;
	}
	public String getState() {
		return State;
	}
	public void setState(String state) {
		State = state;
	}
	public String getCity() {
		return City;
	}
	public void setCity(String city) {
		City = city;
	}
	public Location getLocationObj() {
		return LocationObj;
	}
	public void setLocationObj(Location locationObj) {
		LocationObj = locationObj;
	}
}
