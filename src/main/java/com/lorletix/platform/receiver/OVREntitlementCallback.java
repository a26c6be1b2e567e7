/*
 * Receives checkout results as result codes with bundles and hands each outcome to a string
 * callback, posted on the given handler so the callback runs on that handler's thread. RESULT_OK
 * passes the bundle's "response" string to onSuccess; any other code reports UNKNOWN_ERROR with a
 * fixed message.
 */
package com.lorletix.platform.receiver;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.lorletix.platform.callback.OVRStringCallback;
import com.lorletix.platform.util.OVRError;
import com.lorletix.svclib.receiver.OVREntitlementReceiver;

/**
 * Forwards in-app-purchase checkout results to a string callback.
 */
public class OVREntitlementCallback implements OVREntitlementReceiver.Listener {

    private static final String TAG = OVREntitlementCallback.class.getSimpleName();

    private static final String IAP_RESPONSE_KEY = "response";

    private final Handler mResultsHandler;
    private final OVRStringCallback mCallback;

    public OVREntitlementCallback(OVRStringCallback callback, Handler resultsHandler) {
        mResultsHandler = resultsHandler;
        mCallback = callback;
    }

    @Override
    public void onReceiveResult(int resultCode, final Bundle resultData) {
        // Read before the result code is checked, so it is also logged for failed checkouts.
        final String response = resultData.getString(IAP_RESPONSE_KEY);

        Log.d(TAG, "Received IAP checkout result code " + resultCode + " with response data " + response);
        if (resultCode == Activity.RESULT_OK) {
            mResultsHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onSuccess(response);
                }
            });
        } else {
            mResultsHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The response string and the actual result code are not passed on; the client
                    // sees only UNKNOWN_ERROR.
                    mCallback.onClientError(OVRError.UNKNOWN_ERROR.mCode, "IAP not purchased");
                }
            });
        }
    }
}
