// Stand-in for the Kakao game SDK's com.kakao.game.GameAPI (with the game shop calls it carries):
// answers from the social data the run sets up on com.kakao.standin.KakaoSocialStandIn, pages by
// offset and limit, and records each message sent. The payment screen is billing: it answers unpaid
// unless test code sets KakaoSocialStandIn.paidOrderToken.
package com.kakao.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;

import com.kakao.friends.response.FriendsResponse;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.game.response.ExtendedFriendsResponse;
import com.kakao.game.response.GameImageResponse;
import com.kakao.game.response.InvitationEventListResponse;
import com.kakao.game.response.InvitationEventResponse;
import com.kakao.game.response.InvitationSenderResponse;
import com.kakao.game.response.InvitationStatesResponse;
import com.kakao.game.response.PlusFriendResponse;
import com.kakao.game.response.model.ExtendedFriendInfo;
import com.kakao.game.response.model.InvitationEvent;
import com.kakao.game.response.model.InvitationState;
import com.kakao.gameshop.sdk.response.CoinBalanceResponse;
import com.kakao.gameshop.sdk.response.UserOrderListResponse;
import com.kakao.gameshop.sdk.response.model.CoinBalance;
import com.kakao.gameshop.sdk.response.model.UserOrder;
import com.kakao.kakaotalk.ChatFilterBuilder;
import com.kakao.kakaotalk.callback.TalkResponseCallback;
import com.kakao.kakaotalk.response.ChatListResponse;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.kakaotalk.response.model.ChatInfo;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.standin.KakaoAccountStandIn;
import com.kakao.standin.KakaoGameShopActivity;
import com.kakao.standin.KakaoSocialStandIn;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GameAPI {
    /** The request code the payment screen answers with. */
    public static final int PAYMENT_REQUEST_CODE = 2001;
    /** The payment screen's result code for a paid order; the order token is in "order_token". */
    public static final int PAYMENT_RESULT_PAID = 86;

    private GameAPI() {
    }

    public static void requestInvitableFriends(ResponseCallback<FriendsResponse> callback, InvitableFriendContext context) {
        callback.onSuccess(friends(KakaoSocialStandIn.invitableFriends, context.offset, context.limit));
    }

    public static void requestReachInvitableFriends(ResponseCallback<FriendsResponse> callback, ReachInvitableFriendContext context) {
        callback.onSuccess(friends(KakaoSocialStandIn.reachInvitableFriends, context.offset, context.limit));
    }

    public static void requestRegisteredFriends(ResponseCallback<FriendsResponse> callback, RegisteredFriendContext context) {
        callback.onSuccess(friends(KakaoSocialStandIn.registeredFriends, context.offset, context.limit));
    }

    public static void requestRecommendedInvitableFriends(ResponseCallback<ExtendedFriendsResponse> callback, InvitableFriendContext context) {
        List<ExtendedFriendInfo> all = KakaoSocialStandIn.recommendedFriends;
        callback.onSuccess(new ExtendedFriendsResponse(all.size(), KakaoSocialStandIn.page(all, context.offset, context.limit)));
    }

    private static FriendsResponse friends(List<FriendInfo> all, int offset, int limit) {
        return new FriendsResponse(all.size(), KakaoSocialStandIn.page(all, offset, limit));
    }

    public static void requestSendInviteMessage(TalkResponseCallback<Boolean> callback, FriendInfo friendInfo, String templateId, Map<String, String> args) {
        send(callback, "invite", friendInfo, templateId, args, null);
    }

    public static void requestSendNewInviteMessage(TalkResponseCallback<Boolean> callback, FriendInfo friendInfo, String templateId, Map<String, String> args) {
        send(callback, "newInvite", friendInfo, templateId, args, null);
    }

    public static void requestSendGameMessage(TalkResponseCallback<Boolean> callback, FriendInfo friendInfo, String templateId, Map<String, String> args) {
        send(callback, "game", friendInfo, templateId, args, null);
    }

    public static void requestSendNewGameMessage(TalkResponseCallback<Boolean> callback, FriendInfo friendInfo, String templateId, Map<String, String> args) {
        send(callback, "newGame", friendInfo, templateId, args, null);
    }

    public static void requestSendRecommendedInviteMessage(TalkResponseCallback<Boolean> callback, ExtendedFriendInfo friendInfo, String templateId, Map<String, String> args) {
        send(callback, "recommendedInvite", friendInfo, templateId, args, null);
    }

    public static void requestSendNewRecommendedInviteMessage(TalkResponseCallback<Boolean> callback, ExtendedFriendInfo friendInfo, String templateId, Map<String, String> args) {
        send(callback, "newRecommendedInvite", friendInfo, templateId, args, null);
    }

    public static void requestSendImageMessage(TalkResponseCallback<Boolean> callback, FriendInfo friendInfo, String templateId, Map<String, String> args, Bitmap image) {
        send(callback, "image", friendInfo, templateId, args, image);
    }

    public static void requestSendMultiChatMessage(TalkResponseCallback<Boolean> callback, ChatInfo chatInfo, String templateId, Map<String, String> args) {
        send(callback, "multiChat", chatInfo, templateId, args, null);
    }

    public static void requestSendNewMultiChatMessage(TalkResponseCallback<Boolean> callback, ChatInfo chatInfo, String templateId, Map<String, String> args) {
        send(callback, "newMultiChat", chatInfo, templateId, args, null);
    }

    /** Sends to a friend or chat of the user's social data, and records what was sent. */
    private static void send(TalkResponseCallback<Boolean> callback, String kind, Object receiver, String templateId,
            Map<String, String> args, Bitmap image) {
        if (KakaoSocialStandIn.talkProfile == null) {
            callback.onNotKakaoTalkUser();
            return;
        }
        String to;
        boolean known;
        if (receiver instanceof ChatInfo) {
            to = Long.toString(((ChatInfo) receiver).getChatId());
            known = KakaoSocialStandIn.multiChats.contains(receiver);
        } else {
            to = ((FriendInfo) receiver).getUUID();
            known = KakaoSocialStandIn.invitableFriends.contains(receiver) || KakaoSocialStandIn.reachInvitableFriends.contains(receiver)
                    || KakaoSocialStandIn.registeredFriends.contains(receiver) || KakaoSocialStandIn.recommendedFriends.contains(receiver);
        }
        if (!known) {
            callback.onFailure(new ErrorResult(-400, "receiver is not a friend or chat of the user: " + to));
            return;
        }
        Map<String, Object> message = new LinkedHashMap<String, Object>();
        message.put("kind", kind);
        message.put("to", to);
        message.put("templateId", templateId);
        message.put("args", args == null ? null : new LinkedHashMap<String, String>(args));
        message.put("image", image);
        KakaoSocialStandIn.sentMessages.add(message);
        callback.onSuccess(true);
    }

    public static void requestMultiChatList(TalkResponseCallback<ChatListResponse> callback, GameMultichatContext context) {
        if (KakaoSocialStandIn.talkProfile == null) {
            callback.onNotKakaoTalkUser();
            return;
        }
        // Every chat the stand-in holds is a multi chat.
        List<ChatInfo> all = context.filter.contains(ChatFilterBuilder.ChatFilter.MULTI)
                ? KakaoSocialStandIn.multiChats : new ArrayList<ChatInfo>();
        callback.onSuccess(new ChatListResponse(all.size(), KakaoSocialStandIn.page(all, context.offset, context.limit)));
    }

    public static void requestTalkProfile(TalkResponseCallback<KakaoTalkProfile> callback) {
        KakaoTalkProfile profile = KakaoSocialStandIn.talkProfile;
        if (profile == null) {
            callback.onNotKakaoTalkUser();
        } else {
            callback.onSuccess(profile);
        }
    }

    public static void requestInvitationEventList(ResponseCallback<InvitationEventListResponse> callback) {
        callback.onSuccess(new InvitationEventListResponse(new ArrayList<InvitationEvent>(KakaoSocialStandIn.invitationEvents)));
    }

    /** An unknown event id answers no event. */
    public static void requestInvitationEvent(ResponseCallback<InvitationEventResponse> callback, int eventId) {
        InvitationEvent found = null;
        for (InvitationEvent event : KakaoSocialStandIn.invitationEvents) {
            if (event.getId() == eventId) {
                found = event;
            }
        }
        callback.onSuccess(new InvitationEventResponse(found));
    }

    public static void requestInvitationStates(ResponseCallback<InvitationStatesResponse> callback, int eventId) {
        List<InvitationState> states = KakaoSocialStandIn.invitationStates.get(eventId);
        callback.onSuccess(new InvitationStatesResponse(states == null ? new ArrayList<InvitationState>() : new ArrayList<InvitationState>(states)));
    }

    public static void requestInvitationSender(ResponseCallback<InvitationSenderResponse> callback, int eventId) {
        callback.onSuccess(new InvitationSenderResponse(KakaoSocialStandIn.invitationSenders.get(eventId)));
    }

    /** Keeps the file as a game image and answers its url; a missing file throws. */
    public static GameImageResponse requestGameImageUpload(File imageFile) throws FileNotFoundException {
        // No upload happens: the stub records the local path under a made-up url, whereas the SDK
        // uploads the image file to Kakao's server.
        if (!imageFile.isFile()) {
            throw new FileNotFoundException(imageFile.getPath());
        }
        String imageUrl = "https://game-image.kakao.standin/" + (KakaoSocialStandIn.uploadedImages.size() + 1) + "/" + imageFile.getName();
        KakaoSocialStandIn.uploadedImages.put(imageUrl, imageFile.getPath());
        return new GameImageResponse(imageUrl);
    }

    public static void requestCheckPlusFriend(ResponseCallback<PlusFriendResponse> callback, int plusFriendId) {
        callback.onSuccess(new PlusFriendResponse(KakaoSocialStandIn.plusFriends.contains(plusFriendId)));
    }

    public static void requestAddPlusFriend(ResponseCallback<Boolean> callback, int plusFriendId) {
        KakaoSocialStandIn.plusFriends.add(plusFriendId);
        callback.onSuccess(true);
    }

    /** Answers the agreements the run set up (a copy), or null when there is nothing to agree to. */
    public static void requestShowAgreementView(Activity activity, ResponseCallback<Map<String, String>> callback) {
        // No agreement screen is shown and the activity is not used; the stub answers at once,
        // whereas the SDK shows the agreement screen to the user first.
        Map<String, String> agreements = KakaoSocialStandIn.agreements;
        callback.onSuccess(agreements == null ? null : new LinkedHashMap<String, String>(agreements));
    }

    /** Asks whether to receive the game's messages; the choice becomes the user's block flag. */
    public static void showMessageBlockDialog(Activity activity, final ResponseCallback<Boolean> callback) {
        if (KakaoAccountStandIn.account == null) {
            callback.onFailure(new ErrorResult(-401, "session is closed"));
            return;
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean blocked = which == DialogInterface.BUTTON_NEGATIVE;
                KakaoAccountStandIn.account.setMsgBlocked(blocked);
                callback.onSuccess(blocked);
            }
        };
        new AlertDialog.Builder(activity)
                .setMessage("Receive messages from this game?")
                .setPositiveButton("Receive", listener)
                .setNegativeButton("Block", listener)
                .setCancelable(false)
                .show();
    }

    /** Opens the payment screen for result PAYMENT_REQUEST_CODE. The stand-in does not use paymentInfo. */
    public static void startPaymentActivity(Activity activity, String appKey, String itemCode, String developerPayload,
            String phase, String paymentInfo, Map<String, String> extraParams) {
        Intent intent = new Intent(activity, KakaoGameShopActivity.class);
        intent.putExtra(KakaoGameShopActivity.EXTRA_ITEM_CODE, itemCode);
        activity.startActivityForResult(intent, PAYMENT_REQUEST_CODE);
    }

    /** Opens the order list screen. */
    public static void startPaymentListActivity(Activity activity) {
        activity.startActivity(new Intent(activity, KakaoGameShopActivity.class));
    }

    /** Orders dated from fromDate to toDate (yyyyMMdd, either may be empty), paged. */
    public static void showUserOrderList(ResponseCallback<UserOrderListResponse> callback, int offset, int limit, String fromDate, String toDate) {
        List<UserOrder> orders = new ArrayList<UserOrder>();
        for (UserOrder order : KakaoSocialStandIn.userOrders) {
            String date = order.getDate();
            if ((fromDate == null || fromDate.isEmpty() || date.compareTo(fromDate) >= 0)
                    && (toDate == null || toDate.isEmpty() || date.compareTo(toDate) <= 0)) {
                orders.add(order);
            }
        }
        callback.onSuccess(new UserOrderListResponse(KakaoSocialStandIn.page(orders, offset, limit)));
    }

    /** A user who holds no coins has a zero balance. */
    public static void getCoinBalance(ResponseCallback<CoinBalanceResponse> callback) {
        CoinBalance balance = KakaoSocialStandIn.coinBalance;
        callback.onSuccess(new CoinBalanceResponse(balance == null ? new CoinBalance(0, 0, 0, 0, 0) : balance));
    }
}
