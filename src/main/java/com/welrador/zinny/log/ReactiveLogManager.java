package com.welrador.zinny.log;

import android.app.Activity;
import android.os.SystemClock;

import com.welrador.zinny.NZLog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Measures play time: from startPlay (start, resume) to stopPlay (pause), which writes it as a
 * basic log. A startPlay while playing keeps the earlier start.
 */
public class ReactiveLogManager {

    private static final String TAG = "ReactiveLogManager";

    private static final Object playLock = new Object();
    private static long playStartTime = -1;

    private ReactiveLogManager() {
        // No instance.
    }

    public static void startPlay(Activity activity) {
        synchronized (playLock) {
            if (playStartTime < 0) {
                playStartTime = SystemClock.elapsedRealtime();
                NZLog.d(TAG, "startPlay: " + activity);
            }
        }
    }

    public static void stopPlay() {
        long playTime;
        synchronized (playLock) {
            if (playStartTime < 0) {
                NZLog.d(TAG, "stopPlay: not playing");
                return;
            }
            playTime = SystemClock.elapsedRealtime() - playStartTime;
            playStartTime = -1;
        }
        Map<String, Object> fields = new LinkedHashMap<String, Object>();
        fields.put("playTimeMs", playTime);
        BasicLogService.writeBasicLog("Play", null, null, fields);
    }
}
