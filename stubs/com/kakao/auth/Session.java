// Stand-in for the Kakao SDK's com.kakao.auth.Session: the app's Kakao login session. open starts
// the login screen for a result; handleActivityResult opens the session for the account that
// KakaoAccountStandIn signs in, or fails with CANCELED_OPERATION; implicitOpen reopens the session
// saved earlier (in preferences) while its refresh token is still valid on the stand-in.
package com.kakao.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.authorization.authcode.KakaoWebViewActivity;
import com.kakao.standin.KakaoAccountStandIn;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps one static session per process, which init replaces, and makes its access and refresh
 * tokens locally as prefixed random UUIDs, while the Kakao SDK gets them from Kakao's
 * authorization server. open ignores its authType and always starts KakaoWebViewActivity, while
 * the SDK picks the login path, such as KakaoTalk, by that type.
 */
public class Session {
    private static final int REQUEST_CODE_LOGIN = 4801;
    private static final String PREF_NAME = "com.kakao.auth.session";
    private static final String KEY_REFRESH_TOKEN = "refreshToken";

    private static Session currentSession;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ISessionCallback> callbacks = new CopyOnWriteArrayList<ISessionCallback>();
    private volatile String accessToken;

    private Session(Context context) {
        this.context = context.getApplicationContext();
    }

    static synchronized void init(Context context) {
        currentSession = (context == null) ? null : new Session(context);
    }

    public static synchronized Session getCurrentSession() {
        return currentSession;
    }

    public void addCallback(ISessionCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isOpened() {
        return accessToken != null;
    }

    public String getAppKey() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("com.kakao.sdk.AppKey");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public void open(AuthType authType, Activity activity) {
        activity.startActivityForResult(new Intent(activity, KakaoWebViewActivity.class), REQUEST_CODE_LOGIN);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_LOGIN) {
            return false;
        }

        UserProfile account = KakaoAccountStandIn.account;
        if (resultCode != Activity.RESULT_OK) {
            notifyCallbacks(new KakaoException(KakaoException.ErrorType.CANCELED_OPERATION, "login is cancelled"));
        } else if (account == null) {
            notifyCallbacks(new KakaoException(KakaoException.ErrorType.AUTHORIZATION_FAILED, "no Kakao account"));
        } else {
            String refreshToken = "kakao-rt-" + UUID.randomUUID();
            synchronized (KakaoAccountStandIn.refreshTokens) {
                KakaoAccountStandIn.refreshTokens.put(refreshToken, account.getId());
            }
            prefs().edit().putString(KEY_REFRESH_TOKEN, refreshToken).commit();
            accessToken = "kakao-at-" + UUID.randomUUID();
            notifyCallbacks(null);
        }
        return true;
    }

    /**
     * False when no session was saved; else true, and the callbacks hear whether it reopened.
     */
    public boolean implicitOpen() {
        String refreshToken = prefs().getString(KEY_REFRESH_TOKEN, null);
        if (refreshToken == null) {
            return false;
        }

        Long userId;
        synchronized (KakaoAccountStandIn.refreshTokens) {
            userId = KakaoAccountStandIn.refreshTokens.get(refreshToken);
        }
        UserProfile account = KakaoAccountStandIn.account;
        if (userId == null || account == null || account.getId() != userId) {
            close();
            notifyCallbacks(new KakaoException(KakaoException.ErrorType.AUTHORIZATION_FAILED, "refresh token is not valid"));
        } else {
            accessToken = "kakao-at-" + UUID.randomUUID();
            notifyCallbacks(null);
        }
        return true;
    }

    public void close() {
        accessToken = null;
        prefs().edit().remove(KEY_REFRESH_TOKEN).commit();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    // Callbacks are told on the main thread, as the SDK tells them.
    private void notifyCallbacks(final KakaoException exception) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ISessionCallback callback : callbacks) {
                    if (exception == null) {
                        callback.onSessionOpened();
                    } else {
                        callback.onSessionOpenFailed(exception);
                    }
                }
            }
        });
    }
}
