package com.welrador.zinny.log;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.util.json.JSONValue;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes one log line per client API call: its name, result and duration, as JSON.
 */
public class APILogManager {

    private static final String TAG = "APILog";

    private APILogManager() {
        // No instance.
    }

    public static void writeClientApiCall(String name, NZResult<?> result, long durationMs) {
        Map<String, Object> line = new LinkedHashMap<String, Object>();
        line.put("name", name);
        line.put("code", (result != null) ? result.getCode() : null);
        line.put("desc", (result != null) ? result.getDescription() : null);
        line.put("durationMs", durationMs);
        NZLog.i(TAG, JSONValue.toJSONString(line));
    }
}
