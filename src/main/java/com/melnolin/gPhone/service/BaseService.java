/*
 * Opens activities with slide transitions. Building a subclass resolves the class named by
 * R.string.PACKAGE_ACTIVITY followed by funName and "Activity". It then starts that activity from
 * the given context, applies the slide-in animation and calls the subclass's finish(). gotoPlayer
 * does this for "SingerPlayer" with an anonymous subclass whose finish does nothing.
 */
package com.melnolin.gPhone.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melnolin.gPhone.R;

public abstract class BaseService {
	
	private Context context;
	private String funName;
	private Class cls;
	
	@SuppressWarnings("unchecked")
	public BaseService(Context ctx, String funName) throws ClassNotFoundException{
		try{
			this.context = ctx;
			String packName = this.context.getResources().getString(R.string.PACKAGE_ACTIVITY);
			this.cls =  Class.forName(packName + funName + "Activity");
			this.funName = funName;
			doHandler();
		}catch(ClassNotFoundException e){
			// A missing class is rethrown to the caller. Any other exception is printed and
			// swallowed, so the object still exists.
			throw e;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unchecked")
	public void doHandler(){
		Intent it = new Intent(this.context, this.cls);
		this.context.startActivity(it);
		// The cast means the context must be an Activity; otherwise a ClassCastException is
		// thrown, which the constructor catches and prints.
		switchUI((Activity)this.context);
		finish();
	}
	
	public abstract void finish();
	
	public static void switchUI(Activity act){
		act.overridePendingTransition(R.drawable.slide_in, R.drawable.slide_out);
	}
	
	public static void switchUIBack(Activity act){
		act.overridePendingTransition(R.drawable.slide_back_in, R.drawable.slide_back_out);
	}
	
	/**
	 * Extras are added before starting, and the forward slide is applied right after
	 * startActivity.
	 */
	public static void switchUI(Activity act, Class cls, Bundle extras){
		Intent it = new Intent(act, cls);
		it.putExtras(extras);
		act.startActivity(it);
		switchUI(act);
	}
	
	public static void gotoPlayer(Activity act){
		try {
			new BaseService(act, "SingerPlayer"){
				public void finish(){}
			};
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
}
