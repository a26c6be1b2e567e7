/*
 * Its initialize step only logs the given activity; the class keeps no state and has no instances.
 */
package com.welrador.zinny.util;

import android.app.Activity;

import com.welrador.zinny.NZLog;

public class ImageDownloader {
    private static final String TAG = "ImageDownloader";

    private ImageDownloader() { }

    public static void initialize(Activity activity) {
        NZLog.d(TAG, "initialize: " + activity);
    }
}
