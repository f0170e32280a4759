/*
 * Loads the bundled style list from the MusicStyle.json asset with Gson and sets localized display
 * names by style id. It also persists one chosen style as JSON through StylePreferences. loadStyle
 * and saveStyle take a preferences file name, so a style saved under one name is read back only
 * with that same name. Each call builds its own Gson and StylePreferences, so no state is shared
 * between calls.
 */
package app.equalizer;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.google.gson.Gson;
import com.tordenia.AudioEffectUtility.Model.AllStyleInfo;
import com.tordenia.AudioEffectUtility.Model.StyleInfo;
import com.tordenia.R;

import java.io.IOException;
import java.io.InputStream;

public class StyleStore {

    private static final String TAG = "b";

    public static AllStyleInfo loadStyles(Context context) {
        String json = readStyleJson(context);
        Log.e(TAG, "json : " + json);
        Gson gson = new Gson();
        AllStyleInfo infos = gson.fromJson(json, AllStyleInfo.class);
        // Gson returns null for null input, so when the asset could not be read, localization is
        // skipped and null is returned.
        if (infos != null) {
            localizeNames(context, infos);
        }
        return infos;
    }

    public static String readStyleJson(Context context) {
        String json = null;
        AssetManager assetManager = context.getAssets();
        InputStream is = null;
        try {
            is = assetManager.open("MusicStyle.json");
            // The buffer is sized from available() and filled by a single read before UTF-8
            // decoding. On IOException the method returns null.
            int size = is.available();
            byte buffer[] = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");

        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static StyleInfo loadStyle(Context context, String fileName) {
        // A fresh StylePreferences is restored on each call; with nothing saved, the JSON is null
        // and so is the returned style.
        StylePreferences preferences = new StylePreferences();
        preferences.restorePreference(context, fileName);
        Gson gson = new Gson();
        return gson.fromJson(preferences.getStyleJson(), StyleInfo.class);
    }

    public static void saveStyle(Context context, String fileName, StyleInfo styleinfo) {
        StylePreferences stylepref = new StylePreferences();
        Gson gson = new Gson();
        // setStyleJson marks the preferences dirty, which savePreference requires before it writes
        // anything.
        stylepref.setStyleJson(gson.toJson(styleinfo));
        stylepref.savePreference(context, fileName);
    }

    private static void localizeNames(Context context, AllStyleInfo infos) {
        // Ids 999 and 1 through 9 get resource strings. Other ids are left unchanged, and null
        // entries are skipped.
        for (int i = 0; i < infos.getStyles().size(); i++) {
            StyleInfo tempStyleInfo = infos.getStyle(i);
            if (tempStyleInfo != null) {
                if (tempStyleInfo.mID == 999)
                    tempStyleInfo.setDisplayName(context.getString(R.string.EQUALIZER_DISPLAY_NAME_Normal));
                else if (tempStyleInfo.mID == 1)
                    tempStyleInfo.setDisplayName(context.getString(R.string.EQUALIZER_DISPLAY_NAME_Classical));
                else if (tempStyleInfo.mID == 2)
                    tempStyleInfo.setDisplayName(context.getString(R.string.EQUALIZER_DISPLAY_NAME_Dance));
                else if (tempStyleInfo.mID == 3)
                    tempStyleInfo.setDisplayName(context.getString(R.string.EQUALIZER_DISPLAY_NAME_Folk));
                else if (tempStyleInfo.mID == 4)
                    tempStyleInfo.setDisplayName(context.getString(R.string.EQUALIZER_DISPLAY_NAME_Heavy_Metal));
                else if (tempStyleInfo.mID == 5)
                    tempStyleInfo.setDisplayName(context.getString(R.string.EQUALIZER_DISPLAY_NAME_Hip_Hop));
                else if (tempStyleInfo.mID == 6)
                    tempStyleInfo.setDisplayName(context.getString(R.string.EQUALIZER_DISPLAY_NAME_Jazz));
                else if (tempStyleInfo.mID == 7)
                    tempStyleInfo.setDisplayName(context.getString(R.string.EQUALIZER_DISPLAY_NAME_Pop));
                else if (tempStyleInfo.mID == 8)
                    tempStyleInfo.setDisplayName(context.getString(R.string.EQUALIZER_DISPLAY_NAME_Rock));
                else if (tempStyleInfo.mID == 9)
                    tempStyleInfo.setDisplayName(context.getString(R.string.EQUALIZER_DISPLAY_More_Basses));
            }
        }
    }
}
