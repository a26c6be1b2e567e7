/*
 * Holds only an initialize hook that logs the given activity at debug level.
 */
package com.welrador.zinny;

import android.app.Activity;

public class NZPromotionUI {
    private static final String TAG = "NZPromotionUI";

    private NZPromotionUI() { }

    public static void initialize(Activity activity) {
        NZLog.d(TAG, "initialize: " + activity);
    }
}
