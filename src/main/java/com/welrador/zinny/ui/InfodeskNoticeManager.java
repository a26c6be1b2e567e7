package com.welrador.zinny.ui;

import android.app.Activity;

import com.welrador.zinny.NZConfiguration;
import com.welrador.zinny.NZInfodesk;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.infodesk.InfodeskData;
import com.welrador.zinny.sdk.R;
import com.welrador.zinny.util.ResourceUtil;

/**
 * Shows the infodesk notices one after the other, each waiting for the user.
 */
public class InfodeskNoticeManager {
    private static final String TAG = "InfodeskNoticeManager";

    private InfodeskNoticeManager() { }

    public static void initialize(NZConfiguration configuration) {
        NZLog.d(TAG, "initialize: " + configuration);
    }

    /**
     * Success once every notice is confirmed. A notice with finish set offers only quitting and
     * returns 9900. Must not run on the UI thread.
     */
    public static NZResult<Void> showNotices(Activity activity, NZInfodesk infodesk) {
        try {
            for (InfodeskData notice : infodesk.getNotices()) {
                NZLog.d(TAG, "notice: " + notice);
                boolean finish = notice.getBoolean("finish");
                int buttonId = finish ? R.string.zinny_sdk_common_button_quit : R.string.zinny_sdk_common_button_ok;
                NZResult<Void> result = ConfirmDialog.show(activity, notice.getString("title"), notice.getString("message"),
                        ResourceUtil.getString(activity, buttonId),
                        finish ? NZResult.<Void>getResult(9900) : NZResult.<Void>getSuccessResult(), null, null, null);
                if (!result.isSuccess()) {
                    return result;
                }
            }
            return NZResult.getSuccessResult();
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }
}
