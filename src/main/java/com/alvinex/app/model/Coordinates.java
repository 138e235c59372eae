/*
 * A mutable latitude, longitude and altitude; altitude is set only by the constructor and has no
 * getter, while latitude and longitude can be read and changed.
 */
package com.alvinex.app.model;

/** A position on the earth. */
public class Coordinates {

	private double latitude;
	private double longitude;
	private double altitude;

	public Coordinates(double latitude, double longitude, double altitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
