/*
 * Has just an initialize hook, which logs the given activity at debug level.
 */
package com.welrador.zinny;

import android.app.Activity;

public class NZInvitation {
    private static final String TAG = "NZInvitation";

    private NZInvitation() { }

    public static void initialize(Activity activity) {
        NZLog.d(TAG, "initialize: " + activity);
    }
}
