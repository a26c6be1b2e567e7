/*
 * Wraps android.util.Log with two static methods per level, one without and one with a throwable.
 * Each message goes through String.valueOf, so a null message is logged as the text "null" rather
 * than passed on as null.
 */
package com.welrador.zinny;

import android.util.Log;

/**
 * SDK log, written onto android.util.Log.
 */
public class NZLog {

    /**
     * Private, so the class is used only through its static methods.
     */
    private NZLog() {
        // No instance.
    }

    /**
     * Tag and throwable reach Log unchanged; only the message is converted.
     */
    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg, Throwable tr) {
        Log.v(tag, String.valueOf(msg), tr);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg, Throwable tr) {
        Log.i(tag, String.valueOf(msg), tr);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
