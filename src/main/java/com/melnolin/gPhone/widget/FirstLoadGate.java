package com.melnolin.gPhone.widget;

import android.util.Log;

/**
 * The Class called FirstLoadGate implements Gate function and
 * it is used to let application load sth just once.
 *
 */
public class FirstLoadGate {
	/**
	 * Flag indicating whether app has been loaded.
	 */
	private boolean firstLoaded = false;

	/**
	 * For debug
	 */
	private String tag;

	/**
	 * Instantiates a new first load gate.
	 *
	 * @param tag the name for indicating a specific location for logging verbose
	 */
	public FirstLoadGate(String tag) {
		this.tag = tag;
	}

	/**
	 * Checks if mHasBeenFirstLoaded is already done or not.
	 *
	 * @return true, if it has already been loaded
	 */
	public synchronized boolean isFirstLoaded() {
		if (firstLoaded) {
			Log.e(tag, "mHasBeenFirstLoaded Don't need loading...");
		} else {
			Log.e(tag, "mHasBeenFirstLoaded Prepare loading...");
		}
		return firstLoaded;
	}
	
	/**
	 * Mark mHasBeenFirstLoaded as true.
	 */
	public synchronized void markFirstLoaded() {
		firstLoaded = true;
	}
}
