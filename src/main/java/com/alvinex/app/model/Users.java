/*
 * Represents a user profile with contact and personal text fields, a point value, picture URLs
 * with their cached drawables, and an optional position, and implements the Basic and GeoElement
 * contracts for id, name, address and location. Some setters pass values through
 * Extension.finalizeJSONStringObject while others store them raw, and clearData resets most fields
 * to their defaults so the object can be reused. The allDataFilled flag changes only through its
 * setter and clearData; nothing in the class derives it from the other fields.
 */
package com.alvinex.app.model;

import android.graphics.drawable.BitmapDrawable;

import com.alvinex.android.util.Extension;

public class Users implements Basic, GeoElement{
	
	protected boolean allDataFilled = false; //status apakah data user sudah lengkap atau tidak
	
	protected int id = 0;
	protected String name = "";
	protected String email = "";
	protected String gender = "";
	protected String dob = "";
	protected String occupation = "";
	protected String phoneNumber = "";
	protected String aboutMe = "";
	protected String area_id ="";
	/**
	 * -1 is both the default and the value clearData restores, so it marks that no point value has
	 * been set.
	 */
	protected int point = -1;
	
	protected String profilePicUrl = "";
	protected String profileBigPicUrl = "";
	protected String address = "";
	
	protected Coordinates position = null;
	protected String optionalDetail1 = "";
	protected String optionalDetail2 = "";
	protected String optionalDetail3 = "";
	
	/**
	 * Cached drawables set only by their setters; clearData drops them to null along with the
	 * URLs.
	 */
	protected BitmapDrawable profilePicImg = null;
	protected BitmapDrawable profileBigPicImg = null;
	
	/**
	 * Only id, name and picture URLs are set, and the name is stored as given. Position stays
	 * null until setPosition creates it, and distancesFrom dereferences it.
	 */
	public Users(int id, String name, String profilePicUrl, String profileBigPicUrl)
	{
		this.id = id;
		this.name = name;		
		this.profilePicUrl = profilePicUrl;	
		this.profileBigPicUrl = profileBigPicUrl;		
	}
	
	/**
	 * area_id and position are not reset, so after clearing, getAreaId and isValidPosition can
	 * still report the earlier user's values.
	 */
	public void clearData()
	{
		this.id = 0;
		this.name = "";
		this.email = "";
		this.gender = "";
		this.dob = "";
		this.occupation = "";
		this.phoneNumber = "";
		this.aboutMe = "";
		this.address = "";
		this.point = -1;
		this.profilePicUrl = "";
		this.profileBigPicUrl = "";
		this.profilePicImg = null;
		this.profileBigPicImg = null;
		this.optionalDetail1 = "";
		this.optionalDetail2 = "";
		this.optionalDetail3 = "";		
		this.allDataFilled = false;
	}
	
	@Override
	public void setId(int id) {
		this.id = id;
	}
	@Override
	public void setName(String name) {
		// Unlike the constructor, which stores the name raw, this setter passes it through
		// Extension.finalizeJSONStringObject, as setEmail, setGender and setProfilePicUrl do; the
		// other string setters store values as given.
		this.name = Extension.finalizeJSONStringObject(name);
	}
	
	public void setEmail(String _emailAddress)
	{
		this.email = Extension.finalizeJSONStringObject(_emailAddress);
	}
	
	public void setGender(String gender)
	{
		this.gender = Extension.finalizeJSONStringObject(gender);
	}	
	public void setDob(String dob)
	{
		this.dob = dob;
	}	
	public void setOccupation(String occupation)
	{
		this.occupation = occupation;
	}	
	
	public void setPhoneNumber(String phoneNumber)
	{
		this.phoneNumber = phoneNumber;
	}
	
	public void setAboutMe(String aboutme)
	{
		this.aboutMe = aboutme;
	}
	
	public void setAreaId(String _area_id)
	{
		this.area_id = _area_id;
	}
	
	
	public void setPoint(int _point)
	{
		this.point = _point;
	}	
	
	public void setProfilePicUrl(String profilePicUrl) {
		this.profilePicUrl = Extension.finalizeJSONStringObject(profilePicUrl);
	}
	
	public void setProfileBigPicUrl(String profileBigPicUrl) {
		// Stored as given, unlike setProfilePicUrl, which goes through
		// Extension.finalizeJSONStringObject.
		this.profileBigPicUrl = profileBigPicUrl;
	}
	public void setProfilePicImg(BitmapDrawable profilePicImg)
	{
		this.profilePicImg = profilePicImg;
	}
	
	public void setProfileBigPicImg(BitmapDrawable profileBigPicImg)
	{
		this.profileBigPicImg = profileBigPicImg;
	}
	
	@Override
	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public void setPosition(double lat, double lng)
	{
		// Creates the Coordinates on the first call, then updates them in place.
		if (position == null) position = new Coordinates(lat, lng, 0);
		position.setLatitude(lat);
		position.setLongitude(lng);
	}
	public void setOptionalDetail1(String optionalDetail1) {
		this.optionalDetail1 = optionalDetail1;
	}
	public void setOptionalDetail2(String optionalDetail2) {
		this.optionalDetail2 = optionalDetail2;
	}
	public void setOptionalDetail3(String optionalDetail3) {
		this.optionalDetail3 = optionalDetail3;
	}
	
	public void setAllDataFilled(boolean allDataFilled) {
		this.allDataFilled = allDataFilled;
	}
	
	@Override
	public int getId() {
		return id;
	}
	@Override
	public String getName() {
		return name;
	}
	public String getEmail()
	{
		return email;
	}
	public String getGender()
	{
		return gender;
	}
	public String getDob()
	{
		return dob;
	}	
	public String getOccupation()
	{
		return occupation;
	}	
	public String getPhoneNumber()
	{
		return phoneNumber;
	}	
	public String getAboutMe()
	{
		return aboutMe;
	}
	
	public String getAreaId()
	{
		return area_id;
	}
	
	public int getPoint()
	{
		return point;
	}	
	

	public String getProfilePicUrl() {
		return profilePicUrl;
	}
	
	public String getProfileBigPicUrl() {
		return profileBigPicUrl;
	}
	
	public BitmapDrawable getProfilePicImg()
	{
		return profilePicImg;
	}
	
	public BitmapDrawable getProfileBigPicImg()
	{
		return profileBigPicImg;
	}
	
	@Override
	public String getAddress() {
		return address;
	}

	@Override
	public boolean isValidPosition()
	{
		// No position, or a zero in either coordinate, counts as invalid, so a point exactly on the
		// equator or the prime meridian reads as invalid.
		return position != null && position.getLatitude()!= 0.0	 && position.getLongitude() !=0.0;
	}
	
	
	@Override
	public Coordinates getPosition()
	{
		return position;
	}
	
	public String getOptionalDetail1() {
		return optionalDetail1;
	}
	
	public String getOptionalDetail2() {
		return optionalDetail2;
	}
	
	public String getOptionalDetail3() {
		return optionalDetail3;
	}
	
	/**
	 * Same spherical law of cosines as in UserAddresses, in metres with a 6371000 m radius. For
	 * example, two equator points 90° of longitude apart give acos(cos 90°) = π/2 rad, about
	 * 10007543 m. A null position throws NullPointerException, which checking isValidPosition
	 * first avoids.
	 */
	@Override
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
	
	/**
	 * Returns whatever setAllDataFilled last stored, or false after construction or clearData.
	 */
	public boolean isAllDataFilled() {
		return allDataFilled;
	}
	

}
