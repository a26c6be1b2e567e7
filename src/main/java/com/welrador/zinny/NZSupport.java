/*
 * Only an initialize hook, which writes the given activity to the debug log.
 */
package com.welrador.zinny;

import android.app.Activity;

public class NZSupport {
    private static final String TAG = "NZSupport";

    private NZSupport() { }

    public static void initialize(Activity activity) {
        NZLog.d(TAG, "initialize: " + activity);
    }
}
