/*
 * Holds only an initialize hook logging the given activity at debug level.
 */
package com.welrador.zinny;

import android.app.Activity;

public class NZPush {
    private static final String TAG = "NZPush";

    private NZPush() { }

    public static void initialize(Activity activity) {
        NZLog.d(TAG, "initialize: " + activity);
    }
}
