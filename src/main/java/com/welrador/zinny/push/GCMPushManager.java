/*
 * Confirms that the app's manifest requests the push receive permission: it looks up the app's own
 * package with its requested permissions and answers success on a match, otherwise a 3000 result
 * naming the permission.
 */
package com.welrador.zinny.push;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;

import java.util.Arrays;

/**
 * Checks that the manifest declares what push needs.
 */
public class GCMPushManager {
    private static final String TAG = "GCMPushManager";
    private static final String PERMISSION_RECEIVE = "com.google.android.c2dm.permission.RECEIVE";

    private GCMPushManager() { }

    /** 3000 naming the permission when the manifest does not declare it. */
    public static NZResult<Void> checkManifest(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions can be null when the manifest requests no permissions, so the
            // null check sends that case to the failure result instead of throwing.
            if (info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).contains(PERMISSION_RECEIVE)) {
                return NZResult.getSuccessResult();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is only logged and then falls through to the same 3000
            // result.
            NZLog.e(TAG, e.toString(), e);
        }
        return NZResult.getResult(3000, "missing uses-permission in AndroidManifest.xml: " + PERMISSION_RECEIVE);
    }
}
