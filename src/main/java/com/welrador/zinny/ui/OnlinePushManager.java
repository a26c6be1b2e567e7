/*
 * Only logs the activity it is initialized with; it keeps no state and does nothing else.
 */
package com.welrador.zinny.ui;

import android.app.Activity;

import com.welrador.zinny.NZLog;

public class OnlinePushManager {
    private static final String TAG = "OnlinePushManager";

    private OnlinePushManager() { }

    public static void initialize(Activity activity) {
        NZLog.d(TAG, "initialize: " + activity);
    }
}
