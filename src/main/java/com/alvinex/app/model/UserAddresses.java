/*
 * Holds one saved address with an id, label, place label, full address text, three free optional
 * fields and a Coordinates position, and computes the great-circle distance from that position to
 * another point.
 */
package com.alvinex.app.model;

public class UserAddresses {
	
	protected int id = 0;
	protected String label = "";
	protected String full_address="";
	protected String place_label=""; 
	
	
	public String getPlace_label() {
		return place_label;
	}

	public void setPlace_label(String place_label) {
		this.place_label = place_label;
	}

	public void setPosition(Coordinates position) {
		this.position = position;
	}

	protected String optionalField1 = "";
	protected String optionalField2 = "";
	protected String optionalField3 = "";
	
	protected Coordinates position = null;
	
	public UserAddresses(int id, double lat, double lng, String label,String label_place,String full_address)
	{
		this.id = id;
		this.label = label;
		this.place_label = label_place;	
		this.full_address = full_address;
		// The third Coordinates argument is always 0 here; the methods below read back only
		// latitude and longitude.
		position = new Coordinates(lat, lng, 0);
	}
	
	/**
	 * Resets the text fields and id but leaves position as it was, so isValidPosition and
	 * distancesFrom still use the old coordinates.
	 */
	public void clearData()
	{
		this.id = 0;
		this.label = "";
		this.full_address="";
		this.place_label="";		
		this.optionalField1 = "";
		this.optionalField2 = "";
		this.optionalField3 = "";
	}
	
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getFull_address() {
		return full_address;
	}

	public void setFull_address(String full_address) {
		this.full_address = full_address;
	}

	public String getOptionalField1() {
		return optionalField1;
	}
	public void setOptionalField1(String optionalField1) {
		this.optionalField1 = optionalField1;
	}
	public String getOptionalField2() {
		return optionalField2;
	}
	public void setOptionalField2(String optionalField2) {
		this.optionalField2 = optionalField2;
	}
	public String getOptionalField3() {
		return optionalField3;
	}
	public void setOptionalField3(String optionalField3) {
		this.optionalField3 = optionalField3;
	}	
	
	public void setId(int _id)
	{
		this.id = _id;
	}
	
	/**
	 * Updates the existing Coordinates in place, so a Coordinates object passed earlier to
	 * setPosition(Coordinates) and held elsewhere sees the change too.
	 */
	public void setPosition(double lat, double lng)
	{
		position.setLatitude(lat);
		position.setLongitude(lng);
	}
	
	
	public int getId()
	{
		return id;
	}
	
	/**
	 * Either coordinate being exactly 0.0 makes the position invalid.
	 */
	public boolean isValidPosition()
	{
		return position.getLatitude()!= 0.0	 && position.getLongitude() !=0.0;
	}
	
	
	public Coordinates getPosition()
	{
		return position;
	}
	
	/**
	 * Spherical law of cosines with a 6371000 m Earth radius, giving metres. For example, points
	 * one degree of latitude apart on one meridian give acos(cos 1°) = 0.017453 rad, about 111195
	 * m.
	 */
	public double distancesFrom(double latitude, double longitude)
	{
		double earthRadius = 6371000;
		double lat1 = Math.toRadians(position.getLatitude());
		double lat2 = Math.toRadians(latitude);
		
		double lng1 = Math.toRadians(position.getLongitude());
		double lng2 = Math.toRadians(longitude);
		
		return Math.acos(Math.sin(lat1) * Math.sin(lat2) + 
	             Math.cos(lat1) * Math.cos(lat2) *
	             Math.cos(lng2 - lng1)) * earthRadius;
	}

	
}
