package com.lorletix.svclib.receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Receives the result of an entitlement (checkout) request and hands it to its listener.
 */
public class OVREntitlementReceiver extends ResultReceiver {

    public interface Listener {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    private final Listener mListener;

    public OVREntitlementReceiver(Handler handler, Listener listener) {
        super(handler);
        mListener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mListener != null) {
            mListener.onReceiveResult(resultCode, resultData);
        }
    }
}
