/*
 * Builds the body for a platform login or connect, picks the endpoint from static settings maps by
 * the account's idp code and wraps the HTTP answer's content in LoginData. login and connect
 * differ only in the map they use and the fields they add. The shared request step then adds the
 * account and the device id.
 */
package com.welrador.zinny.auth;

import android.content.Context;

import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.core.HttpService;
import com.welrador.zinny.player.LocalPlayerService;
import com.welrador.zinny.util.DeviceUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Platform login and connect of an idp account.
 * A login posts {"idpAccount": {..}, "deviceId", "localPlayerFieldKeyList": [..], "restore", and
 * each loginParamMap entry} to loginUriMap[idpCode]; a connect posts {"idpAccount", "deviceId"}
 * to connectUriMap[idpCode]. Both answer LoginData; a 462 answer carries the restriction.
 */
public class AuthService {
    private static final String TAG = "AuthService";

    /**
     * An idp code with no entry in the matching uri map fails with 4000 before any HTTP call is
     * made.
     */
    public static class Settings {
        public static final Map<String, String> loginUriMap = new LinkedHashMap<String, String>();
        public static final Map<String, String> connectUriMap = new LinkedHashMap<String, String>();
        public static final Map<String, Object> loginParamMap = new LinkedHashMap<String, Object>();
    }

    public static NZResult<LoginData> login(NZIdpAccount account, boolean restore) {
        NZLog.d(TAG, "login: " + account + " : " + restore);

        // A fresh copy, so loginParamMap itself is never changed; the puts that follow, and those
        // in request, replace any entry with the same name, so loginParamMap cannot override
        // restore, idpAccount or deviceId.
        Map<String, Object> body = new LinkedHashMap<String, Object>(Settings.loginParamMap);
        // A copy of the key list at call time goes into the body.
        body.put("localPlayerFieldKeyList", new ArrayList<String>(LocalPlayerService.Settings.localPlayerFieldKeyList));
        body.put("restore", restore);
        return request(Settings.loginUriMap, account, body);
    }

    public static NZResult<LoginData> connect(NZIdpAccount account) {
        NZLog.d(TAG, "connect: " + account);
        // The body starts empty, so a connect sends only idpAccount and deviceId.
        return request(Settings.connectUriMap, account, new LinkedHashMap<String, Object>());
    }

    private static NZResult<LoginData> request(Map<String, String> uriMap, NZIdpAccount account, Map<String, Object> body) {
        // Checked before any uri lookup, so a null account or idp code gives 4000 without a
        // request.
        if (account == null || account.getIdpCode() == null) {
            return NZResult.getResult(4000, "account is null");
        }

        String uri = uriMap.get(account.getIdpCode());
        if (uri == null) {
            return NZResult.getResult(4000, "unknown idp code: " + account.getIdpCode());
        }

        // The device id is read through the activity CoreManager holds.
        Context context = CoreManager.getInstance().getActivity();
        body.put("idpAccount", account);
        body.put("deviceId", DeviceUtil.getDeviceId(context));

        NZResult<Map<String, Object>> result = HttpService.request(uri, body);
        // Code and description pass through unchanged; the content is wrapped even on failure, so
        // a 462 answer still carries its data to the caller.
        return NZResult.getResult(result.getCode(), result.getDescription(), new LoginData(result.getContent()));
    }
}
