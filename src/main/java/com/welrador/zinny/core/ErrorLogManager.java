package com.welrador.zinny.core;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.util.json.JSONValue;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes one error log line, as JSON.
 */
public class ErrorLogManager {

    private static final String TAG = "ErrorLog";

    private ErrorLogManager() {
        // No instance.
    }

    /**
     * @param name     the error's name, e.g. "InitError"
     * @param category an optional category, left out when null
     * @param message  an optional message, left out when null
     * @param body     the error's fields
     */
    public static void writeErrorLog(String name, String category, String message, Map<String, ?> body) {
        Map<String, Object> line = new LinkedHashMap<String, Object>();
        line.put("name", name);
        if (category != null) {
            line.put("category", category);
        }
        if (message != null) {
            line.put("message", message);
        }
        line.put("body", body);
        NZLog.e(TAG, JSONValue.toJSONString(line));
    }
}
