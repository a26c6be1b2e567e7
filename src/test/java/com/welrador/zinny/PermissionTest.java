/*
 * Checks the SDK's runtime-permission calls. A request starts `NZAuthActivity`, and `answer`
 * stands in for the system: it builds that activity, grants only the named permissions and reports
 * the result back. The result code is 200 whether or not a permission is granted, with the content
 * saying whether the request succeeded. A permission name that is empty or not declared gives
 * 4000. A request popup shows its description dialog before any activity starts.
 */
package com.welrador.zinny;

import static com.welrador.zinny.TestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.welrador.zinny.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.util.ArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    /**
     * `C2DM` is declared and ungranted in these tests, so requesting it can be answered with a
     * denial.
     */
    static final String INET = "android.permission.INTERNET", NET = "android.permission.ACCESS_NETWORK_STATE",
            POST = "android.permission.POST_NOTIFICATIONS", C2DM = "com.google.android.c2dm.permission.RECEIVE";
    Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the NZAuthActivity the SDK started and answers its request as the system would. */
    String[] answer(String... grant) {
        Intent[] started = new Intent[1];
        // Waits for a started intent that names a component, so intents without one are passed
        // over.
        idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null && started[0].getComponent() != null);
        Activity auth = Robolectric.buildActivity(NZAuthActivity.class, started[0]).setup().get();
        PermissionsRequest req = shadowOf(auth).getLastRequestedPermission();
        // Grants the permissions on the shadow application as well, so later `checkPermissions`
        // calls agree with the answer given here.
        shadowOf(activity.getApplication()).grantPermissions(grant);
        int[] results = new int[req.requestedPermissions.length];
        // Marks each requested permission granted only if it is in `grant`. For example, requested
        // {INET, POST} with grant INET gives [GRANTED, DENIED].
        for (int i = 0; i < results.length; i++) {
            results[i] = asList(grant).contains(req.requestedPermissions[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        auth.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        // The SDK call completes only after the auth activity finishes, so this waits for that.
        idleUntil(auth::isFinishing);
        // drop Robolectric's own permission-controller intent
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        // The requested names are returned so tests can check which permissions the SDK actually
        // asked for.
        return req.requestedPermissions;
    }

    @Test
    public void requestPermission() throws Exception {
        Future<NZResult<Boolean>> f = async(() -> NZApplication.requestPermission(activity, INET));
        assertArrayEquals(new String[]{INET}, answer(INET));
        assertTrue(await(f).getContent());

        f = async(() -> NZApplication.requestPermission(activity, NET));
        // Answering with nothing denies NET. The call still returns 200, with `false` content.
        answer();
        NZResult<Boolean> denied = await(f);
        assertEquals(200, denied.getCode());
        assertFalse(denied.getContent());

        // granted already: no request
        assertTrue(run(() -> NZApplication.requestPermission(activity, INET)).getContent());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void requestPermissionErrors() throws Exception {
        AtomicReference<NZResult<Boolean>> got = new AtomicReference<>();
        // The empty name fails through the callback as well, so the test idles the looper until
        // the result arrives.
        NZApplication.requestPermission(activity, "", got::set);
        idleUntil(() -> got.get() != null);
        assertEquals(4000, got.get().getCode());
        // CAMERA is not declared by the app, so requesting or checking it fails with 4000 even
        // when it is listed next to a valid permission.
        assertEquals(4000, run(() -> NZApplication.requestPermission(activity, "android.permission.CAMERA")).getCode());
        assertEquals(4000, run(() -> NZApplication.checkPermissions(activity, asList(INET, "android.permission.CAMERA"))).getCode());
    }

    @Test
    public void requestAndCheckPermissions() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(INET);
        // One of the two permissions is missing, so the check is false.
        assertFalse(run(() -> NZApplication.checkPermissions(activity, asList(INET, NET))).getContent());

        Future<NZResult<Boolean>> f = async(() -> NZApplication.requestPermissions(activity, asList(INET, NET)));
        // INET is already granted, so the request asks the system only for NET.
        assertArrayEquals(new String[]{NET}, answer(NET));
        assertTrue(await(f).getContent());
        assertTrue(run(() -> NZApplication.checkPermissions(activity, asList(INET, NET))).getContent());

        f = async(() -> NZApplication.requestPermissions(activity, asList(INET, C2DM)));
        answer();
        assertFalse(await(f).getContent());
        assertFalse(run(() -> NZApplication.checkPermissions(activity, asList(INET, C2DM))).getContent());
    }

    @Test
    public void requestPermissionsWithDescriptionPopup() throws Exception {
        // Essential permissions are passed first and optional ones second. The icon id is expected
        // on the description dialog.
        Future<NZResult<Boolean>> f = async(() -> NZApplication.requestPermissionsWithDescriptionPopup(activity, asList(INET), asList(POST), R.drawable.app_icon));
        AlertDialog dialog = awaitDialog(null);
        assertEquals(R.drawable.app_icon, shadowOf(dialog).getIconId());
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.contains(INET) && message.contains(POST));
        // No activity may start until the dialog's positive button is clicked.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // essential granted, optional denied
        assertArrayEquals(new String[]{INET, POST}, answer(INET));
        assertTrue(await(f).getContent());

        // essential denied
        f = async(() -> NZApplication.requestPermissionsWithDescriptionPopup(activity, asList(NET), null, R.drawable.app_icon));
        awaitDialog(dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        answer();
        assertFalse(await(f).getContent());

        AtomicReference<NZResult<Boolean>> got = new AtomicReference<>();
        // A null essential list with an empty optional list fails with 4000 at once, with no
        // looper idling.
        NZApplication.requestPermissionsWithDescriptionPopup(activity, null, new ArrayList<>(), 0, got::set);
        assertEquals(4000, got.get().getCode());
        // A null activity with a null callback must return without throwing.
        NZApplication.requestPermissionsWithDescriptionPopup(null, asList(INET), null, 0, null);
        AtomicReference<NZResult<Boolean>> undeclared = new AtomicReference<>();
        NZApplication.requestPermissionsWithDescriptionPopup(activity, asList("android.permission.CAMERA"), null, 0, undeclared::set);
        idleUntil(() -> undeclared.get() != null);
        assertEquals(4000, undeclared.get().getCode());
    }

    @Test
    public void resumeAfterPauseAsksForPlatformPermissions() throws Exception {
        // With the core reset, start runs the full path without a prior session.
        TestSupport.resetCore();
        assertEquals(200, run(() -> NZApplication.start(activity)).getCode());
        NZApplication.pause();
        Future<NZResult<Void>> f = async(() -> NZApplication.resume(activity));
        // After a pause, resume asks for POST_NOTIFICATIONS by itself.
        assertArrayEquals(new String[]{POST}, answer(POST));
        assertEquals(200, await(f).getCode());

        // granted now: the next resume asks for nothing
        NZApplication.pause();
        assertEquals(200, run(() -> NZApplication.resume(activity)).getCode());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }
}
