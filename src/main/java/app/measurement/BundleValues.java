/*
 * Reads and writes loosely typed Bundle values. getTypedValue returns the stored value, or the
 * default when the key is absent. putValue stores a value under the fixed key "value" according to
 * its runtime type.
 */
package app.measurement;

import android.os.Bundle;

import androidx.annotation.NonNull;

public final class BundleValues {
  public static Object getTypedValue(@NonNull final Bundle bundle, final String key, final Class cls, final Object defaultValue) {
    final Object value = bundle.get(key);
    if (value == null) {
      return defaultValue;
    }
    // A present value of the wrong type throws instead of returning the default; for example, a
    // String stored where Long.class is requested.
    if (!cls.isAssignableFrom(value.getClass())) {
      throw new IllegalStateException(String.format("Invalid conditional user property field type. '%s' expected [%s] but was [%s]", key, cls.getCanonicalName(), value.getClass().getCanonicalName()));
    }
    return value;
  }

  public static void putValue(@NonNull final Bundle bundle, @NonNull final Object value) {
    if (value instanceof Double) {
      bundle.putDouble("value", (Double) value);
    } else if (value instanceof Long) {
      bundle.putLong("value", (Long) value);
    } else {
      bundle.putString("value", value.toString());
    }
  }
}
