/*
 * Only an initialize hook, which logs the given activity at debug level.
 */
package com.welrador.zinny;

import android.app.Activity;

public class NZPlayer {
    private static final String TAG = "NZPlayer";

    private NZPlayer() { }

    public static void initialize(Activity activity) {
        NZLog.d(TAG, "initialize: " + activity);
    }
}
