/*
 * Finds the device position from the serving GSM cell by posting a JSON request to a web location
 * service, and can repeat that lookup on its own thread. googleGeoLocation does one blocking
 * lookup and keeps the result in this object. The loop in run calls it every updateInterval
 * milliseconds and copies each success into the shared Alvinex object and settings database. The
 * volatile running flag is the only control: starting sets it and launches the thread the first
 * time, stopping clears it, and a thread that has ended cannot run again.
 */
package com.alvinex.android.gps;

import android.telephony.gsm.GsmCellLocation;

import com.alvinex.android.util.ServerConnection;
import com.alvinex.app.plazaid.Alvinex;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleLocation extends Thread{
	
	private double longitude = 0.0;
	private double latitude = 0.0;  
	private Alvinex alvinex = null;
	/**
	 * Set and cleared from other threads while the loop reads it, hence volatile.
	 */
	private volatile boolean running = false;
	private long updateInterval = 0;
	
	/**
	 * Holds one cell's values before they are copied into the request JSON.
	 */
	private class CellTower {
		public int mobileCountryCode;
		public int locationAreaCode;
		public int signalStrength;
		public int cellID;
		public int age;
		public int mobileNetworkCode;
		
		private CellTower(int mcc, int lac, int strength, int id, int cellAge, int mnc) {
			this.mobileCountryCode = mcc;
			this.locationAreaCode = lac;
			this.signalStrength = strength;
			this.cellID = id;
			this.age = cellAge;
			this.mobileNetworkCode = mnc;
			
		}
	}   
	
	public GoogleLocation(Alvinex _alvinex, long _updateInterval){
		this.alvinex = _alvinex;
		this.updateInterval = _updateInterval;
	}
	
	public void startGoogleLocationMonitoring(){
		this.running = true;
		// A Thread can be started only once. Later calls only set the flag, which revives a loop
		// that is still sleeping but does nothing once the thread has ended.
		if (this.getState() == State.NEW) this.start();
	}
	
	public void stopGoogleLocationMonitoring(){
		this.running = false;
	}
	
	public boolean isRunning(){
		return this.running;
	}
	
	public void run(){
		// The flag is checked only between passes, so a stop takes effect after the current lookup
		// and sleep.
		while (this.running){
			if (googleGeoLocation()){
				updateAlvinexAppPosition();
			}
			
			//WAIT
			try {
				// An interval of 0 makes sleep return at once, so lookups run back to back. An
				// interruption is swallowed and the loop goes on.
				Thread.sleep(this.updateInterval);
			} catch (Exception e) {

			}
		}
	}
	
	private void updateAlvinexAppPosition(){
		
		// Applies the same 0,0 no-fix rule as GPS; database errors are swallowed.
		if(longitude!=0.0 || latitude!=0.0){
			this.alvinex.longitude = longitude;
			this.alvinex.latitude = latitude;
			
			if(this.alvinex.alvinexDB!=null){
				try {
					this.alvinex.alvinexDB.setSettingItem("lastPositionLongitude", String.valueOf(this.alvinex.longitude));
					this.alvinex.alvinexDB.setSettingItem("lastPositionLatitude", String.valueOf(this.alvinex.latitude));
				} catch (Exception e) {
				}
	        }
			
			System.out.println("Get GOOGLE Update Location at (" + this.alvinex.longitude + "," + this.alvinex.latitude + ")");
			
		}
		
		
	}

	
    public boolean googleGeoLocation() {
    	 boolean retval = false;
    	 
    	 try{
    		JSONObject jsonString= new JSONObject();

     		jsonString.put("version", "1.1.0");
     		jsonString.put("host", "maps.google.com");	
     		
     		// get the current GSM cell location
     		GsmCellLocation location = (GsmCellLocation) this.alvinex.tm.getCellLocation();
     	
     		String networkOperator = this.alvinex.tm.getNetworkOperator();
     		
     		// The operator string is split into its first three digits as country code and the
     		// rest as network code, e.g. 310260 gives 310 and 260. A shorter or non-numeric string
     		// throws, and the lookup returns false.
     		jsonString.put("home_mobile_country_code", Integer.parseInt(networkOperator.substring(0, 3)));
     		jsonString.put("home_mobile_network_code", Integer.parseInt(networkOperator.substring(3)));
     		jsonString.put("radio_type", "gsm");
     		jsonString.put("carrier", this.alvinex.tm.getNetworkOperatorName());
     		jsonString.put("request_address", true);
     		jsonString.put("address_language", "en_GB");
     	
     		// A cell location that is absent or not GSM throws before this point or here, and the
     		// catch below returns false.
     		CellTower cellInfo = new CellTower(
             Integer.parseInt(networkOperator.substring(0, 3)),
             location.getLac(), 
             this.alvinex.gsmListener.signalStrength,
             location.getCid(),
             0, Integer.parseInt(networkOperator.substring(3)));
     	
     		JSONObject jsonCellTower = new JSONObject();
     		jsonCellTower.put("mobile_country_code", new Integer(cellInfo.mobileCountryCode));
     		jsonCellTower.put("location_area_code", new Integer(cellInfo.locationAreaCode));
     		jsonCellTower.put("signal_strength", new Integer(cellInfo.signalStrength));
     		jsonCellTower.put("cell_id", new Integer(cellInfo.cellID));
     		jsonCellTower.put("age", new Integer(0));
     		jsonCellTower.put("mobile_network_code", new Integer(cellInfo.mobileNetworkCode));
     		
     		JSONArray jsonCellArray = new JSONArray();
     		// Only the serving cell is sent, with age fixed at 0.
     		jsonCellArray.put(0, jsonCellTower);
     		jsonString.put("cell_towers", jsonCellArray);
     
     		String json = new String(ServerConnection.getResponse(ServerConnection.makeConnection("http://www.google.com/loc/json", jsonString.toString().getBytes())));
     		JSONObject locationJson = (JSONObject) new JSONObject(json).get("location");

     		// Both values must come back as doubles for the casts to succeed. If the latitude cast
     		// fails after longitude was set, this object keeps the new longitude with the old
     		// latitude and returns false.
     		longitude = (Double) locationJson.get("longitude");
     		latitude = (Double) locationJson.get("latitude");
     		retval = true;
    	 }catch(Exception e){
    		 retval = false;
    	 }
     
     	return retval;
    	
     }
  
    public double getLatitude() {
    	return latitude;
    }

    public double getLongitude() {
    	return longitude;
    }
}
