// Stand-in state for the Kakao game, game shop, KakaoTalk and friends services (com.kakao.game
// .GameAPI answers from it): the social data a run sets up for the signed-in Kakao user, and a
// record of what was sent.
package com.kakao.standin;

import com.kakao.friends.response.model.FriendInfo;
import com.kakao.game.response.model.ExtendedFriendInfo;
import com.kakao.game.response.model.InvitationEvent;
import com.kakao.game.response.model.InvitationSender;
import com.kakao.game.response.model.InvitationState;
import com.kakao.gameshop.sdk.response.model.CoinBalance;
import com.kakao.gameshop.sdk.response.model.UserOrder;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.kakaotalk.response.model.ChatInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class KakaoSocialStandIn {
    public static final List<FriendInfo> invitableFriends = new ArrayList<FriendInfo>();
    public static final List<FriendInfo> reachInvitableFriends = new ArrayList<FriendInfo>();
    public static final List<FriendInfo> registeredFriends = new ArrayList<FriendInfo>();
    public static final List<ExtendedFriendInfo> recommendedFriends = new ArrayList<ExtendedFriendInfo>();
    public static final List<ChatInfo> multiChats = new ArrayList<ChatInfo>();
    public static final List<InvitationEvent> invitationEvents = new ArrayList<InvitationEvent>();
    /** Joined users per invitation event id. */
    public static final Map<Integer, List<InvitationState>> invitationStates = new HashMap<Integer, List<InvitationState>>();
    /** Who invited me, per invitation event id. */
    public static final Map<Integer, InvitationSender> invitationSenders = new HashMap<Integer, InvitationSender>();
    /** Plus friend ids the user is a friend of. */
    public static final Set<Integer> plusFriends = new HashSet<Integer>();
    public static final List<UserOrder> userOrders = new ArrayList<UserOrder>();
    /** Each message sent: kind, to (uuid or chat id), templateId, args (a copy), image (for image messages). */
    public static final List<Map<String, Object>> sentMessages = new ArrayList<Map<String, Object>>();
    /** The files uploaded as game images, by their answered url. */
    public static final Map<String, String> uploadedImages = new HashMap<String, String>();
    /** null: the user has no KakaoTalk profile. */
    public static KakaoTalkProfile talkProfile;
    /** What the agreement view answers; null when there is nothing to agree to. */
    public static Map<String, String> agreements;
    public static CoinBalance coinBalance;
    /**
     * Billing: the payment screen answers unpaid while this is null. Only test code sets it, and the
     * screen then answers paid with this order token.
     */
    public static String paidOrderToken;

    private KakaoSocialStandIn() {
    }

    public static void reset() {
        invitableFriends.clear();
        reachInvitableFriends.clear();
        registeredFriends.clear();
        recommendedFriends.clear();
        multiChats.clear();
        invitationEvents.clear();
        invitationStates.clear();
        invitationSenders.clear();
        plusFriends.clear();
        userOrders.clear();
        sentMessages.clear();
        uploadedImages.clear();
        talkProfile = null;
        agreements = null;
        coinBalance = null;
        paidOrderToken = null;
    }

    /** The page of the list that starts at offset and holds at most limit items. */
    public static <T> List<T> page(List<T> list, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), list.size());
        int to = (int) Math.min((long) from + Math.max(limit, 0), list.size());
        return new ArrayList<T>(list.subList(from, to));
    }
}
