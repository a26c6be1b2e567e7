/*
 * Checks the running app version against the infodesk's appUpdate section and, when an update is
 * due, blocks on a dialog. initialize must store the configuration first, because checkUpdate
 * reads the app version from it. compareVersion splits both versions on dots and compares them
 * number by number, and number turns each part into an int.
 */
package com.welrador.zinny.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welrador.zinny.NZConfiguration;
import com.welrador.zinny.NZInfodesk;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.infodesk.InfodeskData;
import com.welrador.zinny.sdk.R;
import com.welrador.zinny.util.ResourceUtil;

/**
 * Compares the app version with the infodesk's minVersion and recommendedVersion and asks for
 * the update.
 */
public class AppUpdateManager {
    private static final String TAG = "AppUpdateManager";

    private static NZConfiguration configuration;

    private AppUpdateManager() { }

    public static void initialize(NZConfiguration configuration) {
        AppUpdateManager.configuration = configuration;
    }

    /**
     * Below minVersion: the only button opens marketUrl and gives 9900. Below
     * recommendedVersion: update (marketUrl, 9900) or later (success). Else success. Must not run
     * on the UI thread.
     */
    public static NZResult<Void> checkUpdate(final Activity activity, NZInfodesk infodesk) {
        try {
            InfodeskData appUpdate = infodesk.getAppUpdate();
            String appVersion = configuration.getAppVersion();
            final String marketUrl = appUpdate.getString("marketUrl");
            NZLog.d(TAG, "checkUpdate: " + appVersion + " : " + appUpdate);

            // A required update takes priority over a recommended one. For example, app 1.2 with
            // minVersion 1.3 is required whatever recommendedVersion says, while app 1.5 with
            // recommendedVersion 1.5 returns success.
            boolean required = compareVersion(appVersion, appUpdate.getString("minVersion")) < 0;
            if (!required && compareVersion(appVersion, appUpdate.getString("recommendedVersion")) >= 0) {
                return NZResult.getSuccessResult();
            }

            // Runs on the UI thread when update is pressed; an empty or absent marketUrl only
            // closes the dialog with 9900.
            Runnable openMarket = new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(marketUrl)) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
                    }
                }
            };
            // A required update passes a null negative name, so only the update button appears.
            return ConfirmDialog.show(activity, null,
                    ResourceUtil.getString(activity, required ? R.string.zinny_sdk_app_update_required : R.string.zinny_sdk_app_update_recommended),
                    ResourceUtil.getString(activity, R.string.zinny_sdk_app_update_button_update), NZResult.<Void>getResult(9900), openMarket,
                    required ? null : ResourceUtil.getString(activity, R.string.zinny_sdk_app_update_button_later), NZResult.<Void>getSuccessResult());
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            // Any failure, such as a null configuration before initialize, becomes 4001 with the
            // exception text.
            return NZResult.getResult(4001, e.toString());
        }
    }

    /** Compares dotted versions number by number; an empty target version is never above. */
    private static int compareVersion(String version, String target) {
        // An absent target means the check does not apply, so it compares as equal.
        if (TextUtils.isEmpty(target)) {
            return 0;
        }
        String[] parts = (version == null ? "" : version).split("\\.");
        String[] targetParts = target.split("\\.");
        // Missing parts count as 0, so 1.2 equals 1.2.0. For example, 1.10 against 1.9 compares 10
        // with 9 and is above.
        for (int i = 0; i < Math.max(parts.length, targetParts.length); i++) {
            int diff = Integer.compare(number(parts, i), number(targetParts, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int index) {
        // Non-digits are stripped from each part, so 2b reads as 2 and a part with no digits reads
        // as 0.
        String digits = (index < parts.length) ? parts[index].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
