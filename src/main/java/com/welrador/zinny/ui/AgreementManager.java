/*
 * Stores the user's terms agreement as one JSON string in preferences and later sends it for the
 * logged-in player. initialize must run first, because it sets the static context that every
 * preference call uses. showAgreement blocks on a dialog and, on agree, stores {version:
 * termsVersion} read from the loaded infodesk. saveAgreementInfo parses that stored string and
 * posts it with the player id. showPushToast works apart from the rest, reading a push-consent
 * value from the caller's map.
 */
package com.welrador.zinny.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.welrador.zinny.NZConfiguration;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.NZTerms;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.core.HttpService;
import com.welrador.zinny.infodesk.InfodeskData;
import com.welrador.zinny.sdk.R;
import com.welrador.zinny.util.PreferenceUtil;
import com.welrador.zinny.util.ResourceUtil;
import com.welrador.zinny.util.json.JSONValue;

import java.text.DateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the terms the user agreed to (a JSON map led by "version") and sends them for the
 * logged-in player.
 */
public class AgreementManager {
    private static final String TAG = "AgreementManager";
    private static final String PREF_NAME = "ZinnyAgreement";
    private static final String KEY_AGREEMENTS = "agreements";
    private static final String KEY_PUSH = "N002";

    /**
     * Set by initialize from the activity's application context; setAgreements, getAgreements and
     * clearPreference all pass it to PreferenceUtil, so they need initialize to have run.
     */
    private static Context context;

    public static void initialize(Activity activity, NZConfiguration configuration) {
        NZLog.d(TAG, "initialize: " + configuration);
        context = activity.getApplicationContext();
    }

    /**
     * Asks to agree to the current terms unless they are agreed already: agree stores
     * {version: termsVersion} and succeeds, decline gives 9001. Must not run on the UI thread.
     */
    public NZResult<Void> showAgreement(Activity activity) {
        if (!NZTerms.hasNewTerms()) {
            return NZResult.getSuccessResult();
        }

        // Blocks this thread until a button is pressed: agree gives success and decline gives
        // 9001. The dialog cannot be cancelled any other way.
        NZResult<Void> result = ConfirmDialog.show(activity, null,
                ResourceUtil.getString(activity, R.string.zinny_sdk_agreement_message),
                ResourceUtil.getString(activity, R.string.zinny_sdk_agreement_button_agree), NZResult.<Void>getSuccessResult(), null,
                ResourceUtil.getString(activity, R.string.zinny_sdk_agreement_button_decline), NZResult.<Void>getResult(9001));
        if (result.isSuccess()) {
            Map<String, Object> agreements = new LinkedHashMap<String, Object>();
            // getTermsVersion is null while no infodesk is loaded, and then the stored map carries
            // a null version.
            agreements.put("version", getTermsVersion());
            setAgreements(JSONValue.toJSONString(agreements));
        }
        return result;
    }

    public static void setAgreements(String agreements) {
        NZLog.d(TAG, "setAgreements: " + agreements);
        PreferenceUtil.setString(context, PREF_NAME, KEY_AGREEMENTS, agreements);
    }

    /** The stored agreements, or null. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getAgreements() {
        String agreements = PreferenceUtil.getString(context, PREF_NAME, KEY_AGREEMENTS, null);
        // The stored string is cast to a map, so it must have been written as a JSON object, as
        // showAgreement writes it; setAgreements itself accepts any string.
        return (agreements == null) ? null : (Map<String, Object>) JSONValue.parse(agreements);
    }

    public static void clearPreference() {
        PreferenceUtil.remove(context, PREF_NAME, KEY_AGREEMENTS);
    }

    /** The infodesk's sdk.termsVersion, or null. */
    public static String getTermsVersion() {
        InfodeskData infodesk = CoreManager.getInstance().getInfodesk();
        return (infodesk == null) ? null : infodesk.getSdk().getString("termsVersion");
    }

    /** Sends the stored agreements of the logged-in player; success when none are stored. */
    public static NZResult<Void> saveAgreementInfo() {
        Map<String, Object> agreements = getAgreements();
        // Nothing stored means nothing to send, and that counts as success, so callers need not
        // check first.
        if (agreements == null) {
            return NZResult.getSuccessResult();
        }

        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("playerId", CoreManager.getInstance().getPlayerId());
        body.put("agreements", agreements);
        NZResult<Map<String, Object>> result = HttpService.request("agreement://v2/agreement/save", body);
        NZLog.d(TAG, "saveAgreementInfo: " + result);
        return NZResult.getResult(result);
    }

    /** Toasts the push-consent choice ("y": agreed) and today's date when the map holds it. */
    public static void showPushToast(final Activity activity, Map<String, String> agreements) {
        // Only the value under KEY_PUSH is read; any other key is ignored, and when it is absent
        // no toast is shown.
        String push = agreements.get(KEY_PUSH);
        if (push == null) {
            return;
        }

        // Any value other than y, in either case, counts as disagreed: "Y" agrees, while "n" or
        // "no" disagrees.
        int messageId = "y".equalsIgnoreCase(push) ? R.string.zinny_sdk_push_agree : R.string.zinny_sdk_push_disagree;
        // Today's date, formatted in the default locale's style, is passed as the format argument
        // of the chosen string.
        final String message = ResourceUtil.getString(activity, messageId, DateFormat.getDateInstance().format(new Date()));
        // Toasts are shown on the UI thread, so this method can be called from a worker thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
