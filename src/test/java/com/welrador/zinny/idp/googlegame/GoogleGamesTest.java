/*
 * Tests NZGoogleGames sign-in, logout, auto-login, broker routes and achievements under
 * Robolectric, with PlayGamesStandIn playing the Play Games service and PlatformServer playing the
 * platform. Blocking SDK calls run on a worker through TestSupport while the test thread idles the
 * main looper and plays the system: it builds the NZAuthActivity the SDK started and answers its
 * sign-in request with a result code. Each test calls start first, which resets core state, sets
 * the infodesk's sdk.useGoogleGame and runs NZApplication.start. Whether start logs in by itself
 * depends on that flag, on the Logout preference and on which player PlayGamesStandIn has signed
 * in.
 */
package com.welrador.zinny.idp.googlegame;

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

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.standin.PlayGamesStandIn;
import com.google.android.gms.standin.PlayGamesStandIn.Achievement;
import com.welrador.zinny.NZApplication;
import com.welrador.zinny.NZAuthActivity;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.TestSupport;
import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.sdk.R;
import com.welrador.zinny.standin.PlatformServer;
import com.welrador.zinny.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class GoogleGamesTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Clears the login statics and InterfaceBrokerHandler's statics. NZGoogleGames is not
        // passed to clearStatics, so its cached googleGameAuth is set to null by name, and no test
        // begins with the previous test's instance.
        TestSupport.resetLogin();
        TestSupport.clearStatics(InterfaceBrokerHandler.class);
        ReflectionHelpers.setStaticField(NZGoogleGames.class, "googleGameAuth", null);
        PlayGamesStandIn.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** NZApplication.start with the infodesk's sdk.useGoogleGame as given. */
    @SuppressWarnings("unchecked")
    private void start(boolean useGoogleGame) throws Exception {
        // The flag is written after resetCore and before NZApplication.start, so start reads the
        // value this test gives.
        TestSupport.resetCore();
        ((Map<String, Object>) PlatformServer.getInfodesk().get("sdk")).put("useGoogleGame", useGoogleGame);
        // run keeps idling the main looper until start returns on the worker thread, so start's UI
        // steps can make progress.
        assertTrue(run(() -> NZApplication.start(activity)).isSuccess());
    }

    private static String request(String uri, String parameters) throws Exception {
        return run(() -> InterfaceBrokerHandler.request("{\"uri\":\"Zinny://" + uri + "\",\"parameters\":" + parameters + "}"));
    }

    private boolean logoutFlag() {
        // Reads Logout from the googleGame_qa preferences. It gives false when the key is absent,
        // so tests that need to tell a stored false from a missing key also call contains.
        return PreferenceUtil.getBoolean(activity, "googleGame_qa", "Logout", false);
    }

    /** Plays the system and the user: opens the NZAuthActivity, which shows the sign-in screen, and answers it. */
    private NZResult<Void> loginWithScreen(String player, int resultCode) throws Exception {
        // login blocks until the auth activity answers, so it runs on the worker and the test
        // thread drives the screens.
        Future<NZResult<Void>> login = async(() -> NZGoogleGames.login(activity));
        NZAuthActivity auth = openAuth();
        // The player is signed in before the answer, so the result arrives while the service has a
        // player. Passing null leaves nobody signed in.
        PlayGamesStandIn.signIn(player);
        answer(auth, resultCode);
        NZResult<Void> result = await(login);
        // Whatever the result, the SDK must have finished the auth activity.
        assertTrue(auth.isFinishing());
        return result;
    }

    private NZAuthActivity openAuth() {
        Intent[] started = new Intent[1];
        // getNextStartedActivity pops each started intent from the queue, so intents for other
        // components are used up and skipped. A one-element array carries the match out, because
        // the lambda can only capture effectively final locals.
        idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                && started[0].getComponent() != null
                && NZAuthActivity.class.getName().equals(started[0].getComponent().getClassName()));
        // Robolectric does not launch started activities by itself, so the intent is built into a
        // live NZAuthActivity here.
        return Robolectric.buildActivity(NZAuthActivity.class, started[0]).setup().get();
    }

    private static void answer(NZAuthActivity auth, int resultCode) {
        // The sign-in screen is started through an intent sender. Its request code is echoed back
        // with the given result code and no data.
        ShadowActivity.IntentSenderRequest signIn = shadowOf(auth).getLastIntentSenderRequest();
        shadowOf(auth).callOnActivityResult(signIn.requestCode, resultCode, null);
    }

    @Test
    public void aSecondSignInScreenIsClosedToo() throws Exception {
        start(false);
        Future<NZResult<Void>> login = async(() -> NZGoogleGames.login(activity));
        NZAuthActivity first = openAuth();
        // back without signing in: the sign-in screen shows again
        answer(first, Activity.RESULT_OK);
        // The first answer was OK while no player was signed in, so the SDK opens a second
        // NZAuthActivity. Both must end up finishing.
        NZAuthActivity second = openAuth();
        PlayGamesStandIn.signIn("g1");
        answer(second, Activity.RESULT_OK);
        assertEquals(200, await(login).getCode());
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }

    @Test
    public void loginSignsInThroughTheResolution() throws Exception {
        start(false);
        assertEquals(200, loginWithScreen("g1", Activity.RESULT_OK).getCode());
        assertTrue(NZGoogleGames.isLoggedIn());
        // A successful login stores Logout as false instead of leaving the key unset, which the
        // next line checks.
        assertFalse(logoutFlag());
        assertTrue(PreferenceUtil.contains(activity, "googleGame_qa", "Logout"));
    }

    @Test
    public void cancelledSignInGives9001() throws Exception {
        start(false);
        // With no player signed in and a cancelled screen, the test expects code 9001 and no
        // login.
        assertEquals(9001, loginWithScreen(null, Activity.RESULT_CANCELED).getCode());
        assertFalse(NZGoogleGames.isLoggedIn());
    }

    @Test
    public void asyncLoginOfASignedInPlayerShowsNoScreen() throws Exception {
        start(false);
        PlayGamesStandIn.signIn("g1");
        Object[] result = new Object[1];
        // The callback form does not block, so it is called on the test thread. idleUntil runs the
        // looper until the callback has stored its result.
        NZGoogleGames.login(activity, r -> result[0] = r);
        idleUntil(() -> result[0] != null);
        assertTrue(((NZResult<?>) result[0]).isSuccess());
        // The player was already signed in, so no activity may have been started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(NZGoogleGames.isLoggedIn());
    }

    @Test
    public void startAutoLogsInAndLogsTheFirstSuccessOnly() throws Exception {
        PlayGamesStandIn.signIn("g1");
        // With useGoogleGame true and g1 signed in, start logs in without any screen.
        start(true);
        assertTrue(NZGoogleGames.isLoggedIn());
        // Keeps the first sign-in's GoogleApiClient, read by reflection from the private fields,
        // to check its state after a second login.
        GoogleApiClient first = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(NZGoogleGames.class, "googleGameAuth"), "mGoogleApiClient");
        assertTrue(run(() -> NZGoogleGames.autoLogin(activity)).isSuccess());
        // the client of the first sign-in is let go, not left connected
        assertFalse(first.isConnected());
        // Counts BasicLog lines that carry GoogleGameLoginSuccess and g1. start's login and the
        // later autoLogin together must log it once only.
        long logged = ShadowLog.getLogsForTag("BasicLog").stream()
                .filter(l -> l.msg.contains("GoogleGameLoginSuccess") && l.msg.contains("g1")).count();
        assertEquals(1, logged);
    }

    @Test
    public void logoutStopsAutoLoginUntilTheNextLogin() throws Exception {
        PlayGamesStandIn.signIn("g1");
        start(true);
        Object[] result = new Object[1];
        NZGoogleGames.logout(activity, r -> result[0] = r);
        idleUntil(() -> result[0] != null);
        assertTrue(((NZResult<?>) result[0]).isSuccess());
        assertFalse(NZGoogleGames.isLoggedIn());
        assertNull(PlayGamesStandIn.getSignedInPlayer());
        // Logout signs the player out of PlayGamesStandIn and stores the Logout flag as true.
        assertTrue(logoutFlag());

        PlayGamesStandIn.signIn("g1");
        // The flag survives a restart: even with g1 signed in again, start does not log in. Only
        // an explicit login clears the flag.
        start(true);
        assertFalse(NZGoogleGames.isLoggedIn());
        assertTrue(run(() -> NZGoogleGames.login(activity)).isSuccess());
        assertFalse(logoutFlag());
    }

    @Test
    public void routesLogInOutAndTell() throws Exception {
        PlayGamesStandIn.signIn("g1");
        start(true);
        // The pattern needs code 200 first and content holding isLoggedIn true at the end of the
        // answer.
        assertTrue(request("GoogleGames.isLoggedIn", "{}").matches("\\{\"code\":200,.*\"content\":\\{\"isLoggedIn\":true}}"));
        assertTrue(request("GoogleGames.logout", "{}").contains("\"code\":200"));
        assertTrue(request("GoogleGames.isLoggedIn", "{}").contains("\"isLoggedIn\":false"));
        PlayGamesStandIn.signIn("g2");
        assertTrue(request("GoogleGames.login", "{}").contains("\"code\":200"));
        assertTrue(NZGoogleGames.isLoggedIn());
    }

    @Test
    public void achievementsChangeThePlayersOnTheStandIn() throws Exception {
        // This unlock runs before any login, so a0 is still HIDDEN after start.
        NZGoogleGames.Achievements.unlock("a0");
        PlayGamesStandIn.signIn("g1");
        start(true);
        assertEquals(Achievement.HIDDEN, PlayGamesStandIn.getAchievement("g1", "a0").state);
        String[] calls = {"unlock\",\"parameters\":{\"id\":\"a1\"}", "reveal\",\"parameters\":{\"id\":\"a2\"}",
                "increment\",\"parameters\":{\"id\":\"a3\",\"numSteps\":4}", "setSteps\",\"parameters\":{\"id\":\"a3\",\"numSteps\":3}",
                "setSteps\",\"parameters\":{\"id\":\"a4\",\"numSteps\":5}", "showAchievementView\",\"parameters\":{}"};
        for (String call : calls) {
            String json = "{\"uri\":\"Zinny://GoogleGamesAchievements." + call + "}";
            assertTrue(run(() -> InterfaceBrokerHandler.request(json)).contains("\"code\":200"));
        }
        assertEquals(Achievement.UNLOCKED, PlayGamesStandIn.getAchievement("g1", "a1").state);
        assertEquals(Achievement.REVEALED, PlayGamesStandIn.getAchievement("g1", "a2").state);
        // a3 was incremented by 4 and then set to 3 steps, and it stays at 4, so a lower setSteps
        // does not reduce progress.
        assertEquals(4, PlayGamesStandIn.getAchievement("g1", "a3").steps);
        assertEquals(5, PlayGamesStandIn.getAchievement("g1", "a4").steps);
        // showAchievementView starts an activity for result with ACTION_VIEW and the playerId of
        // the signed-in player.
        ShadowActivity.IntentForResult view = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Games.Achievements.ACTION_VIEW, view.intent.getAction());
        assertEquals("g1", view.intent.getStringExtra("playerId"));

        // signed out: the calls change nothing
        NZGoogleGames.logout(activity);
        // After logout, unlock leaves a5 HIDDEN and showAchievementView starts nothing.
        NZGoogleGames.Achievements.unlock("a5");
        NZGoogleGames.Achievements.showAchievementView(activity);
        assertEquals(Achievement.HIDDEN, PlayGamesStandIn.getAchievement("g1", "a5").state);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void missingSetupGives3000AndIsRetried() throws Exception {
        start(false);
        PlayGamesStandIn.signIn("g1");
        // The mutable package info lets the test remove the games APP_ID meta-data, so the next
        // login must fail with 3000.
        android.os.Bundle metaData = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        Object appId = metaData.get("com.google.android.gms.games.APP_ID");
        metaData.remove("com.google.android.gms.games.APP_ID");
        assertEquals(3000, run(() -> NZGoogleGames.login(activity)).getCode());

        TestSupport.BlankStringActivity.blankId = R.string.google_web_app_client_id;
        // BlankStringActivity returns an empty google_web_app_client_id, which also gives 3000.
        Activity noClientId = Robolectric.buildActivity(TestSupport.BlankStringActivity.class).setup().get();
        assertEquals(3000, run(() -> NZGoogleGames.login(noClientId)).getCode());

        // With APP_ID put back, login succeeds, so an earlier setup failure is not remembered
        // between calls.
        metaData.putString("com.google.android.gms.games.APP_ID", appId.toString());
        assertTrue(run(() -> NZGoogleGames.login(activity)).isSuccess());
        assertTrue(run(() -> NZGoogleGames.logout(activity)).isSuccess());
        assertTrue(logoutFlag());
    }

    @Test
    public void playServicesUnavailableShowsTheErrorDialogThen4010() throws Exception {
        start(false);
        PlayGamesStandIn.signIn("g1");
        // With availability set to SERVICE_MISSING, login shows an error dialog and waits for it.
        // Pressing its positive button ends the login with 4010.
        PlayGamesStandIn.setAvailability(ConnectionResult.SERVICE_MISSING);
        Future<NZResult<Void>> login = async(() -> NZGoogleGames.login(activity));
        // Passing null lets any showing dialog count.
        awaitDialog(null).getButton(BUTTON_POSITIVE).performClick();
        assertEquals(4010, await(login).getCode());
        assertFalse(NZGoogleGames.isLoggedIn());
    }
}
