package com.welrador.zinny.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welrador.zinny.NZConfiguration;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.core.HttpService;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends the promotion code that the app was launched with (a promotionCode query parameter on
 * the launch intent's data) for the logged-in player.
 */
public class UrlPromotionManager {
    private static final String TAG = "UrlPromotionManager";

    private UrlPromotionManager() { }

    public static void initialize(Activity activity, NZConfiguration configuration) {
        NZLog.d(TAG, "initialize: " + activity);
    }

    /** Sends the code once: the intent's data is cleared afterwards. */
    public static void checkUrlPromotion(Activity activity) {
        Intent intent = activity.getIntent();
        Uri data = (intent == null) ? null : intent.getData();
        String promotionCode = (data == null || !data.isHierarchical()) ? null : data.getQueryParameter("promotionCode");
        if (TextUtils.isEmpty(promotionCode)) {
            return;
        }

        intent.setData(null);

        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("playerId", CoreManager.getInstance().getPlayerId());
        body.put("promotionCode", promotionCode);
        NZResult<Map<String, Object>> result = HttpService.request("promotion://v2/promotion/url", body);
        NZLog.d(TAG, "checkUrlPromotion: " + promotionCode + " : " + result);
    }
}
