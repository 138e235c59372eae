/*
 * Holds one transaction record: an id, optional delivery details (address, latitude, longitude,
 * phone, notes), creation and scheduled times as strings, integer total, tax and shipping amounts,
 * a status string and an array of TransactionObject entries. The constructor fills ten of these
 * fields. The object list, shipping cost and scheduled time are set afterwards through their
 * setters, and every field has a plain getter and setter with no checks.
 */
package com.alvinex.app.model;

public class Transaction{
	private int id;
	private String optionalDeliveryAddress;
	private double optionalDeliveryLatitude;
	private double optionalDeliveryLongitude;
	private String optionalDeliveryPhoneNumber;
	private String optionalDeliveryNotes;
	private String createdTime;
	/**
	 * Stays null until setTransactionObjectList is called, because the constructor never assigns
	 * it, so readers of getTransactionObjectList must handle null.
	 */
	private TransactionObject[] transactionObjectList = null;
	private int totalPrice;
	private int taxPrice;
	private String status;
	/**
	 * Not taken by the constructor, so it reads 0 until setShippingCost runs; scheduledTime
	 * likewise reads null until setScheduledTime runs.
	 */
	private int shippingCost;
	private String scheduledTime;
	
	
	/**
	 * Values are stored as given, with no range checks on the coordinates or the prices.
	 */
	public Transaction(int _id, String _optionalDeliveryAddress, double _optionalDeliveryLatitude,
			double _optionalDeliveryLongitude, String _optionalDeliveryPhoneNumber,
			String _optionalDeliveryNotes, String _createdTime, int _totalPrice,
			int _taxPrice, String _status){
		id = _id;
		optionalDeliveryAddress = _optionalDeliveryAddress;
		optionalDeliveryLatitude = _optionalDeliveryLatitude;
		optionalDeliveryLongitude = _optionalDeliveryLongitude;
		optionalDeliveryPhoneNumber = _optionalDeliveryPhoneNumber;
		optionalDeliveryNotes = _optionalDeliveryNotes;
		createdTime = _createdTime;
		totalPrice = _totalPrice;
		taxPrice = _taxPrice;
		status = _status;
	}
	public void setId(int _id) {
		id = _id;
	}
	
	
	public void setOptionalDeliveryAddress(String _optionalDeliveryAddress) {
		optionalDeliveryAddress = _optionalDeliveryAddress;
	}
	
	public void setOptionalDeliveryLatitude(double _optionalDeliveryLatitude) {
		optionalDeliveryLatitude = _optionalDeliveryLatitude;
	}
	
	public void setOptionalDeliveryLongitude(double _optionalDeliveryLongitude) {
		optionalDeliveryLongitude = _optionalDeliveryLongitude;
	}
	
	public void setOptionalDeliveryPhoneNumber(String _optionalDeliveryPhoneNumber) {
		optionalDeliveryPhoneNumber = _optionalDeliveryPhoneNumber;
	}
	public void setOptionalDeliveryNotes(String _optionalDeliveryNotes) {
		optionalDeliveryNotes = _optionalDeliveryNotes;
	}
	public void setCreatedTime(String _createdTime) {
		createdTime = _createdTime;
	}
	/**
	 * Stores the caller's array reference itself, so later changes to that array's elements show
	 * through this transaction and through getTransactionObjectList.
	 */
	public void setTransactionObjectList(TransactionObject[] _transactionObjectList) {
		transactionObjectList = _transactionObjectList;
	}
	public void setTotalPrice(int _totalPrice) {
		totalPrice = _totalPrice;
	}
	public void setTaxPrice(int _taxPrice) {
		taxPrice = _taxPrice;
	}
	public void setStatus(String _status) {
		status = _status;
	}
	
	
	public int getId() {
		return id;
	}
	public String getOptionalDeliveryAddress() {
		return optionalDeliveryAddress;
	}
	public double getOptionalDeliveryLatitude() {
		return optionalDeliveryLatitude;
	}
	public double getOptionalDeliveryLongitude() {
		return optionalDeliveryLongitude;
	}
	public String getOptionalDeliveryPhoneNumber() {
		return optionalDeliveryPhoneNumber;
	}
	public String getOptionalDeliveryNotes() {
		return optionalDeliveryNotes;
	}
	
	
	public String getCreatedTime() {
		return createdTime;
	}
	public TransactionObject[] getTransactionObjectList() {
		return transactionObjectList;
	}
	public int getTotalPrice() {
		return totalPrice;
	}
	public int getTaxPrice() {
		return taxPrice;
	}
	public String getStatus() {
		return status;
	}
	
	
	
	public int getShippingCost() {
		return shippingCost;
	}
	public void setShippingCost(int _shippingCost) {
		shippingCost = _shippingCost;
	}
	public String getScheduledTime() {
		return scheduledTime;
	}
	public void setScheduledTime(String _scheduledTime) {
		scheduledTime = _scheduledTime;
	}
	
	
	
	
}
