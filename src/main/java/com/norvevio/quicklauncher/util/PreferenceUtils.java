/*
 * Reads and writes typed values in the app's default SharedPreferences. The getters return the
 * given default when a NullPointerException occurs. The typed putters funnel into putValue(),
 * which picks the editor method by the boxed value's class and saves with apply(), and a
 * first-launch flag is kept under one fixed key.
 */
package com.norvevio.quicklauncher.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

@SuppressLint("NewApi")
public class PreferenceUtils {

    public static String getString(Context context, String key) {
        // A missing key returns null.
        return getString(context, key, null);
    }

    /**
     * Only NullPointerException is caught; a key stored with another type still throws
     * ClassCastException from SharedPreferences.
     */
    public static String getString(Context context, String key, String def) {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            return pref.getString(key, def);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            // E.g. a null context yields def instead of a crash.
            return def;
        }
    }

    public static void putString(Context context, String key, String value) {
        putValue(context, key, value);
    }

    public static void putFloat(Context context, String key, float value) {
        putValue(context, key, value);
    }

    public static void putInt(Context context, String key, int value) {
        putValue(context, key, value);
    }

    private static void putValue(Context context, String key, Object value) {
        // A null context silently skips the write.
        if (context == null) return;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        // Public putters autobox their primitive, so an int arrives here as Integer.
        if (value instanceof Integer) {
            editor.putInt(key, ((Integer) value).intValue());
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Float) {
            editor.putFloat(key, ((Float) value).floatValue());
        } else if (value instanceof Long) {
            editor.putLong(key, ((Long) value).longValue());
        } else {
            // Any other class, for example a Double, throws.
            throw new IllegalArgumentException("Not supported data type");
        }
        // apply() updates memory at once and writes to disk in the background, with no success
        // result.
        editor.apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        putValue(context, key, value);
    }

    /**
     * Defaults to true until setFirstTimeLaunchDone() stores false under the same key.
     */
    public static boolean isFirstTimeLaunch(Context context) {
        return getBoolean(context, "key_first_time_launch", true);
    }

    public static float getFloat(Context context, String key, float def) {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            return pref.getFloat(key, def);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            return def;
        }
    }

    public static int getInt(Context context, String key, int def) {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            return pref.getInt(key, def);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            return def;
        }
    }

    public static void setFirstTimeLaunchDone(Context context) {
        putBoolean(context, "key_first_time_launch", false);
    }

    public static void remove(Context context, String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            return pref.getBoolean(key, def);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            return def;
        }
    }
}
