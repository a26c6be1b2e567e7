/*
 * Implements Kakao login for the SDK's identity-provider layer on top of the Kakao session API.
 * The blocking operations register a session or logout callback, start the asynchronous Kakao
 * step, then wait on a MutexLock until the callback stores an NZResult and unlocks it. A
 * successful login fetches the Kakao profile, signs up with it, and builds an NZIdpAccount from
 * the profile ids and the access token. After an interactive login, a one-shot core listener waits
 * for the game login, then adds plus friends and sends a templated push to a random subset of
 * registered friends. initialize should run first, since it stores the application context that
 * the push title reads.
 */
package com.welrador.zinny.idp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.kakao.auth.ApprovalType;
import com.kakao.auth.AuthType;
import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.ISessionConfig;
import com.kakao.auth.KakaoAdapter;
import com.kakao.auth.KakaoSDK;
import com.kakao.auth.Session;
import com.kakao.auth.authorization.authcode.KakaoWebViewActivity;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;
import com.welrador.zinny.NZAuthActivity;
import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.auth.LoginData;
import com.welrador.zinny.common.ThreadPoolManager;
import com.welrador.zinny.common.UiThreadManager;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.idp.kakao.KakaoManager;
import com.welrador.zinny.idp.kakao.NZKakaoFriendInfo;
import com.welrador.zinny.idp.kakao.NZKakaoFriendsResponse;
import com.welrador.zinny.idp.kakao.NZTeltaRixAPI;
import com.welrador.zinny.idp.kakao.NZKakaoTalkAPI;
import com.welrador.zinny.idp.kakao.NZKakaoTalkProfile;
import com.welrador.zinny.infodesk.InfodeskData;
import com.welrador.zinny.player.LocalPlayerService;
import com.welrador.zinny.push.PushService;
import com.welrador.zinny.ui.KakaoAgreementManager;
import com.welrador.zinny.util.AndroidManifestUtil;
import com.welrador.zinny.util.MutexLock;
import com.welrador.zinny.util.NetworkUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Every public method catches Exception and reports it as an NZResult instead of throwing. All of
 * them except onActivityResult use code 4001 for that case; onActivityResult uses 3001.
 */
class NZKakao2Auth implements IdpAuthHandler {
    private static final String TAG = "NZKakao2Auth";

    /**
     * Application context saved by initialize and read by onFirstLogin for the push title. It
     * stays null if initialize was never called.
     */
    private Context context;
    /**
     * Core listener registered by the latest interactive login. It is kept so that the next
     * registration can remove it before adding a new one.
     */
    private CoreManager.CoreStateListener loginListener;

