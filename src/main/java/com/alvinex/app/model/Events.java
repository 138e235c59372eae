/*
 * Event model built on CoreModel. It adds three free labels, start and end times as strings, the
 * name and distance text of the nearest place, that place's coordinates, a view counter and an
 * amenities list. The constructor forwards the shared fields to CoreModel and stores the labels,
 * times and nearest-place text itself. The coordinates, view counter and amenities are not
 * constructor arguments, so they keep their defaults until their setters run.
 */
package com.alvinex.app.model;

public class Events extends CoreModel {
	
	// Events specific
	
	private String label_1;
	private String label_2;
	private String label_3;
	/**
	 * Start and end times are kept as the strings given; nothing here parses them or checks that
	 * the end comes after the start.
	 */
	private String start_time;
	private String end_time;
	private String nearestPlacesName;
	/**
	 * Distance is kept as text as supplied, so nothing here computes or checks it.
	 */
	private String nearestPlacesDistances;
	/**
	 * Both stay 0 until set, and through the getters a default 0 cannot be told apart from a real
	 * zero coordinate.
	 */
	private double nearestPlacesLatitude = 0;
	private double nearestPlacesLongitude = 0;
	
	private int view_counter = 0;
	/**
	 * Null until setAmenities runs; the array is stored by reference.
	 */
	private String[] amenities = null;
	
	public Events(int id, String name, String type, 
			String category, String label_1, String label_2, String label_3, String start_time,
			String end_time, String nearestPlacesName, String nearestPlacesDistances,
			boolean like_status, boolean show_favorite, 
			String _checkin_time, String _created_time, String url,
			String _image_url, String _image_big_url) {
		
		// like_status and show_favorite land in CoreModel's liked and favourites flags.
		super(id, name, type, category, like_status, show_favorite, _checkin_time, _created_time, 
				url, _image_url, _image_big_url);

		this.label_1 = label_1;
		this.label_2 = label_2;
		this.label_3 = label_3;
		this.start_time = start_time;
		this.end_time = end_time;
		this.nearestPlacesName = nearestPlacesName;
		this.nearestPlacesDistances = nearestPlacesDistances;
	}
	
	public String getLabel_1() {
		return label_1;
	}
	
	public String getLabel_2() {
		return label_2;
	}
	
	public String getLabel_3() {
		return label_3;
	}

	public String getNearestPlacesName() {
		return nearestPlacesName;
	}

	public String getNearestPlacesDistances() {
		return nearestPlacesDistances;
	}
	
	public double getNearestPlacesLatitude() {
		return nearestPlacesLatitude;
	}

	public double getNearestPlacesLongitude() {
		return nearestPlacesLongitude;
	}
	
	public String getStart_time() {
		return start_time;
	}

	public String getEnd_time() {
		return end_time;
	}
	
	public int  getView_counter() {
		return view_counter;
	}
	
	public String[] getAmenities() {
		return amenities;
	}

	public void setLabel_1(String label_1) {
		this.label_1 = label_1;
	}
	
	public void setLabel_2(String label_2) {
		this.label_2 = label_2;
	}

	public void setLabel_3(String label_3) {
		this.label_3 = label_3;
	}
	
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	
	public void setNearestPlacesName(String nearestPlacesName) {
		this.nearestPlacesName = nearestPlacesName;
	}
	
	public void setNearestPlacesDistances(String nearestPlacesDistances) {
		this.nearestPlacesDistances = nearestPlacesDistances;
	}

	public void setNearestPlacesLatitude(double nearestPlacesLatitude) {
		this.nearestPlacesLatitude = nearestPlacesLatitude;
	}
	
	public void setNearestPlacesLongitude(double nearestPlacesLongitude) {
		this.nearestPlacesLongitude = nearestPlacesLongitude;
	}
	
	public void setView_counter(int  view_counter) {
		this.view_counter = view_counter;
	}
	
	public void setAmenities(String[] amenities) {
		this.amenities = amenities;
	}
}
