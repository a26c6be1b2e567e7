/*
 * Holds only an initialize hook that writes the given activity to the debug log.
 */
package com.welrador.zinny;

import android.app.Activity;

public class NZGameServer {
    private static final String TAG = "NZGameServer";

    private NZGameServer() { }

    public static void initialize(Activity activity) {
        NZLog.d(TAG, "initialize: " + activity);
    }
}
