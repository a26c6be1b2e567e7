/*
 * Adapts the beanfun SDK to the IdP handler interfaces. initialize reads the client id and the
 * stage flag from resources and starts the SDK, and the later calls use it for login, token checks
 * and logout. Login and token check block the calling thread on a MutexLock until an SDK callback
 * fills it with a result. For login, the lock is kept in a field because the SDK's outcome arrives
 * through onActivityResult, which must come after idpLogin so that the field is set.
 */
package com.teltarix.idp;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.gamania.beanfunsdk.api.AccessCallback;
import com.gamania.beanfunsdk.api.CheckTokenCallback;
import com.gamania.beanfunsdk.api.LogoutCallback;
import com.gamania.beanfunsdk.api.beanfunSDKApi;
import com.gamania.beanfunsdk.model.Result;
import com.teltarix.KGAuthActivity;
import com.teltarix.KGGamaniaProfile;
import com.teltarix.KGIdpProfile;
import com.teltarix.KGResult;
import com.teltarix.Logger;
import com.teltarix.auth.AuthActivityManager;
import com.teltarix.core.CoreManager;
import com.teltarix.util.AndroidManifestUtil;
import com.teltarix.util.MutexLock;
import com.teltarix.util.ResourceUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Handles gamania (beanfun) authentication.
 *
 */
public class KGGamaniaAuth implements IdpAuthHandler, IdpAuthExHandler {
    private static final String TAG = "KGGamaniaAuth";

    /**
     * Read from resources in initialize and passed to beanfunLogin; it stays null if initialize
     * never reached the read.
     */
    private String clientId;
    /**
     * True only when the stage-env resource equals "true" in any letter case; passed to initSDK as
     * its second argument.
     */
    private boolean isTest;
    /**
     * Replaced by a new lock on each idpLogin call and filled either by onActivityResult or by the
     * login action's error path; this is the state those methods share.
     */
    private MutexLock<KGResult<Result>> idpLoginLock;

    @Override
    public KGResult<Void> initialize(Activity activity) {
        try {
            // Fails with 3000 when KGAuthActivity is not declared in the manifest, because
            // idpLogin needs that activity to start the SDK login.
            if (AndroidManifestUtil.checkActivity(activity, KGAuthActivity.class.getName()) == false) {
                return KGResult.getResult(3000);
            }
            clientId = ResourceUtil.getString(activity, "kg_gamania_client_id");
            Logger.i(TAG, "kg_gamania_client_id: " + clientId);
            // An empty or missing client id is a configuration error, so this fails with 3000
            // before the SDK is touched.
            if (TextUtils.isEmpty(clientId)) {
                return KGResult.getResult(3000, "kg_gamania_client_id is not defined in res/values/kakao_game_gamania_auth.xml");
            }
            isTest = false;
            String kg_gamania_stage_env = ResourceUtil.getString(activity, "kg_gamania_stage_env");
            Logger.i(TAG, "kg_gamania_stage_env: " + kg_gamania_stage_env);
            // Any value other than "true" leaves isTest false; if getString returned null,
            // toLowerCase would throw, and the catch below turns that into 4001.
            if (kg_gamania_stage_env.toLowerCase().equals("true")) {
                isTest = true;
            }
            beanfunSDKApi.initSDK(activity, isTest);
            return KGResult.getSuccessResult();
        } catch (Throwable e) {
            Logger.e(TAG, e.toString(), e);
            return KGResult.getResult(4001, e.toString());
        }
    }

    @Override
    public KGResult<IdpAccount> idpLogin(Activity activity, String data) {
        Logger.d(TAG, "idpLogin");
        try {
            // A fresh lock for each login, so a result left from an earlier attempt is not read.
            idpLoginLock = MutexLock.createLock();
            // KGAuthActivity runs the action with its own activity so the SDK login can start
            // there; the result is then expected in onActivityResult below, which fills and
            // unlocks this same lock.
            KGAuthActivity.start(activity, new KGAuthActivity.KGActivityAction() {
                @Override
                public void onActivityAction(Activity activity) {
                    try {
                        beanfunSDKApi.beanfunLogin(activity, clientId);
                    } catch (Exception e) {
                        Logger.e(TAG, "onError: " + e);
                        KGResult<Result> idpLoginResult = KGResult.getResult(4010, e.toString());
                        idpLoginLock.setContent(idpLoginResult);
                        idpLoginLock.unlock();
                    }
                }
            }, idpLoginLock);
            // Blocks the calling thread until the lock is unlocked; the hosting activity is
            // finished only afterwards.
            idpLoginLock.lock();
            AuthActivityManager.getInstance().finishActivity(idpLoginLock);
            KGResult<Result> idpLoginResult = idpLoginLock.getContent();
            Logger.d(TAG, "idpLoginResult: " + idpLoginResult);
            // No content means the lock was released without a result being set, which is reported
            // as 9001 "activity is destroyed".
            if (idpLoginResult == null) {
                return KGResult.getResult(9001, "activity is destroyed");
            }
            if (idpLoginResult.isSuccess() == false) {
                return KGResult.getResult(idpLoginResult);
            } else {
                // The account takes its access token from the SDK's Result, while the user id is
                // the fixed string shown.
                return KGResult.getSuccessResult(IdpAccount.createGamaniaAccount("userId", idpLoginResult.getContent().getAccessToken()));
            }
        } catch (Exception e) {
            Logger.e(TAG, e.toString(), e);
            return KGResult.getResult(4001, e.toString());
        }
    }

