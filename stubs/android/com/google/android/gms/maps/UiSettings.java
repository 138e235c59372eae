// Stand-in for Google Play services maps (a renderer, not served here): the gesture and control
// settings, which this map has nothing to apply to.
package com.google.android.gms.maps;

public final class UiSettings {
	public void setAllGesturesEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setScrollGesturesEnabled(boolean enabled) {
	}

	public void setTiltGesturesEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}
}
