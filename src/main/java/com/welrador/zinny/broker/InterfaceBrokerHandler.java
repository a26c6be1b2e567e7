package com.welrador.zinny.broker;

import android.app.Activity;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.util.json.JSONValue;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes the game engine's JSON requests to the brokers registered under their uri, e.g.
 * "Zinny://TeltaRixAPI.requestMe".
 */
public class InterfaceBrokerHandler {

    private static final String TAG = "InterfaceBrokerHandler";

    private static final Map<String, InterfaceBroker> brokerMap = new ConcurrentHashMap<String, InterfaceBroker>();

    /**
     * Handles the request sent to one uri.
     */
    public interface InterfaceBroker {
        NZResult<?> request(Activity activity, InterfaceRequest request);
    }

    /**
     * The parameters of one request, as parsed from JSON: numbers as Number, objects as Map,
     * arrays as List.
     */
    public static class InterfaceRequest {

        private final Map<?, ?> parameters;

        InterfaceRequest(Map<?, ?> parameters) {
            this.parameters = parameters;
        }

        public Object getParameter(String key) {
            return parameters.get(key);
        }
    }

    private InterfaceBrokerHandler() {
        // No instance.
    }

    /**
     * Registers the broker for a uri; a later registration for the same uri replaces it.
     */
    public static void registerInterfaceBroker(String uri, InterfaceBroker broker) {
        NZLog.d(TAG, "registerInterfaceBroker: " + uri);
        brokerMap.put(uri, broker);
    }

    /**
     * Runs the request {"uri": "...", "parameters": {...}} on the calling thread, with the activity
     * that the core holds, and answers {"code": .., "desc": .., "content": ..}. An unknown uri
     * answers 3001, a request that is not a JSON object 4000 and a broker that throws 4001.
     */
    public static String request(String json) {
        NZLog.d(TAG, "request: " + json);

        NZResult<?> result;
        try {
            Object parsed = JSONValue.parse(json);
            if (!(parsed instanceof Map)) {
                result = NZResult.getResult(4000, "request is not a JSON object: " + json);
            } else {
                Map<?, ?> requestMap = (Map<?, ?>) parsed;
                Object uri = requestMap.get("uri");
                InterfaceBroker broker = (uri instanceof String) ? brokerMap.get(uri) : null;
                if (broker == null) {
                    result = NZResult.getResult(3001, "not handled uri: " + uri);
                } else {
                    Object parameters = requestMap.get("parameters");
                    Map<?, ?> parameterMap = (parameters instanceof Map) ? (Map<?, ?>) parameters
                            : new LinkedHashMap<String, Object>();
                    Activity activity = CoreManager.getInstance().getActivity();
                    result = broker.request(activity, new InterfaceRequest(parameterMap));
                    if (result == null) {
                        result = NZResult.getResult(9999, "no result: " + uri);
                    }
                }
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
        }

        Map<String, Object> response = new LinkedHashMap<String, Object>();
        response.put("code", result.getCode());
        response.put("desc", result.getDescription());
        response.put("content", result.getContent());
        String responseJson = JSONValue.toJSONString(response);
        NZLog.d(TAG, "response: " + responseJson);
        return responseJson;
    }
}
