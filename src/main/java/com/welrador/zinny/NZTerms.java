package com.welrador.zinny;

import android.app.Activity;
import android.text.TextUtils;

import com.welrador.zinny.ui.AgreementManager;

import java.util.Map;

/**
 * Tells whether the infodesk's terms are newer than the ones agreed to.
 */
public class NZTerms {
    private static final String TAG = "NZTerms";

    private NZTerms() { }

    public static void initialize(Activity activity) {
        NZLog.d(TAG, "initialize: " + activity);
    }

    /** true when the infodesk names a terms version that the stored agreements do not carry. */
    public static boolean hasNewTerms() {
        String termsVersion = AgreementManager.getTermsVersion();
        if (TextUtils.isEmpty(termsVersion)) {
            return false;
        }

        Map<String, Object> agreements = AgreementManager.getAgreements();
        return agreements == null || !termsVersion.equals(String.valueOf(agreements.get("version")));
    }
}
