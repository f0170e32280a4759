/*
 * Holds one parsed REST result: a list of typed items, a status code, paging counters, an ordered
 * string-keyed item map, a list of key/value maps and a text map. The key/value list and the text
 * map are created by their getters on first use, so callers can add to them without a null check.
 * The linked map starts empty, while the item list is set only by two of the constructors or by
 * its setter. Cloning gives the copy its own item list but leaves every map shared with the
 * original.
 */
package com.melnolin.gPhone.restloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class MelnolinRESTLoaderResponse<T> implements Cloneable{
	private ArrayList<T> mObjectClassArrayList;
	private ArrayList<HashMap<String, String>> mObjectKeyValueArrayList;
	private HashMap<String, String> mTextHashMap;
	private LinkedHashMap<String, T> mLinkedMap=new LinkedHashMap<String, T>();
	private int mCode;
	private int mTotal;
	private int mCurrentPage;
	private int mTotalPage;
	private int mTotalSongSize;

	/**
	 * super.clone() already copies every field; only the item list is replaced by a new ArrayList
	 * holding the same element references, so the maps and the key/value list stay shared and a
	 * change to them shows in both objects.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		MelnolinRESTLoaderResponse<T> clonedResponse = (MelnolinRESTLoaderResponse<T>) super
				.clone();

		clonedResponse.mObjectClassArrayList = (ArrayList<T>) mObjectClassArrayList
						.clone();
				clonedResponse.mCode = mCode;
				clonedResponse.mTotal = mTotal;
				clonedResponse.mCurrentPage = mCurrentPage;
				clonedResponse.mTotalPage = mTotalPage;
				clonedResponse.mLinkedMap = mLinkedMap;
				clonedResponse.mTextHashMap = mTextHashMap;
				clonedResponse.mObjectKeyValueArrayList = mObjectKeyValueArrayList;
				clonedResponse.mTotalSongSize = mTotalSongSize;
		return clonedResponse;
	}
	
	/**
	 * Created on the first call, so this getter never returns null and later calls return the same
	 * list.
	 */
	public ArrayList<HashMap<String, String>> getObjectKeyValueArrayList() {
		if(mObjectKeyValueArrayList==null){
			mObjectKeyValueArrayList=new ArrayList<HashMap<String, String>>();
		}
		return mObjectKeyValueArrayList;
	}
	
	/**
	 * Same lazy creation as the key/value list; callers can put entries straight into the returned
	 * map.
	 */
	public HashMap<String, String> getTextHashMap() {
		if(mTextHashMap==null){
			mTextHashMap=new HashMap<String, String>();
		}
		return mTextHashMap;
	}
	
	/**
	 * Leaves the item list null until setObjectClassArrayList is called.
	 */
	public MelnolinRESTLoaderResponse(){
		
	}
	
	/**
	 * Starts with an empty item list, for a response that carries only a status code.
	 */
	public MelnolinRESTLoaderResponse(int code) {
		mObjectClassArrayList=new ArrayList<T>();
		mCode=code;
	}
	
	/**
	 * Stores the caller's list itself, so later changes to it show in this response.
	 */
	public MelnolinRESTLoaderResponse(ArrayList<T> objectClassArrayList,
			int code) {
		mObjectClassArrayList = objectClassArrayList;
		mCode = code;
	}
	

	public void setObjectClassArrayList(ArrayList<T> mObjectClassArrayList) {
		this.mObjectClassArrayList = mObjectClassArrayList;
	}
	
	public int getCode() {
		return mCode;
	}
	public ArrayList<T> getObjectClassArrayList() {
		return mObjectClassArrayList;
	}
	public int getTotal() {
		return mTotal;
	}

	public void setTotal(int mTotal) {
		this.mTotal = mTotal;
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public void setCurrentPage(int mCurrentPage) {
		this.mCurrentPage = mCurrentPage;
	}

	public int getTotalPage() {
		return mTotalPage;
	}

	public void setTotalPage(int mTotalPage) {
		this.mTotalPage = mTotalPage;
	}

	public LinkedHashMap<String, T> getLinkedMap() {
		return mLinkedMap;
	}

	public void setLinkedMap(LinkedHashMap<String, T> mLinkedMap) {
		this.mLinkedMap = mLinkedMap;
	}


	public int getTotalSongSize() {
		return mTotalSongSize;
	}

	public void setTotalSongSize(int mTotalSongSize) {
		this.mTotalSongSize = mTotalSongSize;
	}

	
}
