package com.welrador.zinny.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread: at once when already on it, else posted to the main looper.
 */
public class UiThreadManager {

    private UiThreadManager() {
        // No instance.
    }

    public static void runOnUiThread(Runnable runnable) {
        Looper mainLooper = Looper.getMainLooper();
        if (Looper.myLooper() == mainLooper) {
            runnable.run();
        } else {
            new Handler(mainLooper).post(runnable);
        }
    }
}
