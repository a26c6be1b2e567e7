/*
 * Wraps SharedPreferences by file name: each call opens the named private preference file afresh,
 * then reads with the caller's default or writes and removes through an editor. Writes use commit,
 * so they reach disk before returning and block the calling thread.
 */
package com.welrador.zinny.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes values in the app's named shared preferences.
 */
public class PreferenceUtil {

    private PreferenceUtil() {
        // No instance.
    }

    private static SharedPreferences getPreferences(Context context, String prefName) {
        // The same name yields the same file on every call, and MODE_PRIVATE limits it to this
        // app.
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public static void setString(Context context, String prefName, String key, String value) {
        // A null value removes the key, as SharedPreferences does, so contains then returns false.
        getPreferences(context, prefName).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String prefName, String key, String defValue) {
        return getPreferences(context, prefName).getString(key, defValue);
    }

    public static void setBoolean(Context context, String prefName, String key, boolean value) {
        getPreferences(context, prefName).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String prefName, String key, boolean defValue) {
        // A key holding a value of another type, such as a string, makes this throw
        // ClassCastException instead of returning the default.
        return getPreferences(context, prefName).getBoolean(key, defValue);
    }

    public static boolean contains(Context context, String prefName, String key) {
        return getPreferences(context, prefName).contains(key);
    }

    public static void remove(Context context, String prefName, String key) {
        getPreferences(context, prefName).edit().remove(key).commit();
    }
}
