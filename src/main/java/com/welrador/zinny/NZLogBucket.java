/*
 * Holds only an initialize hook that writes the given activity to the debug log.
 */
package com.welrador.zinny;

import android.app.Activity;

public class NZLogBucket {
    private static final String TAG = "NZLogBucket";

    private NZLogBucket() { }

    public static void initialize(Activity activity) {
        NZLog.d(TAG, "initialize: " + activity);
    }
}
