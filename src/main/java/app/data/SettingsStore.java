/*
 * Wraps the app's default SharedPreferences in static typed getters and setters. The preferences
 * object is fetched once, when the class loads, from MyApplication.instance, so the first use must
 * come after that instance is set. Setters come in two sets: the plain ones commit synchronously,
 * and the ones ending in 2 apply in the background.
 */
package app.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import tw.com.pridador.imovementwatch.MyApplication;

public class SettingsStore {
    /**
     * Shared by every method. Getters return the given default when a key is absent. Reading a
     * stored key as the wrong type throws ClassCastException.
     */
    public static SharedPreferences preferences = PreferenceManager
            .getDefaultSharedPreferences(MyApplication.instance);

    public static int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Gives the same result as getBoolean; getStringFor likewise matches getString.
     */
    public static boolean getBooleanFor(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    public static String getStringFor(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    /**
     * commit() writes the value to disk before returning.
     */
    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    /**
     * apply() updates the in-memory values at once and writes to disk asynchronously. A value is
     * readable right away but may be lost if the process dies before the write.
     */
    public static void putInt2(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static void putLong2(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public static void putString2(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static void putBoolean2(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
