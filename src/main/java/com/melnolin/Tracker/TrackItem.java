/*
 * Pairs a fixed tracking code with a label that can be reassigned later.
 */
package com.melnolin.Tracker;

public class TrackItem {
		
	public final String code;
	public String label;

	public TrackItem(String _code, String _label) {
		this.code = _code;
		this.label = _label;
	}

}
