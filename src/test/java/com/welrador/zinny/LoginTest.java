/*
 * Drives the SDK's Kakao login, auto-login, logout, unregister and resume flows against the
 * standin platform server and the Kakao account and social standins. Each SDK call runs as a
 * background future from `TestSupport.async`. Meanwhile the test thread plays the system and the
 * user: it opens `NZAuthActivity` from the intent the SDK started, returns a result for the Kakao
 * screen that activity opened, and clicks the alert dialogs the SDK shows. `setUp` must run first:
 * it starts the server, resets the standins and signs in Kakao user 7001, and a first start must
 * report no saved account. The `auth` and `kakaoScreen` fields keep the last auth activity so that
 * a later restart can still receive its result.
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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.kakao.auth.Session;
import com.kakao.standin.KakaoAccountStandIn;
import com.kakao.standin.KakaoSocialStandIn;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.sdk.R;
import com.welrador.zinny.standin.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Activity activity;
    private ActivityController<NZAuthActivity> auth;
    private Intent kakaoScreen;
    /**
     * Listener callbacks append here and the test thread reads the list, so it is wrapped as a
     * synchronized list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlatformServer.start(activity);
        KakaoSocialStandIn.reset();
        KakaoAccountStandIn.reset();
        KakaoAccountStandIn.signIn(7001L, "kim", "uuid-7001", 8001L);
        // A first start with nothing saved succeeds but reports `false`, which means no account
        // was logged in automatically.
        assertEquals(Boolean.FALSE, restart().getContent());
    }

    /** A new process of the game: the SDK's memory is gone, what it saved stays. */
    private Future<NZResult<Boolean>> startAgain() throws Exception {
        // Runs the start on a background future so the caller can answer any dialog it shows
        // before waiting on the result.
        TestSupport.resetLogin();
        return async(() -> NZApplication.start(activity));
    }

    private NZResult<Boolean> restart() throws Exception {
        return await(startAgain());
    }

    /** Plays the system: opens the NZAuthActivity that the login started, which opens the Kakao screen. */
    private void openAuthActivity() {
        Intent[] started = new Intent[1];
        // Idles the main looper until the auth activity has been started. `getNextStartedActivity`
        // consumes each intent, so other started intents are skipped over.
        idleUntil(() -> {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && intent.getComponent().getClassName().equals(NZAuthActivity.class.getName())) {
                started[0] = intent;
            }
            return started[0] != null;
        });
        auth = Robolectric.buildActivity(NZAuthActivity.class, started[0]).setup();
        // The intent `NZAuthActivity` started for result stands for the Kakao login screen. It is
        // kept so `receiveResult` can later answer it, including after the game has restarted.
        kakaoScreen = shadowOf(auth.get()).getNextStartedActivityForResult().intent;
    }

    /**
     * Returns the login future without waiting, because some results, such as the restriction and
     * restore dialogs, need clicks before the login can finish. The result code given is what the
     * Kakao screen returns.
     */
    private Future<NZResult<Void>> startLogin(int resultCode) {
        Future<NZResult<Void>> login = async(() -> NZAuth.login(activity, "kakao2"));
        openAuthActivity();
        shadowOf(auth.get()).receiveResult(kakaoScreen, resultCode, null);
        return login;
    }

    private int login(int resultCode) throws Exception {
        return await(startLogin(resultCode)).getCode();
    }

    private String playerId() {
        return CoreManager.getInstance().getPlayerId();
    }

    /**
     * `previous` is the dialog already handled, so the wait is for a new one. The clicked dialog
     * is returned so the next `click` can pass it on.
     */
    private AlertDialog click(AlertDialog previous, int button) {
        AlertDialog dialog = awaitDialog(previous);
        dialog.getButton(button).performClick();
        return dialog;
    }

    private void listen() {
        CoreManager.getInstance().addCoreStateListener(new CoreManager.CoreStateListener() {
            public void onLogin(String playerId) { events.add("login " + playerId); }
            public void onConnect(String playerId) { events.add("connect " + playerId); }
            public void onLogout(String playerId) { events.add("logout " + playerId); }
            public void onUnregister(String playerId) { events.add("unregister " + playerId); }
            public void onPause() { events.add("pause"); }
            public void onReconnectLoginFailed(NZResult<com.welrador.zinny.auth.LoginData> result) { }
        });
    }

    @Test
    public void loginOpensTheKakaoSessionAndSignsUpThePlayer() throws Exception {
        // A successful login opens the Kakao session, maps the player to the server's record for
        // Kakao id 7001, marks the player's first login and connects the user on the Kakao account
        // standin.
        assertEquals(200, login(Activity.RESULT_OK));
        assertTrue(NZAuth.isAuthorized());
        assertTrue(Session.getCurrentSession().isOpened());
        assertEquals(PlatformServer.getPlayer("kakao2", "7001").get("playerId"), playerId());
        assertTrue(CoreManager.getInstance().isFirstLogin());
        assertTrue(KakaoAccountStandIn.connectedUsers.contains(7001L));
    }

    @Test
    public void cancelledLoginGives9001AndNoAccount() throws Exception {
        // A cancelled Kakao screen gives code 9001 and saves no account.
        assertEquals(9001, login(Activity.RESULT_CANCELED));
        assertFalse(NZAuth.isAuthorized());
        assertNull(CoreManager.getInstance().getAuthData());
    }

    @Test
    public void autoLoginRefreshesTheSavedAccountOrForgetsIt() throws Exception {
        login(Activity.RESULT_OK);
        String playerId = playerId();
        Object kakaoToken = CoreManager.getInstance().getAuthData().get("accessToken");

        NZResult<Boolean> result = restart();
        assertEquals(200, result.getCode());
        assertTrue(result.getContent());
        assertEquals(playerId, playerId());
        // Auto-login on restart refreshes the Kakao access token, so the saved token changes while
        // the player id stays the same.
        assertNotEquals(kakaoToken, CoreManager.getInstance().getAuthData().get("accessToken"));

        // With no refresh token available, auto-login still returns 200 but reports `false` and
        // drops the saved account.
        KakaoAccountStandIn.refreshTokens.clear();
        result = restart();
        assertEquals(200, result.getCode());
        assertFalse(result.getContent());
        assertNull(CoreManager.getInstance().getAuthData());
    }

    @Test
    public void restrictedPlayerIsShownThePunishmentOnLoginAndAutoLogin() throws Exception {
        // Sets the restriction to end one day (86400000 ms) from now, and the dialog text must
        // show that end time in the resource's date format.
        long end = System.currentTimeMillis() + 86400000L;
        PlatformServer.restrict("7001", "abuse", "bye", end, 1);
        Future<NZResult<Void>> login = startLogin(Activity.RESULT_OK);
        AlertDialog dialog = click(null, BUTTON_POSITIVE);
        String date = new SimpleDateFormat(activity.getString(R.string.zinny_sdk_player_punishment_date_format)).format(new Date(end));
        assertEquals(activity.getString(R.string.zinny_sdk_player_punishment, "abuse", date, "bye"),
                shadowOf(dialog).getMessage().toString());
        // A restricted player gets code 462 after confirming the dialog, and is not authorized.
        assertEquals(462, await(login).getCode());
        assertFalse(NZAuth.isAuthorized());

        PlatformServer.reset();
        login(Activity.RESULT_OK);
        // An end time of 0 with -1 as the last argument is expected to show the
        // permanent-restriction message, which has no date. Auto-login on restart shows the same
        // kind of dialog and also gives 462.
        PlatformServer.restrict("7001", "cheat", "never", 0L, -1);
        Future<NZResult<Boolean>> start = startAgain();
        dialog = click(dialog, BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.zinny_sdk_player_punishment_forever, "cheat", "never"),
                shadowOf(dialog).getMessage().toString());
        assertEquals(462, await(start).getCode());
    }

    @Test
    public void unregisteredPlayerIsAskedToRestore() throws Exception {
        login(Activity.RESULT_OK);
        String playerId = playerId();
        NZIdpAccount account = CoreManager.getInstance().getAuthData();
        listen();
        // Unregistering disconnects the Kakao user, marks the server record unregistered, fires
        // exactly one `unregister` event and clears the saved account.
        assertEquals(200, run(NZAuth::unregister).getCode());
        assertFalse(KakaoAccountStandIn.connectedUsers.contains(7001L));
        assertEquals(true, PlatformServer.getPlayer("kakao2", "7001").get("unregistered"));
        assertEquals(Collections.singletonList("unregister " + playerId), events);
        assertNull(CoreManager.getInstance().getAuthData());

        Future<NZResult<Void>> login = startLogin(Activity.RESULT_OK);
        // The next login asks whether to restore the account. Declining gives 463.
        AlertDialog dialog = click(null, BUTTON_NEGATIVE);
        assertEquals(463, await(login).getCode());

        NZApplication.pause();
        // Resuming with the old account asks the same question. Declining there gives 401 instead.
        Future<NZResult<Void>> resume = async(() -> NZApplication.resume(activity, account));
        dialog = click(dialog, BUTTON_NEGATIVE);
        assertEquals(401, await(resume).getCode());

        login = startLogin(Activity.RESULT_OK);
        // Accepting restores the original player id and does not create a new player.
        click(dialog, BUTTON_POSITIVE);
        assertEquals(200, await(login).getCode());
        assertEquals(playerId, playerId());
    }

    @Test
    public void logoutClosesTheKakaoSessionAndForgetsTheAccount() throws Exception {
        login(Activity.RESULT_OK);
        String playerId = playerId();
        listen();
        assertEquals(200, run(NZAuth::logout).getCode());
        assertFalse(Session.getCurrentSession().isOpened());
        // Once the SDK has logged out, a second Kakao logout through the IdP manager fails with
        // 4010.
        assertEquals(4010, run(() -> com.welrador.zinny.idp.IdpAuthManager.logout("kakao2")).getCode());
        assertNull(CoreManager.getInstance().getAuthData());
        assertEquals(Collections.singletonList("logout " + playerId), events);
        assertEquals(Boolean.FALSE, restart().getContent());
    }

    /** The game restarts while a login result is on its way: it arrives while start shows a notice. */
    private NZResult<Boolean> restartWithResult(int resultCode) throws Exception {
        // Putting a notice in the infodesk makes start block on a dialog. The pending Kakao result
        // is delivered while that notice is showing, and only then is the notice dismissed.
        Map<String, Object> notice = new java.util.LinkedHashMap<String, Object>();
        notice.put("title", "t");
        notice.put("message", "m");
        PlatformServer.getInfodesk().put("notices", Collections.singletonList(notice));
        Future<NZResult<Boolean>> start = startAgain();
        AlertDialog dialog = awaitDialog(ShadowAlertDialog.getLatestAlertDialog());
        // The result goes to the auth activity and Kakao screen recorded by the earlier login, not
        // to new ones.
        shadowOf(auth.get()).receiveResult(kakaoScreen, resultCode, null);
        dialog.getButton(BUTTON_POSITIVE).performClick();
        return await(start);
    }

    @Test
    public void loginResultArrivingDuringStartIsReplayedAsLogin() throws Exception {
        Future<NZResult<Void>> login = async(() -> NZAuth.login(activity, "kakao2"));
        openAuthActivity();
        // Destroying the auth activity before any result arrives ends the login as cancelled, with
        // 9001.
        auth.destroy();
        assertEquals(9001, await(login).getCode());

        // The result that arrives later, during start, is replayed as a login: start reports
        // `true` and the server's player becomes the current player.
        assertEquals(Boolean.TRUE, restartWithResult(Activity.RESULT_OK).getContent());
        assertEquals(PlatformServer.getPlayer("kakao2", "7001").get("playerId"), playerId());
    }

    @Test
    public void loginResultArrivingDuringAuthorizedStartIsReplayedAsConnect() throws Exception {
        login(Activity.RESULT_OK);
        assertEquals(Boolean.TRUE, restartWithResult(Activity.RESULT_OK).getContent());
        // When an account is already authorized, the replayed result is sent as exactly one
        // connect request.
        assertEquals(1, PlatformServer.getRequests("auth://v2/connect/forKakao2").size());
    }

    @Test
    public void resumeWithAccountAuthorizesItAndPauseTellsTheListeners() throws Exception {
        login(Activity.RESULT_OK);
        String playerId = playerId();
        NZIdpAccount account = CoreManager.getInstance().getAuthData();
        listen();
        NZApplication.pause();
        CoreManager.getInstance().clearAuthData();
        assertFalse(NZAuth.isAuthorized());

        assertEquals(200, run(() -> NZApplication.resume(activity, account)).getCode());
        assertTrue(NZAuth.isAuthorized());
        assertEquals(playerId, playerId());
        // Pause fires `pause`. Resuming with a cleared but valid account authorizes it again and
        // fires `login` with the same player id, in that order.
        assertEquals(java.util.Arrays.asList("pause", "login " + playerId), events);
    }

    @Test
    public void otherLoginFailuresAreReturned() throws Exception {
        // With the server stopped, login fails with 1001.
        PlatformServer.stop();
        assertEquals(1001, login(Activity.RESULT_OK));
        assertFalse(NZAuth.isAuthorized());
    }

    @Test
    public void missingManifestEntryFailsTheKakaoHandlerWith3000() throws Exception {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("com.kakao.sdk.AppKey");
        // The restart makes the SDK read the application metadata again, without the Kakao app
        // key, so the Kakao handler's login fails with 3000.
        restart();
        assertEquals(3000, run(() -> NZAuth.login(activity, "kakao2")).getCode());
    }
}
