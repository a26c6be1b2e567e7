/*
 * Checks that entitlement checkout results sent to the receiver reach the callback on the thread
 * of the given handler's looper, with success and failure mapped to different callback methods.
 * Each call is recorded together with the name of the thread it ran on, so the assertions also
 * check where it ran.
 */
package com.lorletix.platform.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.lorletix.platform.callback.OVRStringCallback;
import com.lorletix.platform.util.OVRError;
import com.lorletix.svclib.receiver.OVREntitlementReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OVREntitlementCallbackTest {

    @Test
    public void checkoutResultsReachTheCallbackOnTheHandlerThread() {
        // The thread's name, `results`, is the prefix every recorded call must carry, which shows
        // the callback ran on this looper and not on the test thread.
        HandlerThread thread = new HandlerThread("results");
        thread.start();
        List<String> calls = new ArrayList<>();
        OVRStringCallback callback = new OVRStringCallback() {
            @Override
            public void onSuccess(String response) {
                calls.add(Thread.currentThread().getName() + ":ok:" + response);
            }

            @Override
            public void onClientError(int errorCode, String message) {
                calls.add(Thread.currentThread().getName() + ":error:" + errorCode);
            }
        };
        Handler handler = new Handler(thread.getLooper());
        OVREntitlementReceiver receiver = new OVREntitlementReceiver(handler,
                new OVREntitlementCallback(callback, handler));

        Bundle data = new Bundle();
        data.putString("response", "{\"sku\":\"gem_100\"}");
        // `RESULT_OK` with a `response` string should reach `onSuccess` with that string
        // unchanged. `RESULT_CANCELED` should reach `onClientError` with the unknown-error code,
        // even though the bundle carries the same response.
        receiver.send(Activity.RESULT_OK, data);
        receiver.send(Activity.RESULT_CANCELED, data);
        // Runs everything posted to the handler thread's looper, so both calls have been made
        // before the count is checked.
        shadowOf(thread.getLooper()).idle();

        assertEquals(2, calls.size());
        assertEquals("results:ok:{\"sku\":\"gem_100\"}", calls.get(0));
        assertEquals("results:error:" + OVRError.UNKNOWN_ERROR.mCode, calls.get(1));
        thread.quit();
    }
}
