/*
 * Only an initialize hook, which writes the given activity to the debug log.
 */
package com.welrador.zinny;

import android.app.Activity;

public class NZPromotion {
    private static final String TAG = "NZPromotion";

    private NZPromotion() { }

    public static void initialize(Activity activity) {
        NZLog.d(TAG, "initialize: " + activity);
    }
}
