/*
 * Callback contract with a single no-argument method, onCastAction, for cast actions.
 */
package com.melnolin.ChromeCast;

public interface CastActionListener {
	public void onCastAction();
}