    @Override
    public String getAccessToken(Activity activity) {
        // Returns whatever token the SDK has stored from an earlier login, without checking it.
        return beanfunSDKApi.getRestoreAccessToken(activity);
    }

    @Override
    public KGResult<IdpAccount> checkAuth(Activity activity, IdpAccount idpAccount) {
        Logger.d(TAG, "checkAuth");
        try {
            // Only the token stored by the SDK is validated; from idpAccount, only the user id is
            // used.
            String accessToken = beanfunSDKApi.getRestoreAccessToken(activity);
            if (TextUtils.isEmpty(accessToken)) {
                return KGResult.getResult(4010);
            }
            // A local lock is enough here, since no other method needs to reach this check's
            // callback.
            MutexLock<KGResult<?>> idpLoginlock = MutexLock.createLock();
            beanfunSDKApi.checkAccessToken(accessToken, new CheckTokenCallback() {
                @Override
                public void onSuccess(boolean b) {
                    Logger.d(TAG, "token valid: " + (b ? "true" : "false"));
                    // A valid token gives success and an invalid one gives 4010 without a message,
                    // while onError gives 4010 with the SDK's message.
                    if (b == true) {
                        idpLoginlock.setContent(KGResult.getSuccessResult());
                    } else {
                        KGResult<?> idpLoginResult = KGResult.getResult(4010);
                        idpLoginlock.setContent(idpLoginResult);
                    }
                    idpLoginlock.unlock();
                }

                @Override
                public void onError(String s) {
                    Logger.e(TAG, "token valid error: " + s);
                    KGResult<?> idpLoginResult = KGResult.getResult(4010, s);
                    idpLoginlock.setContent(idpLoginResult);
                    idpLoginlock.unlock();
                }
            });
            // Waits for one of the two callbacks; each of them sets the content before unlocking.
            idpLoginlock.lock();
            //noinspection unchecked
            KGResult<Result> checkAuthResult = (KGResult<Result>) idpLoginlock.getContent();
            // Only isSuccess and the error copy are used from this result, never its content.
            if (checkAuthResult.isSuccess() == false) {
                return KGResult.getResult(checkAuthResult);
            }
            // return new account object.
            IdpAccount newIdpAccount = IdpAccount.createGamaniaAccount(idpAccount.getIdpUserId(), accessToken);
            Logger.d(TAG, "new account: " + newIdpAccount);
            return KGResult.getSuccessResult(newIdpAccount);
        } catch (Exception e) {
            Logger.e(TAG, e.toString(), e);
            return KGResult.getResult(4001, e.toString());
        }
    }

    @Override
    public KGResult<Void> logout() {
        Logger.d(TAG, "logout");
        try {
            // Logout starts with CoreManager's context and is not awaited; both callbacks do
            // nothing, so success comes back as soon as the call returns without throwing.
            beanfunSDKApi.beanfunLogout(CoreManager.getInstance().getContext(), new LogoutCallback() {
                @Override
                public void onSuccess() {
                    // The logout result is ignored.
                }

                @Override
                public void onError(String s) {
                    // The logout result is ignored.
                }
            });
            return KGResult.getSuccessResult();
        } catch (Exception e) {
            Logger.e(TAG, e.toString(), e);
            return KGResult.getResult(4001, e.toString());
        }
    }

    @Override
    public KGResult<Void> unregister() {
        // Unregister does only what logout does.
        Logger.d(TAG, "unregister");
        // not support unregister
        return logout();
    }

    // IdpAuthExHandler.
    @Override
    public KGResult<Void> onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.d(TAG, "onActivityResult: " + requestCode + " : " + resultCode + " : " + data);

        try {
            // Relies on idpLogin having created idpLoginLock; each of the three callbacks sets a
            // result and unlocks, so the waiting idpLogin resumes with success, 9999 or 9001.
            beanfunSDKApi.onActivityResult(requestCode, resultCode, data, new AccessCallback() {

                // calls when login is successful.
                @Override
                public void onSuccess(Result result) {
                    idpLoginLock.setContent(KGResult.getSuccessResult(result));
                    idpLoginLock.unlock();
                }

                // calls when login failing.
                @Override
                public void onError(String error) {
                    idpLoginLock.setContent(KGResult.getResult(9999));
                    idpLoginLock.unlock();
                }

                // calls when login canceled.
                @Override
                public void onCancel() {
                    idpLoginLock.setContent(KGResult.getResult(9001));
                    idpLoginLock.unlock();
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, e.toString(), e);
        }

        // Success is returned whether or not the SDK call threw an Exception, which is only
        // logged.
        return KGResult.getSuccessResult();
    }

    @Override
    public KGIdpProfile getLocalIdpProfile() {
        // The profile is built from CoreManager's stored auth data rather than from the SDK, so it
        // is null when no auth data is stored.
        IdpAccount account = CoreManager.getInstance().getAuthData();
        if (account == null) {
            return null;
        }
        Map<String, Object> jsonObject = new LinkedHashMap<>();
        // The map passed to KGGamaniaProfile holds three keys, and idpCode is the enum name
        // "Gamania".
        jsonObject.put("idpCode", KGIdpProfile.KGIdpCode.Gamania.name());
        jsonObject.put("idpAccessToken", account.getIdpAccessToken());
        jsonObject.put("idpUserId", account.getIdpUserId());
        return new KGGamaniaProfile(jsonObject);
    }
}
