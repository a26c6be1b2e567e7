/*
 * Holds only an initialize hook that logs the given activity at debug level.
 */
package com.welrador.zinny;

import android.app.Activity;

public class NZMessage {
    private static final String TAG = "NZMessage";

    private NZMessage() { }

    public static void initialize(Activity activity) {
        NZLog.d(TAG, "initialize: " + activity);
    }
}
