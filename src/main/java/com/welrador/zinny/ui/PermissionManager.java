package com.welrador.zinny.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.welrador.zinny.NZAuthActivity;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.sdk.R;
import com.welrador.zinny.util.MutexLock;
import com.welrador.zinny.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checks and requests the runtime permissions that the app's manifest declares. Requests are made
 * from NZAuthActivity, which hands onRequestPermissionsResult back to this class. The request
 * methods block until the user answers, so they must not run on the UI thread.
 */
public class PermissionManager {

    private static final String TAG = "PermissionManager";
    private static final int REQUEST_CODE_PERMISSIONS = 3100;
    // One request at a time: the system shows only one permission request.
    private static final Object requestSync = new Object();
    private static volatile MutexLock<Void> requestLock;

    public static boolean requestPermission(Activity activity, String permission) {
        return requestPermissions(activity, Arrays.asList(permission));
    }

    /**
     * Asks for the permissions not granted yet and returns true when all of them are granted.
     */
    public static boolean requestPermissions(Activity activity, List<String> permissions) {
        boolean isAllGranted = checkPermissions(activity, permissions);
        if (isAllGranted || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return isAllGranted;
        }

        final List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(activity, permission)) {
                denied.add(permission);
            }
        }
        NZLog.d(TAG, "requestPermissions: " + denied);

        synchronized (requestSync) {
            final MutexLock<Void> lock = MutexLock.createLock();
            requestLock = lock;
            NZAuthActivity.start(activity, new NZAuthActivity.NZActivityAction() {
                @Override
                public void onActivityAction(Activity authActivity) {
                    authActivity.requestPermissions(denied.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
                }
            }, lock);
            // Released by onRequestPermissionsResult, or by NZAuthActivity when it is destroyed
            // first. The grant state is read afterwards either way.
            lock.lock();
            NZAuthActivity.finishActivity(lock);
            requestLock = null;
        }

        return checkPermissions(activity, permissions);
    }

    /**
     * Called by NZAuthActivity with the system's answer to a permission request.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        NZLog.d(TAG, "onRequestPermissionsResult: " + requestCode + " : " + Arrays.toString(permissions) + " : " + Arrays.toString(grantResults));
        MutexLock<Void> lock = requestLock;
        if (requestCode == REQUEST_CODE_PERMISSIONS && lock != null) {
            lock.unlock();
        }
    }

    /**
     * Returns true when every permission is granted. A permission the manifest does not declare
     * throws IllegalArgumentException.
     */
    public static boolean checkPermissions(Activity activity, List<String> permissions) {
        List<String> declared = getDeclaredPermissions(activity);
        boolean isAllGranted = true;
        for (String permission : permissions) {
            if (!declared.contains(permission)) {
                throw new IllegalArgumentException("permission is not declared in the manifest: " + permission);
            }
            isAllGranted &= isGranted(activity, permission);
        }
        return isAllGranted;
    }

    /**
     * Shows a dialog describing the permissions with the icon, then asks for them. Returns true
     * when the essential permissions are granted.
     */
    public static boolean showUsePermissionsNotification(final Activity activity, List<String> permissions, List<String> optionalPermissions, int iconResId) {
        List<String> essentials = permissions != null ? permissions : new ArrayList<String>();
        List<String> all = new ArrayList<>(essentials);
        if (optionalPermissions != null) {
            all.addAll(optionalPermissions);
        }
        if (checkPermissions(activity, all)) {
            return true;
        }

        StringBuilder message = new StringBuilder(ResourceUtil.getString(activity, R.string.zinny_sdk_permission_description));
        appendPermissions(activity, message, R.string.zinny_sdk_permission_essential, essentials);
        appendPermissions(activity, message, R.string.zinny_sdk_permission_optional, optionalPermissions);

        final MutexLock<Void> dialogLock = MutexLock.createLock();
        final AlertDialog.Builder builder = DialogManager.createAlertDialogBuilder(activity);
        builder.setIcon(iconResId);
        builder.setMessage(message.toString());
        builder.setCancelable(false);
        builder.setPositiveButton(ResourceUtil.getString(activity, R.string.zinny_sdk_common_button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialogLock.unlock();
            }
        });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.create().show();
            }
        });
        dialogLock.lock();

        requestPermissions(activity, all);
        return checkPermissions(activity, essentials);
    }

    /**
     * Asks for the runtime permissions that the SDK's own jobs need and the manifest declares:
     * POST_NOTIFICATIONS for local notifications from API 33.
     */
    public static void requestPlatformPermission(Activity activity) {
        try {
            List<String> platformPermissions = new ArrayList<>();
            if (Build.VERSION.SDK_INT >= 33 && getDeclaredPermissions(activity).contains(Manifest.permission.POST_NOTIFICATIONS)) {
                platformPermissions.add(Manifest.permission.POST_NOTIFICATIONS);
            }
            boolean isGranted = requestPermissions(activity, platformPermissions);
            NZLog.d(TAG, "requestPlatformPermission: " + platformPermissions + " : " + isGranted);
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
    }

    private static void appendPermissions(Activity activity, StringBuilder message, int titleResId, List<String> permissions) {
        if (permissions == null || permissions.isEmpty()) {
            return;
        }
        message.append("\n\n").append(ResourceUtil.getString(activity, titleResId));
        PackageManager pm = activity.getPackageManager();
        for (String permission : permissions) {
            CharSequence label = permission;
            try {
                label = pm.getPermissionInfo(permission, 0).loadLabel(pm);
            } catch (PackageManager.NameNotFoundException e) {
                NZLog.d(TAG, "no label: " + permission);
            }
            message.append("\n- ").append(label);
        }
    }

    private static boolean isGranted(Activity activity, String permission) {
        return activity.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    private static List<String> getDeclaredPermissions(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions != null ? Arrays.asList(info.requestedPermissions) : new ArrayList<String>();
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
