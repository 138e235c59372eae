package com.alvinex.app.ui;

/**
 * Callback for a back action. AlvinexBigScreen registers one that returns to the current main form.
 */
public interface EventBack {
	public void eventOccured();
}
