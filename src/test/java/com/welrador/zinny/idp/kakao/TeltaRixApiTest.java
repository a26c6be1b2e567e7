/*
 * Tests the TeltaRixAPI and TeltaRixShop routes of InterfaceBrokerHandler, with
 * KakaoAccountStandIn and KakaoSocialStandIn playing the Kakao services and PlatformServer playing
 * the platform. setUp resets login, core and Kakao statics, signs in Kakao user 1 and fills the
 * friend lists. u2 and u3 are also registered as platform players under kakao2, so they are the
 * only friends with player ids. Requests are built by json, run blocking on a worker through
 * TestSupport.run and parsed back by call, and get asserts code 200 before it reads a content key.
 * Flows that need screens are driven by building the activities the SDK started and handing their
 * results back.
 */
package com.welrador.zinny.idp.kakao;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.welrador.zinny.TestSupport.async;
import static com.welrador.zinny.TestSupport.await;
import static com.welrador.zinny.TestSupport.awaitDialog;
import static com.welrador.zinny.TestSupport.idleUntil;
import static com.welrador.zinny.TestSupport.run;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.kakao.friends.response.model.FriendInfo;
import com.kakao.game.response.model.ExtendedFriendInfo;
import com.kakao.game.response.model.InvitationEvent;
import com.kakao.game.response.model.InvitationSender;
import com.kakao.game.response.model.InvitationState;
import com.kakao.gameshop.sdk.response.model.CoinBalance;
import com.kakao.gameshop.sdk.response.model.UserOrder;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.kakaotalk.response.model.ChatInfo;
import com.kakao.standin.KakaoAccountStandIn;
import com.kakao.standin.KakaoGameShopActivity;
import com.kakao.standin.KakaoSocialStandIn;
import com.welrador.zinny.NZApplication;
import com.welrador.zinny.NZAuth;
import com.welrador.zinny.NZAuthActivity;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.TestSupport;
import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.sdk.R;
import com.welrador.zinny.standin.PlatformServer;
import com.welrador.zinny.ui.AgreementManager;
import com.welrador.zinny.ui.KakaoAgreementManager;

