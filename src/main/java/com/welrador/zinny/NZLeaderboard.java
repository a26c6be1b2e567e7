/*
 * Holds only an initialize hook that logs the activity it receives at debug.
 */
package com.welrador.zinny;

import android.app.Activity;

public class NZLeaderboard {
    private static final String TAG = "NZLeaderboard";

    private NZLeaderboard() { }

    public static void initialize(Activity activity) {
        NZLog.d(TAG, "initialize: " + activity);
    }
}
