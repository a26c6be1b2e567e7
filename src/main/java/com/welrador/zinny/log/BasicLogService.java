package com.welrador.zinny.log;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.util.json.JSONValue;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes one basic log line, as JSON.
 */
public class BasicLogService {

    private static final String TAG = "BasicLog";

    private BasicLogService() {
        // No instance.
    }

    /**
     * @param name     the log's name, e.g. "GoogleGameLogin"
     * @param category an optional category, left out when null
     * @param message  an optional message, left out when null
     * @param fields   the log's fields
     */
    public static void writeBasicLog(String name, String category, String message, Map<String, ?> fields) {
        Map<String, Object> line = new LinkedHashMap<String, Object>();
        line.put("name", name);
        if (category != null) {
            line.put("category", category);
        }
        if (message != null) {
            line.put("message", message);
        }
        line.put("fields", fields);
        NZLog.i(TAG, JSONValue.toJSONString(line));
    }
}
