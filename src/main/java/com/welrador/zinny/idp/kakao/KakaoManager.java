package com.welrador.zinny.idp.kakao;

import android.app.Activity;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.response.model.UserProfile;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.common.UiThreadManager;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.infodesk.InfodeskData;
import com.welrador.zinny.util.MutexLock;

/**
 * The Kakao user of the open session: its profile (kept after each requestMe), its signup to the
 * app and its unlink. Each request runs on the UI thread while the caller waits, so it must not be
 * called from the UI thread. A Kakao failure is 4010 with the Kakao error as description.
 */
public class KakaoManager {
    private static final String TAG = "KakaoManager";

    private static UserProfile userProfile;

    public static void initialize(Activity activity) {
        NZLog.d(TAG, "initialize");
        NZTeltaRixAPI.initialize(activity);
    }

    public static NZResult<UserProfile> requestMe() {
        NZResult<UserProfile> result = request(UserManagement::requestMe);
        NZLog.d(TAG, "requestMe: " + result);
        if (result.isSuccess()) {
            userProfile = result.getContent();
        }
        return result;
    }

    /**
     * Signs the user up to the app (a user signed up already stays so), then requests the profile.
     */
    public static NZResult<UserProfile> requestMeAndSignup(Activity activity) {
        NZResult<Long> signupResult = request(UserManagement::requestSignup);
        NZLog.d(TAG, "signupResult: " + signupResult);
        if (!signupResult.isSuccess()) {
            return NZResult.getResult(signupResult);
        }
        return requestMe();
    }

    public static UserProfile getUserProfile() {
        return userProfile;
    }

    public static NZResult<Void> unlink() {
        NZResult<Long> unlinkResult = request(UserManagement::requestUnlink);
        NZLog.d(TAG, "unlinkResult: " + unlinkResult);
        if (!unlinkResult.isSuccess()) {
            return NZResult.getResult(unlinkResult);
        }
        userProfile = null;
        return NZResult.getSuccessResult();
    }

    public static boolean isReachTeltaRix() {
        InfodeskData infodesk = CoreManager.getInstance().getInfodesk();
        return infodesk != null && infodesk.getSdk().getBoolean("isReachTeltaRix");
    }

    private interface KakaoRequest<T> {
        void send(ResponseCallback<T> callback);
    }

    private static <T> NZResult<T> request(final KakaoRequest<T> request) {
        final MutexLock<NZResult<T>> lock = MutexLock.createLock();
        UiThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                request.send(new ResponseCallback<T>() {
                    @Override
                    public void onSuccess(T result) {
                        lock.setContent(NZResult.getSuccessResult(result));
                        lock.unlock();
                    }

                    @Override
                    public void onFailure(ErrorResult errorResult) {
                        lock.setContent(NZResult.<T>getResult(4010, errorResult.toString()));
                        lock.unlock();
                    }
                });
            }
        });
        lock.lock();
        return lock.getContent();
    }
}
