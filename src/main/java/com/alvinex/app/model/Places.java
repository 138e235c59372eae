/*
 * Place model built on CoreModel that also implements GeoElement, adding an address, area, phone
 * number, distance text, a Coordinates position, a view counter and amenities. The constructor
 * takes type and category before name, unlike CoreModel, and reorders them when calling super. The
 * position is created once from the constructor's latitude and longitude, and setPosition updates
 * that same object in place. isValidPosition and distancesFrom then read the updated values.
 */
package com.alvinex.app.model;

public class Places extends CoreModel  implements GeoElement {
	
	// Places specific
	private String address;
	private String area;
	private String phone_number;
	private String distances;
	private Coordinates position;	
	
	private int view_counter = 0;
	private String[] amenities = null;
	
	public Places(int id, String type, String category, String name, 
			String address, double latitude, double longitude, String phone_number,
			String area, String distances, boolean like_status, boolean show_favorite, 
			String _checkin_time, String _created_time, String url,
			String _image_url, String _image_big_url) {
		
		super(id, name, type, category, like_status, show_favorite, _checkin_time, _created_time, 
				url, _image_url, _image_big_url);

		this.address = address;
		this.area = area;
		this.phone_number = phone_number;
		this.distances = distances;
		this.position = new Coordinates(latitude, longitude, 0);
	}
	
	@Override
	public void setAddress(String _address) {
		address = _address;
	}
	
	@Override
	public void setPosition(double _latitude, double  _longitude) {
		// Mutates the existing Coordinates object, so a reference obtained earlier from
		// getPosition sees the new values.
		position.setLatitude(_latitude);
		position.setLongitude(_longitude);
	}
	
	public void setPhone_number(String phone_number) {
		this.phone_number = phone_number;
	}
	
	public void setArea(String area) {
		this.area = area;
	}
	
	public void setDistances(String distances) {
		this.distances = distances;
	}
	
	public void setView_counter(int view_counter) {
		this.view_counter = view_counter;
	}
	
	public void setAmenities(String[] amenities) {
		this.amenities = amenities;
	}
	
	@Override
	public String getAddress() {
		return address;
	}
	
	@Override
	public boolean isValidPosition(){
		// Either coordinate being exactly 0 marks the position invalid, so both (0, 30) and (51.5,
		// 0) return false.
		return (position.getLatitude() != 0 && position.getLongitude() != 0);
	}
	
	@Override
	public Coordinates getPosition(){
		return position;
	}
	
	// Great-circle distance in metres (spherical law of cosines)
	@Override
	public double distancesFrom(double lat2, double  lng2) {
		// Mean Earth radius in metres, which makes the returned distance metres.
		double earthRadius = 6371*1000;
		
	    double a = Math.sin(Math.toRadians(position.getLatitude())) * Math.sin(Math.toRadians(lat2)) +
	               Math.cos(Math.toRadians(position.getLatitude())) * Math.cos(Math.toRadians(lat2)) *
	               Math.cos(Math.toRadians(lng2 - position.getLongitude()));
	    // acos gives the central angle in radians, and multiplying by the radius turns it into
	    // metres. From (0,0) to (0,1), a = cos 1°, the angle is about 0.017453 rad and the
	    // distance about 111195 m; the same point gives a = 1 and 0 m.
	    return (Math.acos(a) * earthRadius);
	}

	public String getPhone_number() {
		return phone_number;
	}

	public String getArea() {
		return area;
	}
	
	public String getDistances() {
		return distances;
	}
	
	public int  getView_counter() {
		return view_counter;
	}
	
	public String[] getAmenities() {
		return amenities;
	}
	
}
