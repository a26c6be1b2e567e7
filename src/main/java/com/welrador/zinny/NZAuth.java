package com.welrador.zinny;

import android.app.Activity;

import com.welrador.zinny.auth.LoginData;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.core.HttpService;
import com.welrador.zinny.idp.IdpAuthManager;
import com.welrador.zinny.ui.LoginStatusManager;

import java.util.Map;

/**
 * Login with an identity provider and the platform, logout and unregister. The calls block while
 * the sign-in and the dialogs run on the UI thread, so they must not be called from it.
 */
public class NZAuth {
    private static final String TAG = "NZAuth";

    private static volatile boolean loginProcess = false;

    private NZAuth() { }

    public static void initialize(Activity activity) {
        NZLog.d(TAG, "initialize: " + activity);
    }

    /** True while a login runs. */
    public static boolean isLoginProcess() {
        return loginProcess;
    }

    public static boolean isAuthorized() {
        return CoreManager.getInstance().isAuthorized();
    }

    /**
     * Signs in with the identity provider, then logs the account in on the platform.
     */
    public static NZResult<Void> login(Activity activity, String idpCode) {
        NZLog.i(TAG, "login: " + idpCode);
        loginProcess = true;
        try {
            NZResult<NZIdpAccount> idpLoginResult = IdpAuthManager.idpLogin(activity, idpCode);
            NZLog.d(TAG, "idpLoginResult: " + idpLoginResult);
            if (!idpLoginResult.isSuccess()) {
                return NZResult.getResult(idpLoginResult);
            }

            return authorize(activity, idpLoginResult.getContent());
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        } finally {
            loginProcess = false;
        }
    }

    /**
     * Logs the account in on the platform. A failure goes through handleLoginResult; a restored
     * player (463) is then logged in, any other failure stays the result.
     */
    public static NZResult<Void> authorize(Activity activity, NZIdpAccount account) {
        NZResult<LoginData> loginResult = CoreManager.getInstance().authorize(account, false);
        NZLog.d(TAG, "authorize: " + loginResult);
        if (loginResult.isSuccess()) {
            return NZResult.getSuccessResult();
        }

        NZResult<Void> handleResult = handleLoginResult(activity, account, loginResult, false);
        if (!handleResult.isSuccess() || loginResult.getCode() == 463) {
            return handleResult;
        }
        return NZResult.getResult(loginResult);
    }

    /**
     * 462: the punishment notice, then success. 463: the unregister dialog; restore logs in again
     * with restore and gives that result, no gives 463. 401 and 4010: the saved account is
     * forgotten, success. Any other code is the failure itself.
     */
    public static NZResult<Void> handleLoginResult(Activity activity, NZIdpAccount account, NZResult<LoginData> loginResult, boolean isAutoLogin) {
        NZLog.d(TAG, "handleLoginResult: " + loginResult + " : " + isAutoLogin);

        switch (loginResult.getCode()) {
            case 462:
                NZResult<Void> punishmentResult = LoginStatusManager.showPunishment(activity, loginResult.getContent());
                NZLog.d(TAG, "showPunishment: " + punishmentResult);
                return NZResult.getSuccessResult();
            case 463:
                NZResult<Void> unregisterResult = LoginStatusManager.showUnregister(activity, loginResult.getContent());
                NZLog.d(TAG, "showUnregister: " + unregisterResult);
                if (!unregisterResult.isSuccess()) {
                    return unregisterResult;
                }
                return NZResult.getResult(CoreManager.getInstance().authorize(account, true));
            case 401:
            case 4010:
                CoreManager.getInstance().clearAuthData();
                return NZResult.getSuccessResult();
            default:
                return NZResult.getResult(loginResult);
        }
    }

    /**
     * Connects another idp account to the logged-in player.
     */
    public static NZResult<Void> connect(Activity activity, NZIdpAccount account) {
        NZResult<LoginData> connectResult = CoreManager.getInstance().connect(account);
        NZLog.d(TAG, "connect: " + connectResult);
        return NZResult.getResult(connectResult);
    }

    public static NZResult<Void> logout() {
        NZLog.i(TAG, "logout");
        NZIdpAccount account = CoreManager.getInstance().getAuthData();
        if (account != null) {
            NZResult<Void> idpLogoutResult = IdpAuthManager.logout(account.getIdpCode());
            NZLog.d(TAG, "idpLogoutResult: " + idpLogoutResult);
        }

        CoreImpl.onLogout();
        CoreManager.getInstance().logout();
        return NZResult.getSuccessResult();
    }

    /**
     * Unlinks the idp account, unregisters the player on the platform and forgets the account.
     */
    public static NZResult<Void> unregister() {
        NZLog.i(TAG, "unregister");
        NZIdpAccount account = CoreManager.getInstance().getAuthData();
        if (account == null || !isAuthorized()) {
            return NZResult.getResult(3002, "not logged in");
        }

        NZResult<Void> idpUnregisterResult = IdpAuthManager.unregister(account.getIdpCode());
        NZLog.d(TAG, "idpUnregisterResult: " + idpUnregisterResult);
        if (!idpUnregisterResult.isSuccess()) {
            return idpUnregisterResult;
        }

        NZResult<Map<String, Object>> unregisterResult = HttpService.request("auth://v2/auth/unregister", null);
        NZLog.d(TAG, "unregisterResult: " + unregisterResult);
        if (!unregisterResult.isSuccess()) {
            return NZResult.getResult(unregisterResult);
        }

        CoreImpl.onLogout();
        CoreManager.getInstance().unregister();
        return NZResult.getSuccessResult();
    }
}
