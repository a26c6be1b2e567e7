package com.welrador.zinny.util;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * The device's locale.
 */
public class LocaleUtil {

    private LocaleUtil() {
        // No instance.
    }

    /**
     * The country code of the context's current locale, e.g. "KR".
     */
    public static String getCountry(Context context) {
        Locale locale;
        android.content.res.Configuration configuration = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= 24) {
            locale = configuration.getLocales().get(0);
        } else {
            locale = configuration.locale;
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale.getCountry();
    }
}
