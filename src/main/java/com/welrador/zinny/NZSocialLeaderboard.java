/*
 * Holds only an initialize hook that logs the given activity at debug level, keeping no state.
 */
package com.welrador.zinny;

import android.app.Activity;

public class NZSocialLeaderboard {
    private static final String TAG = "NZSocialLeaderboard";

    private NZSocialLeaderboard() { }

    public static void initialize(Activity activity) {
        NZLog.d(TAG, "initialize: " + activity);
    }
}
