/*
 * Keeps a latitude/longitude for the app and pushes each new fix into the shared Alvinex object
 * and its settings database. Started as a thread, it first takes a last-known fix from the enabled
 * providers. When none is found, it falls back to a one-off cell-tower lookup through
 * GoogleLocation, and it then subscribes to GPS updates on the main looper. Switching the GPS
 * provider off hands over to GoogleLocation's polling thread, and switching it on stops that
 * polling. Coordinates of exactly 0,0 count as no fix throughout.
 */
package com.alvinex.android.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import com.alvinex.app.plazaid.Alvinex;

import java.util.List;

public class GPS extends Thread {
	
	private double altitude;
	private float accuracy;
	/**
	 * Both coordinates at 0.0 mean no fix yet; the fallbacks and updateAlvinexAppPosition test for
	 * that pair.
	 */
	private double latitude = 0.0;
	private double longitude = 0.0;
	private double speed;
	private Alvinex alvinex = null;
	private GoogleLocation gl = null;
	private LocationManager locationManager;
	private MyLocationListener locationListener;
	/**
	 * Used as the minimum time in milliseconds for GPS updates and as GoogleLocation's sleep
	 * between lookups.
	 */
	private long updateInterval = 0;
	
	public GPS(Alvinex _alvinex, long _updateInterval){
		this.alvinex = _alvinex;
		this.updateInterval = _updateInterval;
		this.gl = new GoogleLocation(this.alvinex, this.updateInterval);
	}
	
	public void run(){
		// Runs once: after the listener is registered this thread ends, and later updates arrive
		// on the main thread.
		this.currentLocation();
	}
	
	private void updateAlvinexAppPosition(){
		
		// Skips publishing while both are 0.0, so a real fix at exactly 0,0 is never stored.
		// Database failures are swallowed, and the in-memory position is still set.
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
			
			System.out.println("Get NATIVEGPS Update Location at (" + this.alvinex.longitude + "," + this.alvinex.latitude + ")");
		}
		
	}
	
	private boolean currentLocation() {
		boolean retval = true;
		
		try{
			locationManager = (LocationManager) alvinex.getSystemService(Context.LOCATION_SERVICE);  
			if (locationManager!=null){
				//GET LAST KNOWN LOCATION
				List<String> providers = locationManager.getProviders(true);
				Location l = null;
			  
			    // Walks the enabled providers from last to first and keeps the first non-null
			    // last-known fix, which may be old.
			    for (int i=providers.size()-1; i>=0; i--) {
			        l = locationManager.getLastKnownLocation(providers.get(i));
			        if (l != null) break;
			    }

			    if (l!=null){
			    	latitude = l.getLatitude();
					longitude = l.getLongitude();
					updateAlvinexAppPosition();	
			    }
			    
			    //FALL BACK TO CELL-BASED LOCATION
			    if(longitude==0.0 && latitude==0.0){	
					// When reached from run, this network lookup blocks this thread rather than
					// the UI thread.
					if (gl.googleGeoLocation()){
						longitude = gl.getLongitude();
						latitude = gl.getLatitude();
						updateAlvinexAppPosition();
					}
				}
			    
			    //CONTINUOUS LOCATION DETECTION
				locationListener = new MyLocationListener();	
				// Listens to GPS only, with at least 100 metres between updates. Callbacks go to
				// the main looper because run prepares no looper on this thread, and the thread
				// ends after run.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, this.updateInterval, 100f, locationListener, Looper.getMainLooper());       		
				
			}
			else{
				//RETURN FALSE, COULDN'T GET LOCATION
				retval = false;
			}
			
		}catch(Exception e){
			System.out.println("Error: " + e.toString());
			retval = false;
		}
		    
		return retval;
	}
	
	/**
	 * Does one blocking cell lookup and returns true only on success; on failure the current
	 * coordinates are kept.
	 */
	public boolean forceGPS(){
		boolean retval = false;
		
		if(gl.googleGeoLocation()){
			longitude = gl.getLongitude();
			latitude = gl.getLatitude();
			updateAlvinexAppPosition();
			retval = true;
		}
		
		return retval;
	}
	
	/**
	 * Clears GoogleLocation's flag so its loop stops after the current pass, then unregisters the
	 * listener. onProviderEnabled reruns currentLocation only while locationManager is null.
	 */
	public void stopGPS(){
		gl.stopGoogleLocationMonitoring();
		if (locationManager!=null){
			locationManager.removeUpdates(locationListener);	
			locationManager = null;
			locationListener = null;
		}
	}

	public double getAltitude() {
		return altitude;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getSpeed() {
		return speed;
	}
	/* Class My Location Listener */
	private class MyLocationListener implements LocationListener {
		
		public void onLocationChanged(Location loc) {
			longitude = loc.getLongitude();
			latitude = loc.getLatitude();
			// Values missing from the fix read as 0 instead of keeping earlier ones.
			altitude = (loc.hasAltitude()) ? loc.getAltitude() : 0.0;
			speed = (loc.hasSpeed()) ? loc.getSpeed() : 0;
			accuracy = (loc.hasAccuracy()) ? loc.getAccuracy() : 0;
			    
			// A GPS fix at 0,0 is replaced by a cell lookup, made here on the main thread.
			if(longitude==0.0 && latitude==0.0){	
				if (gl.googleGeoLocation()){
					longitude = gl.getLongitude();
					latitude = gl.getLatitude();
					updateAlvinexAppPosition();
				}
			}
			updateAlvinexAppPosition();
			
		}

		public void onProviderDisabled(String provider) {
			Toast.makeText(alvinex, "Provider disabled by the user. GPS turned off", Toast.LENGTH_LONG).show();
			// A monitoring thread that has ended cannot start again, so a new one takes its place.
			if (gl.getState() == Thread.State.TERMINATED) gl = new GoogleLocation(alvinex, updateInterval);
			// The flag is set before start, so a new thread enters its loop at once; a thread
			// still alive from an earlier stop simply resumes polling.
			gl.startGoogleLocationMonitoring();
		}

		public void onProviderEnabled(String provider) {
			Toast.makeText(alvinex, "Provider enabled by the user. GPS turned on", Toast.LENGTH_LONG).show();
			// Polling stops after its current pass, and GPS updates take over.
			gl.stopGoogleLocationMonitoring();
			if (locationManager==null){
				currentLocation();
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			Toast.makeText(alvinex, "Provider status changed", Toast.LENGTH_LONG).show();
		}
		  
	}
  
	/* End Class My Location Listener */
	
}
