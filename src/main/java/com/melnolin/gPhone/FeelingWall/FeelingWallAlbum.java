package com.melnolin.gPhone.FeelingWall;

import android.text.TextUtils;

import java.util.ArrayList;

public class FeelingWallAlbum {

	private String text;
	private ArrayList<String> paths;


	public FeelingWallAlbum(){
		text = "";
		paths = new ArrayList<String>();
	}

	/**
	 * Null or empty paths are ignored. Every "Melnolin_FwDp_" occurrence is removed before the path
	 * is stored.
	 */
	public void addPath(String pPath){
		if(TextUtils.isEmpty(pPath)) return;
		pPath = pPath.replace("Melnolin_FwDp_", "");
		paths.add(pPath);
	}

	public ArrayList<String> getPaths(){
		return this.paths;
	}

	public String getText(){
		return this.text;
	}

	public void setText(String pText){
		text = pText;
	}

}
