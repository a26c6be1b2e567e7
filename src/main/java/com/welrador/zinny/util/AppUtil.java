package com.welrador.zinny.util;

import android.app.Activity;
import android.os.Process;

import com.welrador.zinny.NZLog;

/**
 * Ends the app.
 */
public class AppUtil {

    private static final String TAG = "AppUtil";

    private AppUtil() {
        // No instance.
    }

    /**
     * Finishes the activity's task on the UI thread, then ends the app's process.
     */
    public static void terminateApp(final Activity activity) {
        NZLog.i(TAG, "terminateApp: " + activity);
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finishAndRemoveTask();
                Process.killProcess(Process.myPid());
            }
        });
    }
}
