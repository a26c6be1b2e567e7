/*
 * Holds only an initialize hook that writes the given activity to the debug log.
 */
package com.welrador.zinny;

import android.app.Activity;

public class NZSession {
    private static final String TAG = "NZSession";

    private NZSession() { }

    public static void initialize(Activity activity) {
        NZLog.d(TAG, "initialize: " + activity);
    }
}
