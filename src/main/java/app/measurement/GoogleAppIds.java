/*
 * Reads the google_app_id string resource and maps a value to its paired entry in parallel key and
 * value arrays.
 */
package app.measurement;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

public final class GoogleAppIds {
  public static String getGoogleAppId(Context context, String googleAppId, String resourcePackage) {
    com.google.android.gms.common.internal.Preconditions.checkNotNull(context);
    Resources resources = context.getResources();

    // A null or empty package falls back to the package that ResourceUtils derives from the
    // context; the result is null when the resource is absent.
    return ResourceUtils.getStringResource("google_app_id", resources, TextUtils.isEmpty(resourcePackage)
            ? ResourceUtils.getResourcePackageName(context) : resourcePackage);
  }

  public static String findMatchingValue(String value, String[] keys, String[] values) {
    com.google.android.gms.common.internal.Preconditions.checkNotNull(keys);
    com.google.android.gms.common.internal.Preconditions.checkNotNull(values);

    // Only indices present in both arrays are searched; for example, 3 keys and 2 values means
    // just the first 2 keys are checked.
    int min = Math.min(keys.length, values.length);
    for (int i = 0; i < min; i++) {
      String key = keys[i];
      // A null value matches a null key; the first matching index wins when keys repeat.
      if ((value == null && key == null) || (value != null && value.equals(key))) {
        return values[i];
      }
    }
    return null;
  }
}
