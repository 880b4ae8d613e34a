package com.ixbetor.music;

import android.location.Location;

/**
 * The device id and the last known location, with the address parts found for it.
 */
public class LocationAndUser {

	private String AndriodId;
	private String Country;
	private String State;
	private String City;
	private Location LocationObj;

	public String getAndriodId() {
		return AndriodId;
	}
	public void setAndriodId(String andriodId) {
		AndriodId = andriodId;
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
