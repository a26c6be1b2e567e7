/*
 * Only an initialize hook, logging the given activity at debug level; no state kept.
 */
package com.welrador.zinny;

import android.app.Activity;

public class NZLocalPlayer {
    private static final String TAG = "NZLocalPlayer";

    private NZLocalPlayer() { }

    public static void initialize(Activity activity) {
        NZLog.d(TAG, "initialize: " + activity);
    }
}
