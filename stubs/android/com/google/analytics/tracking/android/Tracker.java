// Stand-in for Google Analytics v2's Tracker (an analytics service, not rebuilt here): it records
// the events and screen views it is sent.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
	public final List<String> sent = new ArrayList<String>();

	public void sendEvent(String category, String action, String label, Long value) {
		sent.add("event " + category + "/" + action + "/" + label + "/" + value);
	}

	public void sendView(String screen) {
		sent.add("view " + screen);
	}
}