    @Override
    public NZResult<Void> initialize(Activity activity) {
        NZLog.d(TAG, "intialize");
        try {
            // Keeps the application context in the long-lived field rather than the activity
            // passed in.
            context = activity.getApplicationContext();

            // The manifest checks run in order and return the first failure unchanged: the Kakao
            // app key meta-data, then KakaoWebViewActivity, then NZAuthActivity. KakaoManager is
            // initialized only after all three pass.
            NZResult<Void> metaDataResult = AndroidManifestUtil.checkMetaData(activity, "com.kakao.sdk.AppKey");
            if (!metaDataResult.isSuccess())
                return NZResult.getResult(metaDataResult);

            NZResult<Void> webViewActivityResult = AndroidManifestUtil.checkActivity(activity, KakaoWebViewActivity.class.getName());
            if (!webViewActivityResult.isSuccess())
                return NZResult.getResult(webViewActivityResult);

            NZResult<Void> authActivityResult = AndroidManifestUtil.checkActivity(activity, NZAuthActivity.class.getName());
            if (!authActivityResult.isSuccess())
                return NZResult.getResult(authActivityResult);

            KakaoManager.initialize(activity);
            // Adds "regTime" to the shared local player field key list, only after KakaoManager
            // setup has succeeded.
            LocalPlayerService.Settings.localPlayerFieldKeyList.add("regTime");
            return NZResult.getSuccessResult();
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    @Override
    public NZResult<NZIdpAccount> idpLogin(Activity activity) {
        NZLog.d(TAG, "idpLogin: " + activity);
        try {
            try {
                // The SDK adapter is created only when none is set yet. A failure here is reported
                // as 4010 "Session init failed" rather than the generic 4001 of the outer catch.
                if (KakaoSDK.getAdapter() == null) {
                    KakaoSDK.init(new KakaoSDKAdapter(activity, activity.getApplicationContext()));
                }
            } catch (Exception e) {
                NZLog.e(TAG, e.toString());
                return NZResult.getResult(4010, "Session init failed");
            }

            // Carries the result from the session callbacks back to the thread waiting below. The
            // same lock is handed to NZAuthActivity, which ties that activity to this login
            // attempt.
            final MutexLock<NZResult<String>> idpLoginLock = MutexLock.createLock();

            final Session session = Session.getCurrentSession();
            final ISessionCallback loginCallback = new ISessionCallback() {
                @Override
                public void onSessionOpened() {
                    NZLog.d(TAG, "onSessionOpened");
                    try {
                        // On success the token is read from the shared session. If reading throws,
                        // the lock still gets a 4001 result and is unlocked, so the waiting thread
                        // is released either way.
                        String accessToken = session.getAccessToken();
                        NZResult<String> accessTokenResult = NZResult.getSuccessResult(accessToken);
                        idpLoginLock.setContent(accessTokenResult);
                        idpLoginLock.unlock();
                    } catch (Exception e) {
                        NZResult<String> exceptionResult = NZResult.getResult(4001, e.toString());
                        idpLoginLock.setContent(exceptionResult);
                        idpLoginLock.unlock();
                    }
                }

                @Override
                public void onSessionOpenFailed(KakaoException exception) {
                    NZLog.d(TAG, "onSessionOpenFailed: " + exception);
                    try {
                        NZResult<String> accessTokenResult;
                        // Maps the failure to a code. A CANCELED_OPERATION gives 9001;
                        // MISS_CONFIGURATION or ILLEGAL_ARGUMENT give 4000; any other type gives
                        // 4010. A null exception also gives 4010, with the message
                        // "onSessionClosed".
                        if (exception != null) {
                            if (exception.getErrorType() == KakaoException.ErrorType.CANCELED_OPERATION) {
                                accessTokenResult = NZResult.getResult(9001, exception.toString());
                            } else if (exception.getErrorType() == KakaoException.ErrorType.MISS_CONFIGURATION
                                    || exception.getErrorType() == KakaoException.ErrorType.ILLEGAL_ARGUMENT) {
                                accessTokenResult = NZResult.getResult(4000, exception.toString());
                            } else {
                                accessTokenResult = NZResult.getResult(4010, exception.toString());
                            }
                        } else {
                            accessTokenResult = NZResult.getResult(4010, "onSessionClosed");
                        }
                        idpLoginLock.setContent(accessTokenResult);
                        idpLoginLock.unlock();
                    } catch (Exception e) {
                        NZResult<String> exceptionResult = NZResult.getResult(4001, e.toString());
                        idpLoginLock.setContent(exceptionResult);
                        idpLoginLock.unlock();
                    }
                }
            };
            // The callback is added before session.open so no open event can be missed. It is
            // removed after the wait, so later session events do not write into this finished
            // lock.
            session.addCallback(loginCallback);

            // 인증 액티비티에서 카카오톡 로그인을 연다.
            NZAuthActivity.start(activity, new NZAuthActivity.NZActivityAction() {
                @Override
                public void onActivityAction(Activity activity) {
                    NZLog.i(TAG, "NZAuthActivity.onActivityAction");
                    // Runs inside NZAuthActivity and opens the session with KakaoTalk as the auth
                    // type, passing that activity rather than the caller's.
                    session.open(AuthType.KAKAO_TALK, activity);
                }
            }, idpLoginLock);

            // 세션이 오픈될 때까지 기다린다.
            idpLoginLock.lock();
            // Once a result is in, the auth activity bound to this lock is finished before the
            // result is read.
            NZAuthActivity.finishActivity(idpLoginLock);
            session.removeCallback(loginCallback);


            NZResult<String> idpLoginResult = idpLoginLock.getContent();
            NZLog.d(TAG, "idpLoginResult: " + idpLoginResult);

            // Null content means the lock was released without either callback storing a result.
            // The code reports this as 9001 "activity is destroyed" and closes the session.
            if (idpLoginResult == null) {
                session.close();
                return NZResult.getResult(9001, "activity is destroyed");
            }

            if (!idpLoginResult.isSuccess()) {
                return NZResult.getResult(idpLoginResult);
            }

            // Kakao 유저 정보를 콘솔서버로 전송하여 회원가입한다.
            // 사용자 정보를 토대로 게임 UserAuth를 만든다.
            String accessToken = idpLoginResult.getContent();
            // Fetching the profile with signup happens only after a token is obtained. If it
            // fails, its own result is returned and no account is built.
            NZResult<UserProfile> meResult = KakaoManager.requestMeAndSignup(activity);
            NZLog.d(TAG, "requestMeResult: " + meResult);

            if (!meResult.isSuccess()) {
                return NZResult.getResult(meResult);
            }

            // The agreement view result is only logged, so a failure there does not stop the
            // login.
            NZResult<Void> showAgreementResult = NZTeltaRixAPI.requestShowAgreementView(activity);
            NZLog.d(TAG, "showAgreementResult: " + showAgreementResult);

            UserProfile userProfile = meResult.getContent();
            // The Kakao ids are longs turned into decimal strings; for example, id 12345 becomes
            // "12345". The service user id is converted the same way, even when it is 0.
            String userId = Long.toString(userProfile.getId());
            String serviceUserId = Long.toString(userProfile.getServiceUserId());
            NZIdpAccount idpAccount = NZIdpAccount.createKakao2Account(userId, accessToken, serviceUserId, userProfile.getUUID());

            // 게임 로그인을 위한 이벤트 리스너를 설정한다.
            registerLoginListener();

            return NZResult.getSuccessResult(idpAccount);
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    @Override
    public NZResult<NZIdpAccount> checkAuth(Activity activity, NZIdpAccount idpAccount) {
        NZLog.d(TAG, "checkAuth");
        try {

            // checkAuth never shows login UI. It relies on refreshAccessToken silently reopening
            // the saved session and fails with that method's code when no reopen happens.
            NZResult<String> loginResult = refreshAccessToken(activity);
            NZLog.d(TAG, "refreshAccessTokenResult: " + loginResult);
            if (!loginResult.isSuccess()) {
                return NZResult.getResult(loginResult);
            }

            String accessToken = loginResult.getContent();

            // The account passed in is changed in place and returned. The token is always
            // overwritten, while serviceUserId and uuid are added only when the cached profile
            // exists and has a non-zero id and a non-empty uuid.
            idpAccount.put("accessToken", accessToken);

            // 추가 정보들도 넣는다.
            UserProfile userProfile = KakaoManager.getUserProfile();
            if (userProfile != null) {
                long serviceUserId = userProfile.getServiceUserId();
                if (serviceUserId != 0) idpAccount.put("serviceUserId", Long.toString(serviceUserId));

                String uuid = userProfile.getUUID();
                if (!TextUtils.isEmpty(uuid)) idpAccount.put("uuid", uuid);
            }


            return NZResult.getSuccessResult(idpAccount);
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    @Override
    public NZResult<Void> logout() {
        NZLog.d(TAG, "logout");
        try {
            // A session that is not open fails at once with 4010, without contacting Kakao.
            if (!Session.getCurrentSession().isOpened()) {
                return NZResult.getResult(4010, "Session is not open");
            }

            final MutexLock<NZResult<Void>> logoutLock = MutexLock.createLock();

            // The logout request is started on the UI thread while this thread waits on the lock
            // for either callback to store a result.
            UiThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UserManagement.requestLogout(new LogoutResponseCallback() {
                        @Override
                        public void onCompleteLogout() {
                            NZResult<Void> result = NZResult.getSuccessResult();
                            logoutLock.setContent(result);
                            logoutLock.unlock();
                        }

                        @Override
                        public void onFailure(ErrorResult errorResult) {
                            // The Kakao error code and message are passed through unchanged as the
                            // result.
                            NZResult<Void> result = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
                            logoutLock.setContent(result);
                            logoutLock.unlock();
                        }


                    });
                }
            });

            // 결과를 기다린다.
            logoutLock.lock();

            NZResult<Void> result = logoutLock.getContent();
            NZLog.d(TAG, "logoutResult: " + result);
            return result;
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    @Override
    public NZResult<Void> unregister() {
        NZLog.d(TAG, "unregister");
        try {
            // Unregistering is delegated entirely to KakaoManager.unlink, and its result is
            // returned as is.
            NZResult<Void> unlinkResult = KakaoManager.unlink();
            NZLog.d(TAG, "unlinkResult: " + unlinkResult);

            return unlinkResult;
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    @Override
    public NZResult<Void> onActivityResult(int requestCode, int resultCode, Intent data) {
        NZLog.d(TAG, "onActivityResult: " + requestCode + " : " + resultCode);
        try {
            Session session = Session.getCurrentSession();

            // Only an existing session can take the activity result. The handleResult flag is
            // logged, but success is returned either way; a missing session or an exception gives
            // 3001.
            if (session != null) {
                boolean handleResult = session.handleActivityResult(requestCode, resultCode, data);
                NZLog.d(TAG, "onActivityResult: handleResult: " + handleResult);
                return NZResult.getSuccessResult();
            }

        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }

        return NZResult.getResult(3001);
    }

    @Override
    public NZResult<NZIdpAccount> onActivityResultAndIdpLogin(Activity activity, int requestCode, int resultCode, Intent data) {
        NZLog.d(TAG, "onActivityResultAndIdpLogin: " + requestCode + " : " + resultCode + " : " + data);
        try {
            // 네트워크 연결상태를 확인한다.
            if (!NetworkUtil.isNetworkConnected(activity)) {
                // Without a network connection this returns 1001 before any SDK work.
                return NZResult.getResult(1001);
            }

            // Same lazy adapter setup as idpLogin, but here an init failure falls to the outer
            // catch and becomes 4001.
            if (KakaoSDK.getAdapter() == null) {
                KakaoSDK.init(new KakaoSDKAdapter(activity, activity.getApplicationContext()));
            }

            Session session = Session.getCurrentSession();

            // The boolean returned here is ignored; the outcome is judged only by the token
            // refresh that follows.
            session.handleActivityResult(requestCode, resultCode, data);

            NZResult<String> loginResult = refreshAccessToken(activity);
            NZLog.d(TAG, "refreshAccessTokenResult: " + loginResult);
            if (!loginResult.isSuccess()) {
                return NZResult.getResult(loginResult);
            }

            // Kakao 유저 정보를 콘솔서버로 전송하여 회원가입한다.
            // 사용자 정보를 토대로 게임 UserAuth를 만든다.
            String accessToken = loginResult.getContent();
            // refreshAccessToken has already fetched the profile with requestMe and asked for the
            // agreement view; this call fetches it again with signup. Unlike idpLogin, this path
            // registers no game-login listener.
            NZResult<UserProfile> meResult = KakaoManager.requestMeAndSignup(activity);
            NZLog.d(TAG, "requestMeResult: " + meResult);

            if (!meResult.isSuccess()) {
                return NZResult.getResult(meResult);
            }

            UserProfile userProfile = meResult.getContent();
            String userId = Long.toString(userProfile.getId());
            String serviceUserId = Long.toString(userProfile.getServiceUserId());
            NZIdpAccount idpAccount = NZIdpAccount.createKakao2Account(userId, accessToken, serviceUserId, userProfile.getUUID());

            return NZResult.getSuccessResult(idpAccount);
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    /**
     * Silently reopens the saved session and waits for its token, then fetches the profile and
     * asks for the agreement view. The token is returned only if the profile fetch succeeds; the
     * agreement result is only logged.
     */
    private NZResult<String> refreshAccessToken(Activity activity) {
        if (KakaoSDK.getAdapter() == null) {
            KakaoSDK.init(new KakaoSDKAdapter(activity, activity.getApplicationContext()));
        }

        final MutexLock<NZResult<String>> idpLoginlock = MutexLock.createLock();

        final Session session = Session.getCurrentSession();
        final ISessionCallback loginCallback = new ISessionCallback() {
            @Override
            public void onSessionOpened() {
                try {
                    String accessToken = session.getAccessToken();
                    NZResult<String> accessTokenResult = NZResult.getSuccessResult(accessToken);
                    idpLoginlock.setContent(accessTokenResult);
                    idpLoginlock.unlock();

                } catch (Exception e) {
                    NZResult<String> exceptionResult = NZResult.getResult(4001, e.toString());
                    idpLoginlock.setContent(exceptionResult);
                    idpLoginlock.unlock();
                }
            }

            @Override
            public void onSessionOpenFailed(KakaoException exception) {
                NZResult<String> idpLoginResult;
                // AUTHORIZATION_FAILED maps to 4010. Any other error type, or a null exception,
                // maps to 9999. Both append the exception text.
                if (exception != null && exception.getErrorType() == KakaoException.ErrorType.AUTHORIZATION_FAILED) {
                    idpLoginResult = NZResult.getResult(4010, "onSessionClosed: " + exception);
                } else {
                    idpLoginResult = NZResult.getResult(9999, "onSessionClosed: " + exception);
                }
                idpLoginlock.setContent(idpLoginResult);
                idpLoginlock.unlock();
            }
        };
        session.addCallback(loginCallback);

        // If implicitOpen returns false, the code does not wait on the lock. It removes the
        // callback and returns 4010 at once.
        boolean tryRefreshToken = session.implicitOpen();
        NZLog.d(TAG, "checkAuth(tryRefreshToken): " + tryRefreshToken);
        if (tryRefreshToken) {
            // 세션이 오픈될 때까지 기다린다.
            idpLoginlock.lock();
            // The callback is removed on both branches, so the session keeps no reference to this
            // finished lock.
            session.removeCallback(loginCallback);

            NZResult<String> idpLoginResult = idpLoginlock.getContent();
            NZLog.d(TAG, "idpLoginResult: " + idpLoginResult);
            if (!idpLoginResult.isSuccess()) {
                return NZResult.getResult(idpLoginResult);
            }

            String accessToken = idpLoginResult.getContent();

            NZResult<UserProfile> requestMeResult = KakaoManager.requestMe();
            if (!requestMeResult.isSuccess()) {
                return NZResult.getResult(requestMeResult);
            }

            NZResult<Void> showAgreementResult = NZTeltaRixAPI.requestShowAgreementView(activity);
            NZLog.d(TAG, "showAgreementResult: " + showAgreementResult);

            return NZResult.getSuccessResult(accessToken);
        } else {
            session.removeCallback(loginCallback);
            return NZResult.getResult(4010);
        }
    }

    /**
     * Registers a one-shot core listener that reacts to the first onLogin or onConnect, then
     * removes itself; the other events are ignored.
     */
    private void registerLoginListener() {
        // 게임 접속 이벤트
        NZLog.d(TAG, "registerLoginListener");
        // A login that failed on the platform left its listener: one registration at a time.
        if (loginListener != null) {
            CoreManager.getInstance().removeCoreStateListener(loginListener);
        }
        CoreManager.CoreStateListener listener = new CoreManager.CoreStateListener() {
            @Override
            public void onUnregister(String localPlayerId) {}

            @Override
            public void onReconnectLoginFailed(NZResult<LoginData> result) {}

            @Override
            public void onPause() {}

            @Override
            public void onLogout(String localPlayerId) {}

            // onLogin runs the first-login work only when the core reports a first login, and
            // removes the listener in both cases, so later logins do nothing here.
            @Override
            public void onLogin(String localPlayerId) {
                // 첫 접속 체크
                if (CoreManager.getInstance().isFirstLogin()) {
                    // 첫 접속시 플러스 친구 추가, 친구들에게 푸시 메시지 발송
                    ThreadPoolManager.run(new Runnable() {
                        @Override
                        public void run() {
                            onFirstLogin();
                        }
                    });
                }

                CoreManager.getInstance().removeCoreStateListener(this);
            }

            // onConnect runs the first-login work without the first-login check and also removes
            // the listener. Whichever of the two events arrives first ends the registration.
            @Override
            public void onConnect(String localPlayerId) {
                ThreadPoolManager.run(new Runnable() {
                    @Override
                    public void run() {
                        onFirstLogin();
                    }
                });

                CoreManager.getInstance().removeCoreStateListener(this);
            }
        };

        // The field is set before the listener is added, so the next call can remove exactly this
        // instance.
        loginListener = listener;
        CoreManager.getInstance().addCoreStateListener(listener);
    }

    /**
     * Runs on a pool thread. Adding plus friends is queued as its own task, so it proceeds even
     * when the push part below returns early. An exception in the push part is only logged.
     */
    private void onFirstLogin() {
        try {
            NZLog.i(TAG, "onFirstLogin");

            ThreadPoolManager.run(new Runnable() {
                @Override
                public void run() {
                    // A null or empty id list skips the add request entirely.
                    List<String> plusFriendIds = KakaoAgreementManager.getPlusFriendIds();

                    if (plusFriendIds != null && !plusFriendIds.isEmpty()) {
                        NZResult<Void> addFriendsResult = NZKakaoTalkAPI.requestAddPlusFriends(plusFriendIds);
                        NZLog.i(TAG, "NZKakaoTalkAPI.requestAddPlusFriends: " + addFriendsResult);
                    }
                }
            });

            InfodeskData infodeskData = CoreManager.getInstance().getInfodesk();
            // Each check below stops the push silently: missing infodesk data, an empty message
            // template, a receiver count of 0 or less, or a failed profile or friends request.
            if (infodeskData == null) {
                NZLog.e(TAG, "infodesk is null");
                return;
            }

            String socialPushMessage = infodeskData.getSdk().getString("socialPushMessage");
            NZLog.d(TAG, "socialPushMessage: " + socialPushMessage);
            if (TextUtils.isEmpty(socialPushMessage)) {
                return;
            }

            // A missing "socialPushReceiverCount" key reads as 0, which means no push is sent.
            int socialPushReceiverCount = infodeskData.getSdk().getInt("socialPushReceiverCount", 0);
            NZLog.d(TAG, "socialPushReceiverCount: " + socialPushReceiverCount);
            if (socialPushReceiverCount <= 0) {
                return;
            }

            // Your own talk profile supplies the nickname for the template. For example,
            // "${nickname} started playing" with nickname "Bear" becomes "Bear started playing";
            // every occurrence is replaced.
            NZResult<NZKakaoTalkProfile> profileResult = NZTeltaRixAPI.requestTalkProfile();
            NZLog.d(TAG, "profileResult: " + profileResult);
            if (!profileResult.isSuccess()) {
                return;
            }

            // socialPushMessage의 ${nickname}을 내 닉네임으로 바꾼다.
            String pushMessage = socialPushMessage.replace("${nickname}", profileResult.getContent().getNickname());
            NZLog.d(TAG, "pushMessage: " + pushMessage);

            // Friends are requested once, with the fixed arguments 0 and 2000, and only the list
            // from that single call is used.
            NZResult<NZKakaoFriendsResponse> getFriendResult = NZTeltaRixAPI.requestRegisteredFriends(0, 2000);
            NZLog.d(TAG, "getFriendResult: " + getFriendResult);
            if (!getFriendResult.isSuccess()) {
                return;
            }

            List<NZKakaoFriendInfo> friendList = getFriendResult.getContent().getFriendInfoList();
            NZLog.v(TAG, "friendList: " + friendList);

            List<String> pushFriendIds = new ArrayList<String>();
            // If the list is no longer than the count, every friend gets the push; for example, 3
            // friends with a count of 5 sends to all 3.
            if (friendList.size() <= socialPushReceiverCount) {
                for (NZKakaoFriendInfo friendInfo: friendList) {
                    pushFriendIds.add(friendInfo.getPlayerId());
                }
            } else {
                // 친구 목록에서 중복 없이 무작위로 고른다.
                Random r = new Random();
                // With more friends than the count, the loop draws random indexes and decrements i
                // whenever a drawn player id is already chosen, so that it draws again. For
                // example, 10 friends with a count of 3 collects 3 distinct ids.
                int listSize = friendList.size();

                for (int i = 0; i < socialPushReceiverCount; i++) {
                    int index = r.nextInt(listSize);
                    String playerId = friendList.get(index).getPlayerId();
                    if (pushFriendIds.contains(playerId)) {
                        i--;
                        continue;
                    }

                    pushFriendIds.add(playerId);
                }
            }
            NZLog.v(TAG, "pushFriendIds: " + pushFriendIds);

            // LinkedHashMap keeps the keys in insertion order. The title comes from the app name,
            // read with the stored context; the text is the filled template; the player ids are
            // the chosen friends.
            Map<String, Object> pushInfo = new LinkedHashMap<String, Object>();
            pushInfo.put("contentTitle", AndroidManifestUtil.getAppName(context));
            pushInfo.put("contentText", pushMessage);
            pushInfo.put("playerIds", pushFriendIds);

            // The push result is only logged; nothing is retried or reported to the caller.
            NZResult<Void> pushResult = PushService.sendByPlayerIds(pushInfo);
            NZLog.d(TAG, "pushResult: " + pushResult);
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
    }

    /**
     * Adapter passed to KakaoSDK.init by this class. It is built only when no adapter is set, so
     * the activity captured at that first init is the one returned as the top activity.
     */
    private class KakaoSDKAdapter extends KakaoAdapter {
        @Override public ISessionConfig getSessionConfig() {
            // Session config used by the SDK: KakaoTalk is the only auth type, with no webview
            // timer, individual approval, and form data saving enabled.
            return new ISessionConfig() {
                @Override
                public AuthType[] getAuthTypes() {
                    return new AuthType[]{AuthType.KAKAO_TALK};
                }

                @Override
                public boolean isUsingWebviewTimer() {
                    return false;
                }

                @Override
                public ApprovalType getApprovalType() {
                    return ApprovalType.INDIVIDUAL;
                }

                @Override public boolean isSaveFormData() {
                    return true;
                }
            };
        }

        @Override
        public IApplicationConfig getApplicationConfig() {
            return new IApplicationConfig() {
                @Override
                public Activity getTopActivity() {
                    // Always returns the activity given at construction, not whichever activity is
                    // currently in front.
                    return activity;
                }

                @Override
                public Context getApplicationContext() {
                    return context;
                }
            };
        }

        private final Activity activity;
        private final Context context;

        private KakaoSDKAdapter(final Activity activity, final Context context) {
            this.activity = activity;
            this.context = context;
        }
    }
}
