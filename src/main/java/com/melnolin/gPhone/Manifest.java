package com.melnolin.gPhone;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
   /**
    * Permission named after the package, declared for receiving GCM messages.
    */
   public static final class permission {
	  public final static String C2D_MESSAGE = "com.melnolin.gPhone.permission.C2D_MESSAGE";
	}
}
