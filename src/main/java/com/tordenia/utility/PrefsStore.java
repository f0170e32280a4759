/*
 * Keeps typed values in a SharedPreferences file whose name the subclass supplies through
 * getPrefName. Each public method reads that name and forwards to a private static helper, which
 * opens the file in private mode on every call. Reads return the caller's default when a key is
 * absent, and writes go through an editor and commit. Objects are stored as Gson JSON strings and
 * rebuilt with the Type passed in.
 */
package com.tordenia.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Typed (String/Int/Long/Boolean/Object) SharedPreferences storage abstraction.
 */
public abstract class PrefsStore {
  public PrefsStore() {
    super();
  }

  /**
   * This is called on every read and write, so it must return the same name each time for earlier
   * values to be found.
   */
  public abstract String getPrefName();

  public final boolean getBooleanOrDefault(final Context context, final String key, final boolean defaultVal) {
    return readBoolean(context, this.getPrefName(), key, defaultVal);
  }

  public final int getIntOrDefault(final Context context, final String key, final int defaultVal) {
    return readInt(context, this.getPrefName(), key, defaultVal);
  }

  /**
   * The default is an int widened to long. Reading a key stored as another type throws
   * ClassCastException from SharedPreferences.
   */
  public final long getLongOrDefault(final Context context, final String key, final int defaultVal) {
    return readLong(context, this.getPrefName(), key, defaultVal);
  }

  public final String getStringOrEmpty(final Context context, final String key) {
    return readString(context, this.getPrefName(), key, "");
  }

  public final String getStringOrDefault(final Context context, final String key, final String defaultVal) {
    return readString(context, this.getPrefName(), key, defaultVal);
  }

  /**
   * Returns null when the key is absent, because the empty string read in its place parses to
   * null. It also returns null when the stored JSON fails to parse. Callers must cast the result.
   */
  public final Object getObject(final Context context, final String key, final Type type) {
    return readObject(context, this.getPrefName(), key, type);
  }

  public final void putBoolean(final Context context, final String key, final boolean value) {
    writeBoolean(context, this.getPrefName(), key, value);
  }

  public final void putInt(final Context context, final String key, final int value) {
    writeInt(context, this.getPrefName(), key, value);
  }

  public final void putLong(final Context context, final String key, final long value) {
    writeLong(context, this.getPrefName(), key, value);
  }

  public final void putString(final Context context, final String key, final String value) {
    writeString(context, this.getPrefName(), key, value);
  }

  /**
   * The Type lets Gson keep generic element types, such as list contents. Pass the same Type to
   * getObject to read the value back.
   */
  public final void putObject(final Context context, final String key, final Object value, final Type type) {
    writeObject(context, this.getPrefName(), key, value, type);
  }

  public final void remove(final Context context, final String key) {
    removeKey(context, this.getPrefName(), key);
  }

  private static final void writeBoolean(final Context context, final String name, final String key, final boolean value) {
    final SharedPreferences preferences = getPrefs(context, name);
    final SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean(key, value);
    // commit writes to disk synchronously before it returns. Its success flag is ignored here and
    // in the other write helpers.
    editor.commit();
  }

  private static final void writeInt(final Context context, final String name, final String key, final int value) {
    final SharedPreferences preferences = getPrefs(context, name);
    final SharedPreferences.Editor editor = preferences.edit();
    editor.putInt(key, value);
    editor.commit();
  }

  private static final void writeLong(final Context context, final String name, final String key, final long value) {
    final SharedPreferences preferences = getPrefs(context, name);
    final SharedPreferences.Editor editor = preferences.edit();
    editor.putLong(key, value);
    editor.commit();
  }

  private static final void writeObject(final Context context, final String name, final String key, final Object value, final Type type) {
    final SharedPreferences preferences = getPrefs(context, name);
    final SharedPreferences.Editor editor = preferences.edit();
    editor.putString(key, toJson(value, type));
    editor.commit();
  }

  private static final void writeString(final Context context, final String name, final String key, final String value) {
    final SharedPreferences preferences = getPrefs(context, name);
    final SharedPreferences.Editor editor = preferences.edit();
    editor.putString(key, value);
    editor.commit();
  }

  private static final boolean readBoolean(final Context context, final String name, final String key, final boolean defaultValue) {
    final SharedPreferences preferences = getPrefs(context, name);

    return preferences.getBoolean(key, defaultValue);
  }

  private static final int readInt(final Context context, final String name, final String key, final int defaultValue) {
    final SharedPreferences preferences = getPrefs(context, name);

    return preferences.getInt(key, defaultValue);
  }

  private static final long readLong(final Context context, final String name, final String key, final int defaultValue) {
    final SharedPreferences preferences = getPrefs(context, name);

    return preferences.getLong(key, defaultValue);
  }

  private static final Object readObject(final Context context, final String name, final String key, final Type type) {
    final SharedPreferences preferences = getPrefs(context, name);
    // A missing key yields the empty string, which fromJson turns into null.
    final String stringValue = preferences.getString(key, "");
    return fromJson(stringValue, type);
  }

  private static final String readString(final Context context, final String name, final String key, final String defaultValue) {
    final SharedPreferences preferences = getPrefs(context, name);

    return preferences.getString(key, defaultValue);
  }

  private static final void removeKey(final Context context, final String name, final String key) {
    try {
      // Only a NullPointerException, such as one caused by a null context, is swallowed; other
      // failures propagate.
      final SharedPreferences preferences = getPrefs(context, name);
      final SharedPreferences.Editor editor = preferences.edit();

      editor.remove(key);
      editor.commit();
    } catch (final NullPointerException e) {
      e.printStackTrace();
    }
  }

  private static final SharedPreferences getPrefs(final Context context, final String name) {
    // MODE_PRIVATE limits the file to this app. The system caches each named file, so repeated
    // calls reach the same instance.
    return context.getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  public static final Object fromJson(final String json, final Type type) {
    try {
      // Any parse or type error is logged and turned into null. A new Gson is built on each call.
      return new Gson().fromJson(json, type);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public static final String toJson(final Object object, final Type type) {
    return new Gson().toJson(object, type);
  }
}
