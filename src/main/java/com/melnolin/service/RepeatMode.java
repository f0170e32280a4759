package com.melnolin.service;

/**
 * Ordinals are stored in preferences (0 NONE, 1 REPEAT_ALL, 2 REPEAT_ONE), so reordering
 * changes what saved values mean.
 */
public enum RepeatMode { NONE, REPEAT_ALL, REPEAT_ONE;
	public static RepeatMode fromInteger(int x) {
		RepeatMode mode;
	    switch(x) {
	    case 0:
	        mode = NONE;
	        break;
	    case 1:
	        mode = REPEAT_ALL;
	        break;
	    case 2:
	        mode = REPEAT_ONE;
	        break;
	    default:
	        mode = null;
	        break;
	    }
	    return mode;
	}
}
