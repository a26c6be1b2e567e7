/*
 * Reads five zinny_sdk_* string resources and checks that the app id and server url are present
 * and that the server type is known. It then adds the app's version name from the package manager
 * and returns everything as one NZConfiguration, or a 3000 result that says which check failed.
 */
package com.welrador.zinny.core;

import android.content.Context;
import android.text.TextUtils;

import com.welrador.zinny.NZConfiguration;
import com.welrador.zinny.NZConfiguration.NZServerType;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.util.ResourceUtil;

/**
 * Loads the SDK configuration from the zinny_sdk_* string resources.
 */
public final class Configuration {
    private static final String TAG = "Configuration";

    private Configuration() { }

    /**
     * Returns 3000 when the app id or the server url is empty or the server type is unknown.
     */
    public static NZResult<NZConfiguration> loadConfiguration(Context context) {
        String appId = ResourceUtil.getString(context, "zinny_sdk_app_id");
        String appSecret = ResourceUtil.getString(context, "zinny_sdk_app_secret");
        String serverTypeValue = ResourceUtil.getString(context, "zinny_sdk_server_type");
        String market = ResourceUtil.getString(context, "zinny_sdk_market");
        String serverUrl = ResourceUtil.getString(context, "zinny_sdk_server_url");

        // Only the app id and server url are required here; an empty secret or market still
        // passes.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(serverUrl)) {
            return NZResult.getResult(3000, "zinny_sdk_app_id and zinny_sdk_server_url must be set");
        }

        // An empty server type falls back to LIVE; only a non-empty value that fromValue maps to
        // null reaches the 3000 below.
        NZServerType serverType = TextUtils.isEmpty(serverTypeValue) ? NZServerType.LIVE : NZServerType.fromValue(serverTypeValue);
        if (serverType == null) {
            return NZResult.getResult(3000, "unknown zinny_sdk_server_type: " + serverTypeValue);
        }

        // Any failure reading the package info, or a null versionName, leaves the version as an
        // empty string instead of failing the load.
        String appVersion = "";
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (versionName != null) {
                appVersion = versionName;
            }
        } catch (Exception e) {
            NZLog.w(TAG, e.toString());
        }

        NZConfiguration configuration = new NZConfiguration(appId, appSecret, serverType, market, serverUrl, appVersion);
        NZLog.d(TAG, "loadConfiguration: " + configuration);
        return NZResult.getSuccessResult(configuration);
    }
}
