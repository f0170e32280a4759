/*
 * Non-instantiable holder of the integer codes for the two collect types.
 */
package com.melnolin.gPhone.model;

public class Collect {

    private Collect() {
    }

    public class Type {
        public static final int Album = 0;
        public static final int Singer = 1;
    }
	
}
