/*
 * Covers the SDK's start sequence against the standin platform server: configuration checks,
 * network check, infodesk load, notices, app update, terms agreement and promotion code. It also
 * covers pause and resume, and device id helpers. `setUp` resets the core and the static login URI
 * settings, pre-grants POST_NOTIFICATIONS so start is not stopped by a permission request, and
 * sets the app version to 1.1.0 for the update checks. It also keeps the live infodesk and `sdk`
 * maps that the server answers with, so each test can edit them before calling start. SDK calls
 * that show dialogs run as futures while the test thread clicks. `start()` wraps the calls that
 * show none.
 */
package com.welrador.zinny;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.welrador.zinny.TestSupport.async;
import static com.welrador.zinny.TestSupport.await;
import static com.welrador.zinny.TestSupport.awaitDialog;
import static com.welrador.zinny.TestSupport.idleUntil;
import static com.welrador.zinny.TestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.welrador.zinny.auth.AuthService;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.infodesk.InfodeskUtil;
import com.welrador.zinny.sdk.R;
import com.welrador.zinny.standin.PlatformServer;
import com.welrador.zinny.ui.AgreementManager;
import com.welrador.zinny.ui.KakaoAgreementManager;
import com.welrador.zinny.util.DeviceUtil;
import com.welrador.zinny.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Activity activity;
    private Map<String, Object> infodesk;
    private Map<String, Object> sdk;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        TestSupport.resetCore();
        TestSupport.clearStatics(AuthService.Settings.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        packageInfo().versionName = "1.1.0";
        infodesk = PlatformServer.getInfodesk();
        // This map is part of the server's infodesk answer, so changes to it apply to the next
        // infodesk request.
        sdk = (Map<String, Object>) infodesk.get("sdk");
    }

    @Test
    public void initializeAndStartUnauthorizedLoadConfigurationModulesAndInfodesk() throws Exception {
        NZApplication.initialize(activity);
        // `initialize` loads the infodesk in the background, so the test waits for it before
        // starting.
        idleUntil(() -> CoreManager.getInstance().getInfodesk() != null);
        // Unauthorized start returns 200 with `false`: nothing was logged in.
        NZResult<Boolean> result = start();
        assertEquals(200, result.getCode());
        assertFalse(result.getContent());
        assertEquals("zinny-sample-app", NZApplication.getConfiguration().getAppId());
        assertEquals(NZConfiguration.NZServerType.QA, NZApplication.getConfiguration().getServerType());
        assertEquals("1.0.0", NZApplication.getSdkVersion());
        assertEquals("auth://v2/auth/loginForKakao2", AuthService.Settings.loginUriMap.get("kakao2"));
        assertTrue(InfodeskUtil.isTeltaRix());
        List<Map<String, Object>> requests = PlatformServer.getRequests("infodesk://v2/infodesk");
        // Exactly one infodesk request means start reused the infodesk that `initialize` loaded.
        // The request carries the app secret and a body built from configuration and package
        // values.
        assertEquals(1, requests.size());
        assertEquals("zinny-sample-secret", requests.get(0).get("appSecret"));
        assertEquals(map("appId", "zinny-sample-app", "appVersion", "1.1.0", "market", "googlePlay", "sdkVersion", "1.0.0"),
                requests.get(0).get("body"));

        NZResult<?>[] delivered = new NZResult<?>[1];
        // The callback form delivers its result through the main looper, so the test idles until
        // it arrives.
        NZApplication.start(activity, r -> delivered[0] = r);
        idleUntil(() -> delivered[0] != null);
        assertEquals(200, delivered[0].getCode());
        assertEquals(false, delivered[0].getContent());
    }

    @Test
    public void noticesShowInTurnAndAFinishNoticeQuits() throws Exception {
        infodesk.put("notices", Arrays.asList(map("title", "Event", "message", "Double XP"),
                map("title", "Closed", "message", "Bye", "finish", true)));
        Future<NZResult<Boolean>> future = async(() -> NZApplication.start(activity));
        // Notices appear one at a time. The second shows only after the first is confirmed.
        AlertDialog first = awaitDialog(null);
        assertEquals("Event", shadowOf(first).getTitle());
        assertEquals("Double XP", shadowOf(first).getMessage());
        first.getButton(BUTTON_POSITIVE).performClick();
        AlertDialog second = awaitDialog(first);
        assertEquals("Bye", shadowOf(second).getMessage());
        // A notice with `finish` offers only Quit. Choosing it ends start with 9900 and finishes
        // the activity.
        assertEquals("Quit", second.getButton(BUTTON_POSITIVE).getText());
        assertEquals(View.GONE, second.getButton(BUTTON_NEGATIVE).getVisibility());
        second.getButton(BUTTON_POSITIVE).performClick();
        assertEquals(9900, await(future).getCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void requiredUpdateOnlyOpensTheMarketAndQuits() throws Exception {
        // A `minVersion` of 1.10 is above the installed 1.1.0, so the dialog has no negative
        // button. Confirming opens the market URL and quits with 9900.
        infodesk.put("appUpdate", map("minVersion", "1.10", "marketUrl", "market://details?id=game"));
        Future<NZResult<Boolean>> future = async(() -> NZApplication.start(activity));
        AlertDialog dialog = awaitDialog(null);
        assertEquals(View.GONE, dialog.getButton(BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(BUTTON_POSITIVE).performClick();
        assertEquals(9900, await(future).getCode());
        assertEquals(Uri.parse("market://details?id=game"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void recommendedUpdateCanWaitAndAnEqualMinVersionPasses() throws Exception {
        // The installed version equals `minVersion`, so no update is forced. Only the higher
        // recommended version prompts, and the negative button lets start continue with 200
        // without opening the market.
        infodesk.put("appUpdate", map("minVersion", "1.1.0", "recommendedVersion", "1.2", "marketUrl", "market://x"));
        Future<NZResult<Boolean>> future = async(() -> NZApplication.start(activity));
        awaitDialog(null).getButton(BUTTON_NEGATIVE).performClick();
        assertEquals(200, await(future).getCode());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void agreementWithoutTeltaRixDeclineThenAgree() throws Exception {
        // With `isTeltaRix` false, start asks for the terms. Declining gives 9001, and agreeing
        // stores the terms version from the infodesk.
        sdk.put("isTeltaRix", false);
        sdk.put("termsVersion", "3");
        Future<NZResult<Boolean>> future = async(() -> NZApplication.start(activity));
        AlertDialog dialog = awaitDialog(null);
        dialog.getButton(BUTTON_NEGATIVE).performClick();
        assertEquals(9001, await(future).getCode());

        future = async(() -> NZApplication.start(activity));
        awaitDialog(dialog).getButton(BUTTON_POSITIVE).performClick();
        assertEquals(200, await(future).getCode());
        assertEquals("3", AgreementManager.getAgreements().get("version"));
        // the agreed terms are not asked again
        assertEquals(200, start().getCode());
    }

    @Test
    public void kakaoAgreementPageStoresAgreementsAndBackOffersToQuit() throws Exception {
        sdk.put("termsVersion", "2");
        start();
        // The agreement page is loaded in a WebView dialog, which is why `awaitAnyDialog` is used
        // here instead of `awaitDialog`.
        Future<NZResult<Void>> future = async(() -> KakaoAgreementManager.showAgreement(activity, "google", "new"));
        Dialog dialog = awaitAnyDialog(null);
        WebView webView = dialog.findViewById(R.id.zinny_sdk_agreement_kakao_webview);
        // The page URL is built from the local server address with the IdP code and type as query
        // parameters.
        assertEquals("http://127.0.0.1:18080/agreement/page?idpCode=google&type=new", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "zinny://AgreementOk?E001=y&N002=n&plusFriendId=pf1&plusFriendId=pf2"));
        assertEquals(200, await(future).getCode());
        assertEquals("{\"version\":\"2\",\"E001\":\"y\",\"N002\":\"n\"}",
                PreferenceUtil.getString(activity, "ZinnyAgreement", "agreements", null));
        assertEquals(Arrays.asList("pf1", "pf2"), KakaoAgreementManager.getPlusFriendIds());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You declined push notifications"));

        future = async(() -> KakaoAgreementManager.showAgreement(activity, "google", "update"));
        // Pressing Back on the agreement page asks whether to quit. Confirming gives 9900 and
        // finishes the activity.
        awaitAnyDialog(dialog).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog ending = awaitDialog(null);
        assertEquals("Do you want to quit the game?", shadowOf(ending).getMessage());
        ending.getButton(BUTTON_POSITIVE).performClick();
        assertEquals(9900, await(future).getCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void kakaoAgreementSkipsKakao2AndNeedsAnAgreementUrl() throws Exception {
        // An empty publisher section leaves no agreement URL.
        infodesk.put("publisher", new HashMap<String, Object>());
        start();
        AgreementManager.setAgreements("{\"version\":\"1\"}");
        // For `kakao2` the agreement is skipped: the call returns 200, clears the stored
        // agreements and shows no dialog.
        assertEquals(200, KakaoAgreementManager.showAgreement(activity, "kakao2", "new").getCode());
        assertNull(AgreementManager.getAgreements());
        assertNull(ShadowDialog.getLatestDialog());
        // Other IdPs need the agreement URL, so without it the call fails with 3000.
        assertEquals(3000, KakaoAgreementManager.showAgreement(activity, "google", "new").getCode());
    }

    @Test
    public void resumeAfterPauseReloadsTheInfodeskAndShowsNotices() throws Exception {
        start();
        NZResult<?>[] delivered = new NZResult<?>[2];
        NZApplication.resume(activity, r -> delivered[0] = r);
        idleUntil(() -> delivered[0] != null);
        assertEquals(200, delivered[0].getCode());
        // The first resume after start reuses the infodesk that start loaded, so the request count
        // is still 1.
        assertEquals(1, PlatformServer.getRequests("infodesk://v2/infodesk").size());
        NZApplication.pause(r -> delivered[1] = r);
        idleUntil(() -> delivered[1] != null);
        assertEquals(200, delivered[1].getCode());

        infodesk.put("notices", Arrays.asList(map("title", "Back", "message", "Welcome back")));
        // A resume after a pause loads the infodesk again and shows its notices before returning.
        Future<NZResult<Void>> future = async(() -> NZApplication.resume(activity));
        AlertDialog dialog = awaitDialog(null);
        assertEquals("Welcome back", shadowOf(dialog).getMessage());
        dialog.getButton(BUTTON_POSITIVE).performClick();
        assertEquals(200, await(future).getCode());
        assertEquals(2, PlatformServer.getRequests("infodesk://v2/infodesk").size());
    }

    @Test
    public void authorizedStartSendsAgreementsAndThePromotionCodeOnce() throws Exception {
        // The activity is opened from a link with a promotion code, which the SDK reads from its
        // intent.
        activity = Robolectric.buildActivity(Activity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?promotionCode=SPRING"))).setup().get();
        start();
        run(NZApplication::pause);
        NZResult<?>[] delivered = new NZResult<?>[1];
        // Resuming with a Google account signs that player up on the server and makes it the
        // current player.
        NZApplication.resume(activity, NZIdpAccount.createIdpAccount("google", "g-1", "token"), r -> delivered[0] = r);
        idleUntil(() -> delivered[0] != null);
        assertEquals(200, delivered[0].getCode());
        String playerId = (String) PlatformServer.getPlayer("google", "g-1").get("playerId");
        assertEquals(playerId, CoreManager.getInstance().getPlayerId());

        AgreementManager.setAgreements("{\"version\":\"1\",\"E001\":\"y\"}");
        // Two authorized starts. The promotion code is sent only once, with the player's access
        // token, while the agreements are sent on both starts.
        assertTrue(start().getContent());
        assertTrue(start().getContent());
        List<Map<String, Object>> sent = PlatformServer.getRequests("promotion://v2/promotion/url");
        assertEquals(1, sent.size());
        assertEquals(map("playerId", playerId, "promotionCode", "SPRING"), sent.get(0).get("body"));
        assertEquals(CoreManager.getInstance().getAccessToken(), sent.get(0).get("zat"));
        sent = PlatformServer.getRequests("agreement://v2/agreement/save");
        assertEquals(2, sent.size());
        assertEquals(map("playerId", playerId, "agreements", map("version", "1", "E001", "y")), sent.get(0).get("body"));
    }

    @Test
    public void missingSetupOrNetworkFailsStart() throws Exception {
        // Blanking the app id string makes start fail with 3000, and the description names the
        // missing resource.
        TestSupport.BlankStringActivity.blankId = R.string.zinny_sdk_app_id;
        Activity noAppId = Robolectric.buildActivity(TestSupport.BlankStringActivity.class).setup().get();
        NZResult<Boolean> result = run(() -> NZApplication.start(noAppId));
        assertEquals(3000, result.getCode());
        assertTrue(result.getDescription().contains("zinny_sdk_app_id"));

        String[] declared = packageInfo().requestedPermissions;
        // Declaring only INTERNET makes start fail with 3000, naming the undeclared C2DM receive
        // permission.
        packageInfo().requestedPermissions = new String[] {Manifest.permission.INTERNET};
        result = start();
        assertEquals(3000, result.getCode());
        assertTrue(result.getDescription().contains("com.google.android.c2dm.permission.RECEIVE"));

        packageInfo().requestedPermissions = declared;
        // With no active network, start fails with 1001 before any infodesk request is made.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(1001, start().getCode());
        assertEquals(0, PlatformServer.getRequests("infodesk://v2/infodesk").size());
    }

    @Test
    public void deviceIdsAndInfo() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ReflectionHelpers.setStaticField(android.os.Build.class, "SERIAL", "SER1");
        String deviceId = DeviceUtil.getDeviceId(activity);
        // The device id does not expose the raw Android id and has no colon. It is the same on
        // every call, and empty for a null context.
        assertFalse(deviceId.isEmpty() || deviceId.contains("a1b2c3") || deviceId.contains(":"));
        assertEquals(deviceId, DeviceUtil.getDeviceId(activity));
        assertEquals("", DeviceUtil.getDeviceId(null));
        CoreManager.getInstance().init(activity, new NZConfiguration("app", "secret",
                NZConfiguration.NZServerType.LIVE, "amazonAppstore", "http://127.0.0.1:18080", "1.0"));
        // After `init` with this configuration (LIVE server, `amazonAppstore` market), the id
        // gains a colon and the build serial.
        assertEquals(deviceId + ":SER1", DeviceUtil.getDeviceId(activity));

        byte[] cert = {1, 2, 3};
        packageInfo().signatures = new Signature[] {new Signature(cert)};
        // The key hash is the Base64 (no line wrap) SHA digest of the signing certificate's bytes.
        assertEquals(Base64.encodeToString(MessageDigest.getInstance("SHA").digest(cert), Base64.NO_WRAP),
                DeviceUtil.getKeyHash(activity));
        String adId = DeviceUtil.getAdvertisingId(activity);
        assertFalse(adId.isEmpty());
        assertEquals(adId, DeviceUtil.getAdvertisingId(activity));
    }


    /**
     * Runs start through `TestSupport.run`, for tests in which start shows no dialog.
     */
    private NZResult<Boolean> start() throws Exception {
        return run(() -> NZApplication.start(activity));
    }

    /**
     * Edits to the returned PackageInfo are what the SDK sees in later package lookups.
     */
    private PackageInfo packageInfo() {
        return shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
    }

    /**
     * Waits for a showing dialog of any kind, including non-alert dialogs such as the agreement
     * WebView dialog, that is not `previous`.
     */
    private static Dialog awaitAnyDialog(Dialog previous) {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Builds an insertion-ordered map from alternating keys and values, so it can be compared with
     * request bodies and stored JSON. An odd argument count throws ArrayIndexOutOfBoundsException
     * on the last key.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
