/*
 * Pairs a long timestamp with any Basic model; both are fixed at construction because there are no
 * setters.
 */
package com.alvinex.app.model;

public class History {
	private long timestamp;
	private Basic historyBasicModel = null;
	
	public History(long _timestamp, Basic _historyBasicModel) {
		timestamp = _timestamp;
		
		historyBasicModel = _historyBasicModel;
	}
	
	public long getTimeStamp(){
		return timestamp;
	}
	
	public Basic getHistoryBasicModel() {
		return historyBasicModel;
	}
}
