package lookup;

import android.content.Intent;

/**
 * Looks up classes by name, for intents to screens that the caller's package does not link
 * against, and reads intent extras when the intent itself may be missing.
 */
public class ClassLookup {

    public static Class<?> findClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("no class " + className, e);
        }
    }

    public static String getStringExtra(Intent intent, String key, String defaultValue) {
        String value = intent == null ? null : intent.getStringExtra(key);
        return value == null ? defaultValue : value;
    }

    public static int getIntExtra(Intent intent, String key, int defaultValue) {
        return intent == null ? defaultValue : intent.getIntExtra(key, defaultValue);
    }

    public static Object getParcelableExtra(Intent intent, String key) {
        return intent == null ? null : intent.getParcelableExtra(key);
    }
}