import org.json.simple.JSONValue;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class TeltaRixApiTest {
    /**
     * The push route the platform records. Tests read its recorded requests to see social pushes.
     */
    private static final String PUSH = "push://v2/push/sendByPlayerIds";
    private Activity activity;
    /**
     * This is the same map the infodesk serves, so puts made before start change what start reads.
     */
    private Map<String, Object> sdk;
    /**
     * Maps a friend's uuid to the player id from registerPlayer. Insertion order keeps values() as
     * u2 then u3, which assertions compare as a list.
     */
    private final Map<String, String> players = new LinkedHashMap<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetLogin();
        TestSupport.resetCore();
        TestSupport.clearStatics(NZTeltaRixAPI.class, KakaoManager.class);
        // plusFriendIds is reset by name so ids saved by one test's agreement page do not reach a
        // later first login.
        ReflectionHelpers.setStaticField(KakaoAgreementManager.class, "plusFriendIds", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = (Map<String, Object>) PlatformServer.getInfodesk().get("sdk");
        KakaoAccountStandIn.reset();
        // requestMe later reads this back as id 1, uuid u1, serviceUserId 11 and nickname me.
        KakaoAccountStandIn.signIn(1L, "me", "u1", 11L);
        KakaoSocialStandIn.reset();
        KakaoSocialStandIn.talkProfile = new KakaoTalkProfile("Neo", "neo.png", "KR");
        KakaoSocialStandIn.agreements = map("E001", "y", "N002", "y");
        // Friend ids 2 to 4 become registered friends, 5 to 7 invitable, 8 reach-invitable, and 9
        // and 10 recommended (as ExtendedFriendInfo). Each has uuid "u"+id and nickname "f"+id.
        for (int id = 2; id <= 10; id++) {
            List<FriendInfo> list = id <= 4 ? KakaoSocialStandIn.registeredFriends : id <= 7 ? KakaoSocialStandIn.invitableFriends
                    : id == 8 ? KakaoSocialStandIn.reachInvitableFriends : null;
            if (list == null) {
                KakaoSocialStandIn.recommendedFriends.add(new ExtendedFriendInfo(id, "u" + id, "f" + id, null));
            } else {
                list.add(new FriendInfo(id, "u" + id, "f" + id, null));
            }
        }
        // Only u2 and u3 are players. u4 is a registered friend without a player id unless a test
        // registers it.
        players.put("u2", PlatformServer.registerPlayer("kakao2", "2"));
        players.put("u3", PlatformServer.registerPlayer("kakao2", "3"));
        // Two multi chats, 100 and 101, which the chat tests page through.
        KakaoSocialStandIn.multiChats.addAll(asList(new ChatInfo(100, "c100", null, 3), new ChatInfo(101, "c101", null, 4)));
    }

    private void start() throws Exception {
        assertEquals(200, run(() -> NZApplication.start(activity)).getCode());
    }

    /** Plays the system: opens the NZAuthActivity the SDK started. */
    private Activity openAuth() {
        Intent[] started = new Intent[1];
        // Unlike the Google test, this takes the first started intent without checking its
        // component.
        idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(NZAuthActivity.class, started[0]).setup().get();
    }

    /** Opens the screen the auth activity started for result (the Kakao screen answers OK) and hands back its result. */
    private void answer(Activity auth, Class<? extends Activity> screen) {
        // Pops the for-result start and builds the requested screen from its intent.
        Intent intent = shadowOf(auth).getNextStartedActivityForResult().intent;
        shadowOf(auth).getNextStartedActivity(); // the same start, also kept in the plain list
        Activity shown = Robolectric.buildActivity(screen, intent).setup().get();
        // The screen sets its result while starting up, and that code and data go back to the auth
        // activity matched by the same intent.
        shadowOf(auth).receiveResult(intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
    }

    private int kakaoLogin() throws Exception {
        // Logs in through the kakao2 idp. The test thread then plays the Kakao web login screen,
        // which answers OK.
        Future<NZResult<Void>> login = async(() -> NZAuth.login(activity, "kakao2"));
        answer(openAuth(), com.kakao.auth.authorization.authcode.KakaoWebViewActivity.class);
        return await(login).getCode();
    }

    private void login() throws Exception {
        start();
        assertEquals(200, kakaoLogin());
    }

    private static <V> Map<String, V> map(Object... kv) {
        Map<String, V> map = new LinkedHashMap<>();
        // Reads arguments as key and value pairs in order. An odd count runs past the array and
        // throws.
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], (V) kv[i + 1]);
        }
        return map;
    }

    private static String json(String api, Object... params) {
        return JSONValue.toJSONString(map("uri", "Zinny://" + api, "parameters", map(params)));
    }

    private static Map<String, Object> call(String api, Object... params) throws Exception {
        // json-simple parses integers as Long, which is why code() goes through Number and the
        // assertions compare with values such as 3L.
        return (Map<String, Object>) JSONValue.parse(run(() -> InterfaceBrokerHandler.request(json(api, params))));
    }

    private static int code(Map<String, Object> answer) {
        return ((Number) answer.get("code")).intValue();
    }

    private static <T> T get(Map<String, Object> answer, String key) {
        // The whole answer is the failure message, so a non-200 code shows what came back.
        assertEquals(answer.toString(), 200, code(answer));
        return (T) ((Map<String, Object>) answer.get("content")).get(key);
    }

    private static List<Object> field(Object list, String key) {
        List<Object> values = new ArrayList<>();
        for (Map<String, Object> item : (List<Map<String, Object>>) list) {
            values.add(item.get(key));
        }
        return values;
    }

    private static List<String> sent() {
        List<String> sent = new ArrayList<>();
        for (Map<String, Object> m : KakaoSocialStandIn.sentMessages) {
            // Renders each recorded message as "kind to templateId", for example "invite u5 t-u5".
            sent.add(m.get("kind") + " " + m.get("to") + " " + m.get("templateId"));
        }
        return sent;
    }

    @Test
    public void profileAndTalkProfile() throws Exception {
        start();
        // Before login, requestMe answers 4010.
        assertEquals(4010, code(call("TeltaRixAPI.requestMe")));
        login();
        Map<String, Object> me = get(call("TeltaRixAPI.requestMe"), "userProfile");
        assertEquals(asList(1L, "u1", 11L, "me"), asList(me.get("id"), me.get("uuid"), me.get("serviceUserId"), me.get("nickname")));
        assertEquals("Neo", ((Map<String, Object>) get(call("TeltaRixAPI.requestTalkProfile"), "result")).get("nickname"));
        KakaoSocialStandIn.talkProfile = null;
        // With no talk profile available, the route answers 4010.
        assertEquals(4010, code(call("TeltaRixAPI.requestTalkProfile")));
    }

    @Test
    public void friendListsPageAndRegisteredFriendsAreOnlyPlayers() throws Exception {
        start();
        // The invitable friends are u5, u6 and u7, so the total is 3, and offset 1 with limit 1
        // gives u6.
        Map<String, Object> answer = call("TeltaRixAPI.requestInvitableFriends", "offset", 1, "limit", 1);
        assertEquals(3L, (long) get(answer, "totalCount"));
        assertEquals(asList("u6"), field(get(answer, "friendInfoList"), "uuid"));

        answer = call("TeltaRixAPI.requestRegisteredFriends", "offset", 0, "limit", 10);
        // totalCount counts all three registered friends, but the list holds only u2 and u3, the
        // two with player ids.
        assertEquals(3L, (long) get(answer, "totalCount"));
        assertEquals(asList("u2", "u3"), field(get(answer, "friendInfoList"), "uuid"));
        assertEquals(new ArrayList<>(players.values()), field(get(answer, "friendInfoList"), "playerId"));
        answer = call("TeltaRixAPI.requestRegisteredFriends", "offset", 2, "limit", 10);
        // Offset 2 reaches only u4, who is not a player, so the list is empty.
        assertEquals(asList(), get(answer, "friendInfoList"));

        answer = call("TeltaRixAPI.requestRecommendedInvitableFriends", "offset", 1, "limit", 5);
        // The recommended friends are u9 and u10, so the total is 2 and offset 1 leaves u10.
        assertEquals(2L, (long) get(answer, "totalCount"));
        assertEquals(asList("u10"), field(get(answer, "recommendedInvitableFriends"), "uuid"));

        // A negative offset or a zero limit gives 4000.
        assertEquals(4000, code(call("TeltaRixAPI.requestInvitableFriends", "offset", -1, "limit", 1)));
        assertEquals(4000, code(call("TeltaRixAPI.requestRegisteredFriends", "offset", 0, "limit", 0)));
        assertEquals(4000, code(call("TeltaRixAPI.requestRecommendedInvitableFriends", "offset", -1, "limit", 1)));

        // the broker: a route that throws (no offset) answers 4001, an unknown route 3001
        assertEquals(4001, code(call("TeltaRixAPI.requestInvitableFriends", "limit", 1)));
        assertEquals(3001, code(call("TeltaRixAPI.requestNothing")));
    }

    @Test
    public void reachGamesListReachInvitableFriends() throws Exception {
        // With isReachTeltaRix set, the invitable list comes from the reach-invitable friends,
        // which holds only u8.
        sdk.put("isReachTeltaRix", true);
        start();
        assertEquals(asList("u8"), field(get(call("TeltaRixAPI.requestInvitableFriends", "offset", 0, "limit", 9), "friendInfoList"), "uuid"));
    }

    @Test
    public void messagesToListedFriendsRecordTemplateAndArgs() throws Exception {
        start();
        // Fetches all three lists first. The sends below only reach friends from a list already
        // fetched.
        call("TeltaRixAPI.requestInvitableFriends", "offset", 0, "limit", 9);
        call("TeltaRixAPI.requestRegisteredFriends", "offset", 0, "limit", 9);
        call("TeltaRixAPI.requestRecommendedInvitableFriends", "offset", 0, "limit", 9);
        // A small PNG on disk gives SendImageMessage a real file to attach.
        File image = File.createTempFile("image", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String[][] sends = {{"SendInviteMessage", "u5"}, {"SendNewInviteMessage", "u6"}, {"SendGameMessage", "u2"},
                {"SendNewGameMessage", "u3"}, {"SendRecommendedInviteMessage", "u9"}, {"SendNewRecommendedInviteMessage", "u10"},
                {"SendImageMessage", "u4"}};
        for (String[] send : sends) {
            assertEquals(true, get(call("TeltaRixAPI.request" + send[0], "kakaoFriendInfo", map("uuid", send[1]),
                    "templateId", "t-" + send[1], "args", map("level", "3"), "imagePath", image.getPath()), "result"));
        }
        assertEquals(asList("invite u5 t-u5", "newInvite u6 t-u6", "game u2 t-u2", "newGame u3 t-u3", "recommendedInvite u9 t-u9",
                "newRecommendedInvite u10 t-u10", "image u4 t-u4"), sent());
        for (Map<String, Object> message : KakaoSocialStandIn.sentMessages) {
            // Each recorded message holds the given args both under the plain key and under the
            // ${level} key.
            assertEquals(map("level", "3", "${level}", "3"), message.get("args"));
        }
        assertNotNull(KakaoSocialStandIn.sentMessages.get(6).get("image"));

        Map<String, Object> u2 = map("uuid", "u2");
        // u99 was in no list, so the send gives 9999.
        assertEquals(9999, code(call("TeltaRixAPI.requestSendGameMessage", "kakaoFriendInfo", map("uuid", "u99"), "templateId", "t")));
        // u2 is a registered friend, not a recommended one, so the recommended send gives 9999.
        assertEquals(9999, code(call("TeltaRixAPI.requestSendRecommendedInviteMessage", "kakaoFriendInfo", u2, "templateId", "t")));
        // Without a templateId, the send gives 4000.
        assertEquals(4000, code(call("TeltaRixAPI.requestSendInviteMessage", "kakaoFriendInfo", u2)));
        assertEquals(4000, code(call("TeltaRixAPI.requestSendNewRecommendedInviteMessage", "kakaoFriendInfo", map("uuid", "u9"))));
        // An empty imagePath gives 9999.
        assertEquals(9999, code(call("TeltaRixAPI.requestSendImageMessage", "kakaoFriendInfo", u2, "templateId", "t", "imagePath", "")));
        // None of the failed calls added a message: the count is still the seven from the loop.
        assertEquals(7, KakaoSocialStandIn.sentMessages.size());
    }

    @Test
    public void multiChatMessagesGoOnlyToListedChats() throws Exception {
        start();
        // Limit 1 lists only chat 100 out of the total of 2.
        Map<String, Object> answer = call("TeltaRixAPI.requestMultiChatList", "offset", 0, "limit", 1);
        assertEquals(2L, (long) get(answer, "totalCount"));
        assertEquals(asList(100L), field(get(answer, "chatInfoList"), "chatId"));
        Map<String, Object> chat = ((List<Map<String, Object>>) get(answer, "chatInfoList")).get(0);
        // The chat map from the answer is passed straight back as kakaoChatInfo.
        assertEquals(true, get(call("TeltaRixAPI.requestSendMultiChatMessage", "kakaoChatInfo", chat, "templateId", "m1"), "result"));
        assertEquals(true, get(call("TeltaRixAPI.requestSendNewMultiChatMessage", "kakaoChatInfo", chat, "templateId", "m2"), "result"));
        // Chat 101 exists but was not in the fetched page, so the send gives 9999.
        assertEquals(9999, code(call("TeltaRixAPI.requestSendMultiChatMessage", "kakaoChatInfo", map("chatId", 101), "templateId", "m3")));
        assertEquals(asList("multiChat 100 m1", "newMultiChat 100 m2"), sent());
    }

    @Test
    public void invitationEventsStatesAndSender() throws Exception {
        for (int id = 1; id <= 2; id++) {
            // The arguments are id, enabled, startsAt (1000 times id), endsAt (2000 times id), a
            // max of 5 sender rewards, "gem"+id, "coin", the URL and a receiver count equal to id,
            // as the event-2 assertion reads them.
            KakaoSocialStandIn.invitationEvents.add(new InvitationEvent(id, true, 1000L * id, 2000L * id, 5, "gem" + id, "coin", "https://inv/" + id, id));
        }
        KakaoSocialStandIn.invitationStates.put(1, asList(new InvitationState(2, "f2", "ready"), new InvitationState(4, "f4", "ready")));
        KakaoSocialStandIn.invitationSenders.put(1, new InvitationSender(3, "f3"));
        KakaoSocialStandIn.invitationSenders.put(2, new InvitationSender(4, "f4"));
        start();
        List<Map<String, Object>> events = get(call("TeltaRixAPI.requestInvitationEventList"), "invitationEventList");
        assertEquals(asList("https://inv/1", "https://inv/2"), field(events, "invitationUrl"));
        Map<String, Object> event = get(call("TeltaRixAPI.requestInvitationEvent", "id", 2), "invitationEvent");
        assertEquals(asList(2L, true, 2000L, 4000L, 5L, "gem2", "coin", 2L), asList(event.get("id"), event.get("enabled"), event.get("startsAt"),
                event.get("endsAt"), event.get("maxSenderRewardsCount"), event.get("senderReward"), event.get("receiverReward"), event.get("totalReceiversCount")));

        List<Map<String, Object>> states = get(call("TeltaRixAPI.requestInvitationStates", "eventId", 1), "invitationStates");
        // Event 1 has states for users 2 and 4, but only u2 is a player, so one playerId comes
        // back.
        assertEquals(asList(players.get("u2")), field(states, "playerId"));
        Map<String, Object> sender = get(call("TeltaRixAPI.requestInvitationSender", "eventId", 1), "invitationSender");
        assertEquals(players.get("u3"), sender.get("playerId"));
        // Event 2's sender is user 4, who has no player id, and the call gives 4002.
        assertEquals(4002, code(call("TeltaRixAPI.requestInvitationSender", "eventId", 2)));
    }

    @Test
    public void plusFriendCheckAndAdd() throws Exception {
        start();
        // Adding plus friend 500 makes both the add answer and the next check report isFriend
        // true.
        assertEquals(false, get(call("TeltaRixAPI.requestCheckPlusFriend", "plusFriendId", 500), "isFriend"));
        assertEquals(true, get(call("TeltaRixAPI.requestAddPlusFriend", "plusFriendId", 500), "isFriend"));
        assertEquals(true, get(call("TeltaRixAPI.requestCheckPlusFriend", "plusFriendId", 500), "isFriend"));
    }

    @Test
    public void messageBlockDialogAnswersTheProfilesBlockFlag() throws Exception {
        login();
        AlertDialog dialog = null;
        // Negative is pressed first, then positive. Each round waits for a dialog that differs
        // from the previous round's.
        for (int button : new int[]{BUTTON_NEGATIVE, BUTTON_POSITIVE}) {
            Future<String> answer = async(() -> InterfaceBrokerHandler.request(json("TeltaRixAPI.showMessageBlockDialog")));
            dialog = awaitDialog(dialog);
            dialog.getButton(button).performClick();
            // The negative button answers true and leaves msgBlocked true in the profile. The
            // positive button gives false for both.
            assertEquals(button == BUTTON_NEGATIVE, get((Map<String, Object>) JSONValue.parse(await(answer)), "result"));
            Map<String, Object> me = get(call("TeltaRixAPI.requestMe"), "userProfile");
            assertEquals(button == BUTTON_NEGATIVE, me.get("msgBlocked"));
        }
    }

    @Test
    public void kakaoAgreementsAreStoredAndThePushChoiceToasted() throws Exception {
        login();
        // After login, AgreementManager holds the same agreement map that setUp gave
        // KakaoSocialStandIn.
        assertEquals(map("E001", "y", "N002", "y"), AgreementManager.getAgreements());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You agreed to receive push notifications"));
    }

    private Map<String, Object> pay() throws Exception {
        // startPayment opens NZAuthActivity, which starts KakaoGameShopActivity for result. answer
        // hands that screen's result back.
        Future<String> answer = async(() -> InterfaceBrokerHandler.request(json("TeltaRixShop.startPayment",
                "itemCode", "gem100", "developerPayload", "dp", "phase", "live")));
        answer(openAuth(), KakaoGameShopActivity.class);
        return (Map<String, Object>) JSONValue.parse(await(answer));
    }

    @Test
    public void gameShopPaymentOrdersAndCoins() throws Exception {
        login();
        // While no paidOrderToken is set, the answer's code equals RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, code(pay()));
        KakaoSocialStandIn.paidOrderToken = "order-token-1";
        assertEquals("order-token-1", get(pay(), "orderToken"));

        assertEquals(200, code(call("TeltaRixShop.showPaymentList")));
        // showPaymentList starts the shop screen directly from the caller's activity.
        assertEquals(KakaoGameShopActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        for (String date : new String[]{"20240101", "20240201", "20240301"}) {
            KakaoSocialStandIn.userOrders.add(new UserOrder(map("date", date, "tradeNo", "t" + date, "itemCode", "gem",
                    "gCenterAppId", "g1", "orderToken", "o" + date)));
        }
        // The date window drops the first of the three orders, leaving two. Offset 1 then skips
        // the second, so only the third comes back.
        List<Map<String, Object>> orders = get(call("TeltaRixShop.loadUserOrderList",
                "fromDate", "20240115", "toDate", "20240331", "offset", 1, "limit", 5), "userOrderList");
        assertEquals(asList("t20240301"), field(orders, "tradeNo"));
        assertEquals(asList("o20240301", "gem", "g1"), asList(orders.get(0).get("orderToken"), orders.get(0).get("itemCode"), orders.get(0).get("gCenterAppId")));

        // The amount is the sum of the first three arguments: 100 + 20 + 5 = 125. The rest come
        // back as given.
        KakaoSocialStandIn.coinBalance = new CoinBalance(100, 20, 5, 3, 7);
        Map<String, Object> coins = get(call("TeltaRixShop.loadCoinBalance"), "coinBalance");
        assertEquals(asList(125L, 100L, 20L, 5L, 3L, 7L), asList(coins.get("amount"), coins.get("amountPaid"), coins.get("amountBonus"),
                coins.get("amountEvent"), coins.get("toBeExpired"), coins.get("checkExpireDay")));
    }

    /** The agreement page (another idp's) keeps plus friend ids, as the first login later reads them. */
    private void agreeOnThePage(String url) throws Exception {
        // Shows the agreement dialog for the google idp and waits for it to appear.
        Future<NZResult<Void>> page = async(() -> KakaoAgreementManager.showAgreement(activity, "google", "new"));
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = dialog.findViewById(R.id.zinny_sdk_agreement_kakao_webview);
        // Feeding the URL to the WebView's client acts as the page moving to that address, and
        // this answers the agreement.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        assertEquals(200, await(page).getCode());
    }

    @Test
    public void firstLoginAddsPlusFriendsAndPushesToThatManyFriends() throws Exception {
        // With u4 registered there are three players and a receiver count of 2, so the push goes
        // to two distinct players among them.
        players.put("u4", PlatformServer.registerPlayer("kakao2", "4"));
        sdk.put("socialPushMessage", "${nickname} started playing");
        sdk.put("socialPushReceiverCount", 2);
        start();
        agreeOnThePage("zinny://AgreementOk?E001=y&plusFriendId=301&plusFriendId=302");
        login();
        // Adding plus friends and sending the push happen after login returns, so the test waits
        // for both.
        idleUntil(() -> !PlatformServer.getRequests(PUSH).isEmpty() && KakaoSocialStandIn.plusFriends.size() == 2);
        assertEquals(new HashSet<>(asList(301, 302)), KakaoSocialStandIn.plusFriends);
        Map<String, Object> push = (Map<String, Object>) PlatformServer.getRequests(PUSH).get(0).get("body");
        // ${nickname} is replaced by the talk profile nickname, Neo.
        assertEquals("Neo started playing", push.get("contentText"));
        List<String> ids = (List<String>) push.get("playerIds");
        assertEquals(2, new HashSet<>(ids).size());
        assertTrue(players.values().containsAll(ids));
    }

    @Test
    public void firstLoginPushesToAllFriendsWhenFewerAndOnce() throws Exception {
        sdk.put("socialPushMessage", "hi from ${nickname}");
        // The receiver count of 5 is larger than the two players, so the push must reach both of
        // them.
        sdk.put("socialPushReceiverCount", 5);
        start();
        // a login that the platform never answered must not push a second time later
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Without an active network, this login gives 1001. The network is restored before the
        // second login.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(1001, kakaoLogin());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertEquals(200, kakaoLogin());
        idleUntil(() -> !PlatformServer.getRequests(PUSH).isEmpty());
        // Idles one more second after the first push so that any second push would be recorded
        // before counting.
        long settled = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(1, PlatformServer.getRequests(PUSH).size());
        Map<String, Object> push = (Map<String, Object>) PlatformServer.getRequests(PUSH).get(0).get("body");
        assertEquals("hi from Neo", push.get("contentText"));
        assertEquals(new HashSet<>(players.values()), new HashSet<>((List<String>) push.get("playerIds")));
    }
}
