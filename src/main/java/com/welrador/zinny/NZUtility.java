/*
 * Holds only an initialize hook that logs the given activity at debug level.
 */
package com.welrador.zinny;

import android.app.Activity;

public class NZUtility {
    private static final String TAG = "NZUtility";

    private NZUtility() { }

    public static void initialize(Activity activity) {
        NZLog.d(TAG, "initialize: " + activity);
    }
}
