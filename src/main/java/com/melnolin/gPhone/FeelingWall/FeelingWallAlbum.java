package com.melnolin.gPhone.FeelingWall;

import android.text.TextUtils;

import java.util.ArrayList;

public class FeelingWallAlbum {

	private String albumName;
	private ArrayList<String> urls;


	public FeelingWallAlbum(){
		albumName = "";
		urls = new ArrayList<String>();
	}

	/**
	 * Null or empty URLs are ignored. Every "Melnolin_FwDp_" occurrence is removed before the URL
	 * is stored.
	 */
	public void addUrl(String pUrl){
		if(TextUtils.isEmpty(pUrl)) return;
		pUrl = pUrl.replace("Melnolin_FwDp_", "");
		urls.add(pUrl);
	}

	public ArrayList<String> getUrls(){
		return this.urls;
	}

	public String getAlbumName(){
		return this.albumName;
	}

	public void setAlbumName(String pAlbumName){
		albumName = pAlbumName;
	}

}
