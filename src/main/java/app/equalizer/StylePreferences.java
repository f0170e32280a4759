/*
 * Holds one style JSON string under a fixed key in a private SharedPreferences file named by the
 * caller. A dirty flag tracks unsaved changes: setStyleJson sets it, and restorePreference and
 * savePreference clear it. savePreference writes nothing while the flag is clear.
 */
package app.equalizer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class StylePreferences {

	public static final String TAG = "c";

	public static final String DEFAULT_STYLE = null;

	private boolean dirty = false;

	private String styleJson = DEFAULT_STYLE;

	public StylePreferences() {
		setDirty(false);
	}

	public void restorePreference(Context ctx, String name) {
		Log.e(TAG, " restorePreference()");

		SharedPreferences prefs = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
		// Yields null when nothing has been saved under the key.
		styleJson = prefs.getString(StylePreferences.EQ_KEY_LAST_USED_STYLE_INFO,
				DEFAULT_STYLE);

		Log.e(TAG, "mUsingStyleInfo: " + styleJson);
		setDirty(false);
	}

	public void savePreference(Context ctx, String name) {
		if (!isDirty()) {
			return;
		}
		Log.e(TAG, " savePreference() ");
		SharedPreferences prefs = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(StylePreferences.EQ_KEY_LAST_USED_STYLE_INFO, styleJson);
		// commit writes synchronously before the flag is cleared.
		editor.commit();
		setDirty(false);
	}

	public String getStyleJson() {
		return styleJson;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public void setStyleJson(String json) {
		setDirty(true);
		this.styleJson = json;
	}

	private static final String EQ_KEY_LAST_USED_STYLE_INFO = "EQ_KEY_LAST_USED_STYLE_INFO";
}
