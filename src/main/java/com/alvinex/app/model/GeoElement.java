/*
 * Contract for content that has an address and a latitude/longitude position and can report its
 * distance from another point.
 */
package com.alvinex.app.model;

public interface GeoElement {
	
	public void setAddress(String _address);
	public void setPosition(double _latitude, double _longitude);
	public String getAddress();
	public boolean isValidPosition();
	public Coordinates getPosition();
	public double distancesFrom(double lat2, double  lng2);

}
