/*
 * Holds a list of StyleInfo entries and answers count, position and id lookups on it. Each
 * accessor treats a null list as empty, except getStyles, which hands back the list field itself,
 * null included.
 */
package com.tordenia.AudioEffectUtility.Model;

import java.util.ArrayList;

public class AllStyleInfo {
    private ArrayList<StyleInfo> mMSArrayList = null;

    public int getStyleCount() {
        if (mMSArrayList == null) {
            return 0;
        }
        return mMSArrayList.size();
    }

    /**
     * Linear scan that returns the position of the first style whose mID matches, or -1. indexOf
     * finds that same element, because StyleInfo as shown does not override equals.
     */
    public int indexOfStyleId(int styleId) {
        if (mMSArrayList == null) {
            return -1;
        }
        for (StyleInfo styleInfo : mMSArrayList) {
            if (styleInfo.mID == styleId) {
                return mMSArrayList.indexOf(styleInfo);
            }
        }
        return -1;
    }

    public StyleInfo getStyle(int position) {
        if (mMSArrayList == null) {
            return null;
        }
        // Only positions past the end are caught here, so callers must pass a non-negative
        // position.
        if (position >= mMSArrayList.size()) {
            return null;
        }
        return mMSArrayList.get(position);
    }

    public ArrayList<StyleInfo> getStyles() {
        return mMSArrayList;
    }
}
