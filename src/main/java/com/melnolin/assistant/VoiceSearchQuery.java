/*
 * Holds the title, album and artist extras of a voice search so AssistantUtility can tell which of
 * them were given.
 */
package com.melnolin.assistant;

import android.os.Bundle;
import android.text.TextUtils;

public class VoiceSearchQuery {
    /**
     * Fields start empty, so absent keys read as empty. A present key with a null value leaves
     * null, which TextUtils.isEmpty also treats as empty.
     */
    public String title = "";
    public String album = "";
    public String artist = "";

    public static VoiceSearchQuery fromBundle(Bundle bundle) {
        VoiceSearchQuery result = new VoiceSearchQuery();
        if (bundle.containsKey("android.intent.extra.title")) {
            result.title = bundle.getString("android.intent.extra.title");
        }
        if (bundle.containsKey("android.intent.extra.album")) {
            result.album = bundle.getString("android.intent.extra.album");
        }
        if (bundle.containsKey("android.intent.extra.artist")) {
            result.artist = bundle.getString("android.intent.extra.artist");
        }
        return result;

    }

    /**
     * Counts non-empty fields, from 0 to 3; for example, title and artist set gives 2.
     */
    public int countFilledFields() {
        int count = 0;
        if (!TextUtils.isEmpty(this.title)) {
            count++;
        }
        if (!TextUtils.isEmpty(this.album)) {
            count++;
        }
        if (!TextUtils.isEmpty(this.artist)) {
            count++;
        }
        return count;
    }
}
