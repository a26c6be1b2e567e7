/*
 * Holds just an initialize hook logging the activity it gets at debug level.
 */
package com.welrador.zinny;

import android.app.Activity;

public class NZPlayerGameData {
    private static final String TAG = "NZPlayerGameData";

    private NZPlayerGameData() { }

    public static void initialize(Activity activity) {
        NZLog.d(TAG, "initialize: " + activity);
    }
}
