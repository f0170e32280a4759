package app.measurement;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.Nullable;

import com.google.android.gms.common.R;

/**
 * Resolves the package that resources are read from, and reads a string resource by name,
 * returning null rather than throwing.
 */
public final class ResourceUtils {
  public static String getResourcePackageName(Context ctx) {
    String packageName;
    try {
      // Uses the package that owns a Play services common string; if that resource is missing, the
      // app's own package is used.
      packageName = ctx.getResources().getResourcePackageName(R.string.common_google_play_services_unknown_issue);
    } catch (Resources.NotFoundException e) {
      packageName = ctx.getPackageName();
    }
    return packageName;
  }

  @Nullable
  public static final String getStringResource(String name, Resources res, String packageName) {
    String result = null;
    int id = res.getIdentifier(name, "string", packageName);
    // getIdentifier returns 0 for an unknown name, so null is returned then; null is also returned
    // when the lookup by id throws.
    if (id != 0) {
      try {
        result = res.getString(id);
      } catch (Resources.NotFoundException e) {
      }
    }
    return result;
  }
}
