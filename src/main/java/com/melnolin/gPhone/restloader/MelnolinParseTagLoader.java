/*
 * Concrete REST loader whose parseItem returns null for every object element, so its useful output
 * is the base class's totals, paging, text-tag and key-value results.
 */
package com.melnolin.gPhone.restloader;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import org.xmlpull.v1.XmlPullParser;

public class MelnolinParseTagLoader extends MelnolinRESTLoader<Parcelable> {

    public MelnolinParseTagLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    public Parcelable parseItem(XmlPullParser parser, String objectTag) {
        return null;
    }
}
