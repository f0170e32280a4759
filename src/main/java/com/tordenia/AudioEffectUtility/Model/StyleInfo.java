/*
 * One named style made of a list of BandInfo entries, read by position. When a list is null or a
 * position is past its end, the getters return the sentinels -99 for a ratio and -1 for Hz.
 * getLabel prefers the display name when it is set and not empty.
 */
package com.tordenia.AudioEffectUtility.Model;

import android.text.TextUtils;

import java.util.ArrayList;

public class StyleInfo {
    public ArrayList<BandInfo> mBandArrayList;
    public int mID;
    public String mName;
    private String mDisplayName;

    public StyleInfo() {
    }

    public int getBandCount() {
        if (mBandArrayList == null) {
            return 0;
        }
        return mBandArrayList.size();
    }

    public float getBandRatio(int position) {
        if (mBandArrayList == null) {
            // -99 marks no value; callers must tell it apart from a real ratio.
            return -99;
        }
        if (position >= mBandArrayList.size()) {
            return -99;
        }
        return mBandArrayList.get(position).mdBRatio;
    }

    public String getLabel() {
        // TextUtils.isEmpty is true for both null and "", so either falls back to mName, which may
        // itself be null.
        if (!TextUtils.isEmpty(mDisplayName)) {
            return mDisplayName;
        }
        return mName;
    }

    public int getBandHz(int position) {
        if (mBandArrayList == null) {
            return -1;
        }
        if (position >= mBandArrayList.size()) {
            return -1;
        }
        return mBandArrayList.get(position).mHz;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }
}
