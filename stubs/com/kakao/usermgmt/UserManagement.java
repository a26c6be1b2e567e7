// Stand-in for the Kakao SDK's com.kakao.usermgmt.UserManagement: the signed-in user's profile,
// the app connection (signup, unlink) and logout, answered from KakaoAccountStandIn for the open
// Session.
package com.kakao.usermgmt;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.standin.KakaoAccountStandIn;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

import java.util.Iterator;

public final class UserManagement {

    private UserManagement() {
    }

    public static void requestMe(ResponseCallback<UserProfile> callback) {
        UserProfile account = openAccount(callback);
        if (account != null) {
            callback.onSuccess(account);
        }
    }

    public static void requestSignup(ResponseCallback<Long> callback) {
        UserProfile account = openAccount(callback);
        if (account == null) {
            return;
        }
        synchronized (KakaoAccountStandIn.connectedUsers) {
            KakaoAccountStandIn.connectedUsers.add(account.getId());
        }
        callback.onSuccess(account.getId());
    }

    /** Disconnects the user from the app, ends all of its sessions and closes this one. */
    public static void requestUnlink(ResponseCallback<Long> callback) {
        UserProfile account = openAccount(callback);
        if (account == null) {
            return;
        }
        synchronized (KakaoAccountStandIn.connectedUsers) {
            KakaoAccountStandIn.connectedUsers.remove(account.getId());
        }
        synchronized (KakaoAccountStandIn.refreshTokens) {
            Iterator<Long> userIds = KakaoAccountStandIn.refreshTokens.values().iterator();
            while (userIds.hasNext()) {
                if (userIds.next() == account.getId()) {
                    userIds.remove();
                }
            }
        }
        Session.getCurrentSession().close();
        callback.onSuccess(account.getId());
    }

    public static void requestLogout(LogoutResponseCallback callback) {
        Session session = Session.getCurrentSession();
        UserProfile account = KakaoAccountStandIn.account;
        if (session != null) {
            session.close();
        }
        callback.onSuccess(account == null ? 0L : account.getId());
    }

    // The account of the open session, or null after telling the callback that it is closed.
    private static UserProfile openAccount(ResponseCallback<?> callback) {
        Session session = Session.getCurrentSession();
        UserProfile account = KakaoAccountStandIn.account;
        if (session == null || !session.isOpened() || account == null) {
            callback.onFailure(new ErrorResult(-401, "session is closed"));
            return null;
        }
        return account;
    }
}
