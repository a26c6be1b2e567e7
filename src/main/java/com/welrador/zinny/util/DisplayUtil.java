/*
 * Tells whether the activity's current configuration is portrait; landscape or an undefined
 * orientation gives false.
 */
package com.welrador.zinny.util;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * Reads the screen state.
 */
public class DisplayUtil {

    private DisplayUtil() {
        // No instance.
    }

    public static boolean isScreenPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
