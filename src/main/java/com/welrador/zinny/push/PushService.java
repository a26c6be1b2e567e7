package com.welrador.zinny.push;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.core.HttpService;

import java.util.Map;

/**
 * Platform push requests.
 */
public class PushService {
    private static final String TAG = "PushService";

    /**
     * Sends a push (contentTitle, contentText) to the players of pushInfo's playerIds.
     */
    public static NZResult<Void> sendByPlayerIds(Map<String, Object> pushInfo) {
        NZLog.d(TAG, "sendByPlayerIds: " + pushInfo);

        NZResult<Map<String, Object>> result = HttpService.request("push://v2/push/sendByPlayerIds", pushInfo);
        return NZResult.getResult(result);
    }
}
