package com.welrador.zinny.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Reads the app's resources, by id or by name.
 */
public class ResourceUtil {

    private ResourceUtil() {
        // No instance.
    }

    /**
     * The string with the given id, formatted with args when any are given.
     */
    public static String getString(Context context, int id, Object... args) {
        if (args == null || args.length == 0) {
            return context.getString(id);
        }
        return context.getString(id, args);
    }

    /**
     * The string resource with the given name, or "" when there is none.
     */
    public static String getString(Context context, String name) {
        int id = getIdentifier(context, name, "string");
        if (id == 0) {
            return "";
        }
        return context.getString(id);
    }

    /**
     * The string-array resource with the given name, or null when there is none.
     */
    public static String[] getStringArray(Context context, String name) {
        int id = getIdentifier(context, name, "array");
        if (id == 0) {
            return null;
        }
        return context.getResources().getStringArray(id);
    }

    /**
     * Inflates the layout with the given id.
     */
    public static View getLayout(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    private static int getIdentifier(Context context, String name, String type) {
        if (name == null || name.length() == 0) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
