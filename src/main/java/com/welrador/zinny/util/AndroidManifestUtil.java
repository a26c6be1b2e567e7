/*
 * Looks up the app's own package through PackageManager to tell whether the manifest declares
 * given meta-data entries and activities, and reads the app's label. Each check returns an
 * NZResult that is either success or code 3000 with a message naming what is absent. In both
 * checks, lookup failures are logged rather than thrown.
 */
package com.welrador.zinny.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks what the app's AndroidManifest.xml declares.
 */
public class AndroidManifestUtil {

    private static final String TAG = "AndroidManifestUtil";

    private AndroidManifestUtil() {
        // No instance.
    }

    /**
     * Success when the application declares a meta-data with the given name and a value; else 3000.
     */
    public static NZResult<Void> checkMetaData(Context context, String name) {
        try {
            // GET_META_DATA is needed here; without it the returned ApplicationInfo carries a null
            // metaData Bundle.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            // An app that declares no meta-data at all has a null Bundle, which counts the same as
            // a missing name.
            Object value = (metaData != null) ? metaData.get(name) : null;
            // The value is judged through toString, so a declared empty string fails, while a
            // number or boolean such as 0 or false counts as declared.
            if (value == null || value.toString().length() == 0) {
                return NZResult.getResult(3000, "meta-data is not declared in AndroidManifest.xml: " + name);
            }
            return NZResult.getSuccessResult();
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            // Any failure, such as the package not being found, gives the same 3000 as a missing
            // entry.
            return NZResult.getResult(3000, "meta-data is not declared in AndroidManifest.xml: " + name);
        }
    }

    /**
     * Success when the app declares the activity; else 3000.
     */
    public static NZResult<Void> checkActivity(Context context, String className) {
        List<String> classNames = new ArrayList<String>();
        classNames.add(className);
        return checkActivities(context, classNames);
    }

    /**
     * Success when the app declares every activity; else 3000 naming the missing ones.
     */
    public static NZResult<Void> checkActivities(Context context, List<String> classNames) {
        // Starts from a copy of every requested name and strikes each fully qualified activity
        // name the package declares, so whatever is left is missing; the caller's list is not
        // changed.
        List<String> missing = new ArrayList<String>(classNames);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            // activities is null when the app declares none, which leaves every requested name
            // missing.
            if (packageInfo.activities != null) {
                for (ActivityInfo activityInfo : packageInfo.activities) {
                    missing.remove(activityInfo.name);
                }
            }
        } catch (Exception e) {
            // A failed lookup is only logged; the names stay in missing, so a non-empty list then
            // yields 3000.
            NZLog.e(TAG, e.toString(), e);
        }
        // An empty input list has nothing to strike and so succeeds.
        if (!missing.isEmpty()) {
            return NZResult.getResult(3000, "activity is not declared in AndroidManifest.xml: " + missing);
        }
        return NZResult.getSuccessResult();
    }

    /**
     * The application's label.
     */
    public static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // loadLabel resolves the label in the current locale, falling back to the package name
        // when none is set.
        return context.getApplicationInfo().loadLabel(packageManager).toString();
    }
}
