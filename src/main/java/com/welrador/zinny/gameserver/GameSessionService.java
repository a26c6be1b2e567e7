/*
 * Offers a static initialize step that takes the activity and configuration and only writes a
 * debug log line naming the activity.
 */
package com.welrador.zinny.gameserver;

import android.app.Activity;

import com.welrador.zinny.NZConfiguration;
import com.welrador.zinny.NZLog;

public class GameSessionService {
    private static final String TAG = "GameSessionService";

    private GameSessionService() { }

    public static void initialize(Activity activity, NZConfiguration configuration) {
        NZLog.d(TAG, "initialize: " + activity);
    }
}
