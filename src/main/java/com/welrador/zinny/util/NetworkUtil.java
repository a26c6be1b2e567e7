/*
 * Reports whether the device currently has a connected active network, read through
 * ConnectivityManager.
 */
package com.welrador.zinny.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state.
 */
public class NetworkUtil {

    private NetworkUtil() {
        // No instance.
    }

    /**
     * True when the device has a connected active network.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as offline rather than as an error.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, read as offline; a network that exists but is still
        // connecting is also false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
