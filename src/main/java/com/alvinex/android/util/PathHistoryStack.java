package com.alvinex.android.util;

import java.util.Vector;

/**
 * Drops the current entry and returns the previous one; the first entry stays, so null is
 * returned.
 */
public class PathHistoryStack extends Vector {
	private void deleteLastHistory() {
		removeElementAt(size() - 1);
	}
	
	public void addHistory(String url) {
		// A URL equal to the newest entry is not pushed again.
		if(size() == 0
				|| ! lastElement().toString().equals(url)) {
			addElement(url);
		}
	}
	
	public String getLastHistory() {
		String history = null;
		
		if(size() > 1) {
			deleteLastHistory();
			history = lastElement().toString();
		}
	
		return history;
	}
}
