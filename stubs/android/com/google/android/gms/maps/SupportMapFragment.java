// Stand-in for Google Play services maps (a renderer, not served here): a fragment that shows a
// plain panel in place of the map and hands out its GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View panel = new View(getActivity());
		panel.setBackgroundColor(0xFFB5D3A7);
		return panel;
	}
}
