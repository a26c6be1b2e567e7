/*
 * Turns a platform uri into a blocking HTTP POST to the configured server and maps the reply to an
 * NZResult. The configuration, activity and access token all come from CoreManager, so without a
 * configuration the call answers 4000. The body goes out as UTF-8 JSON, and the code, desc and
 * content of the JSON answer are copied into the result.
 */
package com.welrador.zinny.core;

import android.app.Activity;
import android.text.TextUtils;

import com.welrador.zinny.NZConfiguration;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.util.NetworkUtil;
import com.welrador.zinny.util.json.JSONValue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends a platform request: a uri "scheme://path" is a POST of the body as JSON to
 * {server_url}/{scheme}/{path}, and the answer {"code", "desc", "content"} becomes the result.
 */
public final class HttpService {
    private static final String TAG = "HttpService";
    private static final int TIMEOUT_MS = 15000;

    private HttpService() { }

    /**
     * Blocks until the server answers, so it must not run on the UI thread. Returns 1001 without
     * a connection, 2002 when the HTTP exchange fails, else the server's code, desc and content.
     */
    @SuppressWarnings("unchecked")
    public static NZResult<Map<String, Object>> request(String uri, Map<String, ?> body) {
        NZLog.d(TAG, "request: " + uri + " : " + body);

        CoreManager coreManager = CoreManager.getInstance();
        NZConfiguration configuration = coreManager.getConfiguration();
        int index = (uri == null) ? -1 : uri.indexOf("://");
        if (configuration == null || index <= 0) {
            return NZResult.getResult(4000, "bad request: " + uri);
        }

        Activity activity = coreManager.getActivity();
        // Without an activity the connectivity check is skipped and the request is attempted
        // anyway.
        if (activity != null && !NetworkUtil.isNetworkConnected(activity)) {
            return NZResult.getResult(1001, "network is not connected");
        }

        String url = configuration.getServerUrl() + "/" + uri.substring(0, index) + "/" + uri.substring(index + 3);
        HttpURLConnection connection = null;
        NZResult<Map<String, Object>> result;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("appId", configuration.getAppId());
            connection.setRequestProperty("appSecret", configuration.getAppSecret());
            // The zat header is sent only while CoreManager holds a login, so requests made before
            // login go without it.
            String accessToken = coreManager.getAccessToken();
            if (!TextUtils.isEmpty(accessToken)) {
                connection.setRequestProperty("zat", accessToken);
            }

            // A null body is sent as an empty JSON object.
            Map<String, ?> data = (body == null) ? new LinkedHashMap<String, Object>() : body;
            OutputStream out = connection.getOutputStream();
            out.write(JSONValue.toJSONString(data).getBytes("UTF-8"));
            out.close();

            int status = connection.getResponseCode();
            // Any status other than 200 becomes 2002 with the status, and the body is not read.
            if (status != HttpURLConnection.HTTP_OK) {
                result = NZResult.getResult(2002, "http status: " + status);
            } else {
                Map<String, Object> answer = (Map<String, Object>) JSONValue.parse(read(connection.getInputStream()));
                // An answer that is not a JSON object or has no numeric code throws here and ends
                // up as 2002 in the generic catch.
                int code = ((Number) answer.get("code")).intValue();
                result = NZResult.getResult(code, (String) answer.get("desc"), (Map<String, Object>) answer.get("content"));
            }
        } catch (ConnectException | UnknownHostException e) {
            NZLog.w(TAG, e.toString());
            result = NZResult.getResult(1001, e.toString());
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(2002, e.toString());
        } finally {
            // The connection is released on every path, including a failed write or read.
            if (connection != null) {
                connection.disconnect();
            }
        }

        NZLog.d(TAG, "response: " + uri + " : " + result);
        return result;
    }

    /**
     * Reads the whole stream into memory and decodes it as UTF-8; the stream is closed only when
     * reading succeeds.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int count;
        while ((count = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, count);
        }
        in.close();
        return buffer.toString("UTF-8");
    }
}
