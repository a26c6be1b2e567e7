package com.welrador.zinny.core;

import android.app.Activity;

import com.welrador.zinny.NZConfiguration;
import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.auth.AuthService;
import com.welrador.zinny.auth.LoginData;
import com.welrador.zinny.common.SdkManager;
import com.welrador.zinny.idp.IdpAuthManager;
import com.welrador.zinny.infodesk.InfodeskData;
import com.welrador.zinny.util.PreferenceUtil;
import com.welrador.zinny.util.json.JSONValue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the SDK's session: the activity, configuration, infodesk, the saved idp account and the
 * platform login, and tells the CoreStateListeners what happens to it.
 */
public class CoreManager {
    private static final String TAG = "CoreManager";
    private static final String PREF_NAME = "ZinnyCore";
    private static final String KEY_AUTH_DATA = "authData";

    private static CoreManager instance;

    private Activity activity;
    private NZConfiguration configuration;
    private InfodeskData infodesk;
    private NZIdpAccount authData;
    private LoginData loginData;
    private final List<CoreStateListener> listeners = new CopyOnWriteArrayList<CoreStateListener>();

    private CoreManager() { }

    public static synchronized CoreManager getInstance() {
        if (instance == null) {
            instance = new CoreManager();
        }
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public NZConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Keeps the activity and configuration, reads the account saved by an earlier login and
     * initializes the idp handlers.
     */
    @SuppressWarnings("unchecked")
    public NZResult<Void> init(Activity activity, NZConfiguration configuration) {
        NZLog.d(TAG, "init: " + configuration);
        this.activity = activity;
        this.configuration = configuration;

        String saved = PreferenceUtil.getString(activity, PREF_NAME, KEY_AUTH_DATA, null);
        if (saved != null) {
            NZIdpAccount account = new NZIdpAccount();
            account.putAll((Map<String, Object>) JSONValue.parse(saved));
            authData = account;
        }

        return IdpAuthManager.initialize(activity);
    }

    public NZResult<InfodeskData> loadInfodesk() {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("appId", configuration.getAppId());
        body.put("appVersion", configuration.getAppVersion());
        body.put("market", configuration.getMarket());
        body.put("sdkVersion", SdkManager.getSdkVersion());

        NZResult<Map<String, Object>> result = HttpService.request("infodesk://v2/infodesk", body);
        if (!result.isSuccess()) {
            return NZResult.getResult(result);
        }

        infodesk = new InfodeskData(result.getContent());
        return NZResult.getSuccessResult(infodesk);
    }

    public InfodeskData getInfodesk() {
        return infodesk;
    }

    /**
     * Logs in again with the saved account: 3002 when there is none, else the idp handler
     * checks it and the platform authorizes it. A failed reconnect (resume) is told to the
     * listeners.
     */
    public NZResult<LoginData> autoLogin(Activity activity, boolean reconnect) {
        NZLog.d(TAG, "autoLogin: " + reconnect);
        if (authData == null) {
            return NZResult.getResult(3002, "no saved login");
        }

        NZResult<LoginData> result;
        NZResult<NZIdpAccount> checkResult = IdpAuthManager.checkAuth(activity, authData);
        if (checkResult.isSuccess()) {
            result = authorize(checkResult.getContent() != null ? checkResult.getContent() : authData, false);
        } else {
            result = NZResult.getResult(checkResult);
        }

        if (reconnect && !result.isSuccess()) {
            for (CoreStateListener listener : listeners) {
                listener.onReconnectLoginFailed(result);
            }
        }
        return result;
    }

    /**
     * Logs the account in on the platform (restore: bring back an unregistered player). On
     * success the account is saved for the next auto-login and the listeners get onLogin.
     */
    public NZResult<LoginData> authorize(NZIdpAccount account, boolean restore) {
        NZResult<LoginData> result = AuthService.login(account, restore);
        NZLog.d(TAG, "authorize: " + result);
        if (result.isSuccess()) {
            loginData = result.getContent();
            saveAuthData(account);
            for (CoreStateListener listener : listeners) {
                listener.onLogin(getPlayerId());
            }
        }
        return result;
    }

    /**
     * Connects another idp account to the logged-in player; the listeners get onConnect.
     */
    public NZResult<LoginData> connect(NZIdpAccount account) {
        NZResult<LoginData> result = AuthService.connect(account);
        NZLog.d(TAG, "connect: " + result);
        if (result.isSuccess()) {
            for (CoreStateListener listener : listeners) {
                listener.onConnect(getPlayerId());
            }
        }
        return result;
    }

    /** Forgets the platform login and the saved account, telling the listeners onLogout. */
    public void logout() {
        String playerId = getPlayerId();
        clearAuthData();
        for (CoreStateListener listener : listeners) {
            listener.onLogout(playerId);
        }
    }

    /** Forgets the platform login and the saved account, telling the listeners onUnregister. */
    public void unregister() {
        String playerId = getPlayerId();
        clearAuthData();
        for (CoreStateListener listener : listeners) {
            listener.onUnregister(playerId);
        }
    }

    /** Forgets the platform login and the saved account, telling nobody. */
    public void clearAuthData() {
        loginData = null;
        saveAuthData(null);
    }

    public boolean isAuthorized() {
        return loginData != null;
    }

    public boolean isAuthError(NZResult<?> result) {
        return result.getCode() == 401 || result.getCode() == 4010;
    }

    /** The saved idp account, or null. */
    public NZIdpAccount getAuthData() {
        return authData;
    }

    public String getPlayerId() {
        return (loginData == null) ? null : (String) loginData.get("playerId");
    }

    public String getAccessToken() {
        return (loginData == null) ? null : (String) loginData.get("accessToken");
    }

    public boolean isFirstLogin() {
        return loginData != null && Boolean.TRUE.equals(loginData.get("firstLogin"));
    }

    public NZResult<Void> resume() {
        NZLog.d(TAG, "resume: " + getPlayerId());
        return NZResult.getSuccessResult();
    }

    public NZResult<Void> pause() {
        NZLog.d(TAG, "pause: " + getPlayerId());
        for (CoreStateListener listener : listeners) {
            listener.onPause();
        }
        return NZResult.getSuccessResult();
    }

    public void addCoreStateListener(CoreStateListener listener) {
        listeners.add(listener);
    }

    public void removeCoreStateListener(CoreStateListener listener) {
        listeners.remove(listener);
    }

    private void saveAuthData(NZIdpAccount account) {
        authData = account;
        if (account == null) {
            PreferenceUtil.remove(activity, PREF_NAME, KEY_AUTH_DATA);
        } else {
            PreferenceUtil.setString(activity, PREF_NAME, KEY_AUTH_DATA, JSONValue.toJSONString(account));
        }
    }

    /**
     * What happens to the session; player ids are those of the player concerned.
     */
    public interface CoreStateListener {
        void onLogin(String playerId);

        void onConnect(String playerId);

        void onLogout(String playerId);

        void onUnregister(String playerId);

        void onPause();

        void onReconnectLoginFailed(NZResult<LoginData> result);
    }
}
