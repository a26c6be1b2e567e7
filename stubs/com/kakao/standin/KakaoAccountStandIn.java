// Stand-in state for the Kakao sign-in services (com.kakao.auth.Session, KakaoWebViewActivity and
// com.kakao.usermgmt.UserManagement answer from it): the Kakao account signed in on the device,
// the users connected (signed up) to the app, and the refresh tokens that logins issued.
package com.kakao.standin;

import com.kakao.auth.KakaoSDK;
import com.kakao.usermgmt.response.model.UserProfile;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class KakaoAccountStandIn {
    /** The Kakao account signed in on the device; null: none, so a Kakao login fails. */
    public static volatile UserProfile account;
    /** The user ids connected to the app: a signup adds the user, an unlink removes it. */
    public static final Set<Long> connectedUsers = new HashSet<Long>();
    /** Valid refresh tokens, with their user id. Clearing it ends every saved session. */
    public static final Map<String, Long> refreshTokens = new HashMap<String, Long>();

    private KakaoAccountStandIn() {
    }

    /** Signs the account in on the device: the next Kakao login signs in this user. */
    public static UserProfile signIn(long userId, String nickname, String uuid, long serviceUserId) {
        account = new UserProfile(userId, nickname, uuid, serviceUserId,
                "https://profile.kakao.test/" + userId + ".png", "https://profile.kakao.test/" + userId + "_s.png");
        return account;
    }

    /** Forgets the account, the connections and the tokens, and the SDK's session in memory. */
    public static synchronized void reset() {
        account = null;
        synchronized (connectedUsers) {
            connectedUsers.clear();
        }
        synchronized (refreshTokens) {
            refreshTokens.clear();
        }
        KakaoSDK.reset();
    }
}
