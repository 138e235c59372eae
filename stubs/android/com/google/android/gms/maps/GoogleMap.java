// Stand-in for Google Play services maps (a renderer, not served here): a map that draws nothing
// but keeps its camera, markers and listeners. click(LatLng) and clickInfoWindow(Marker) report
// a user's tap to the listeners, as the real map would.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
	private OnMapClickListener mapClickListener;
	private OnCameraChangeListener cameraChangeListener;
	private OnInfoWindowClickListener infoWindowClickListener;

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(markers, options);
		markers.add(marker);
		return marker;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/**
	 * The camera jumps at once and the listener is called synchronously, where the real map
	 * animates the move.
	 */
	public void animateCamera(CameraUpdate update) {
		camera = update.position;
		if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
	}

	/**
	 * Does nothing in this stub; the real map turns its traffic layer on or off.
	 */
	public void setTrafficEnabled(boolean enabled) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void click(LatLng point) {
		if (mapClickListener != null) mapClickListener.onMapClick(point);
	}

	public void clickInfoWindow(Marker marker) {
		if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
	}
}
