/*
 * Creates by reflection the identity-provider handlers whose class names were put in Settings and
 * keeps those that initialize successfully, keyed by idp code. Login, auth check, logout,
 * unregister and activity results are then dispatched to them. Settings must be filled before
 * initialize runs; a later initialize retries only codes that still lack a handler. A failed
 * initialization is remembered per code and returned by later calls for that code instead of 4002.
 */
package com.welrador.zinny.idp;

import android.app.Activity;
import android.content.Intent;

import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps one IdpAuthHandler per idp code. The handler classes are named in Settings and created by
 * reflection when the manager initializes; a class that is absent, or whose initialize fails, is
 * logged and skipped.
 */
public class IdpAuthManager {
    private static final String TAG = "IdpAuthManager";

    /**
     * Both maps are guarded by the class lock: initialize and the lookup helpers are synchronized,
     * and the dispatch loops work on a copied array.
     */
    private static final Map<String, IdpAuthHandler> handlers = new LinkedHashMap<String, IdpAuthHandler>();
    private static final Map<String, NZResult<Void>> initFailures = new LinkedHashMap<String, NZResult<Void>>();

    public static class Settings {
        static final Map<String, String> authHandlerMap = new LinkedHashMap<String, String>();

        public static void addAuthHandler(String idpCode, String className) {
            authHandlerMap.put(idpCode, className);
        }
    }

    public static synchronized NZResult<Void> initialize(Activity activity) {
        NZLog.d(TAG, "initialize: " + Settings.authHandlerMap);

        for (Map.Entry<String, String> entry : Settings.authHandlerMap.entrySet()) {
            String idpCode = entry.getKey();
            // A code that already has a handler is skipped, so a repeated initialize neither
            // recreates it nor picks up a new class name registered for it.
            if (handlers.containsKey(idpCode)) {
                continue;
            }

            try {
                Class<?> clazz = Class.forName(entry.getValue());
                // The class needs an accessible no-argument constructor; a missing one, or a class
                // that is not an IdpAuthHandler, lands in the generic catch as 4001.
                IdpAuthHandler handler = (IdpAuthHandler) clazz.getDeclaredConstructor().newInstance();

                NZResult<Void> initResult = handler.initialize(activity);
                if (!initResult.isSuccess()) {
                    NZLog.w(TAG, "initialize failed: " + idpCode + " : " + initResult);
                    initFailures.put(idpCode, initResult);
                    continue;
                }

                handlers.put(idpCode, handler);
                initFailures.remove(idpCode);
            } catch (ClassNotFoundException e) {
                NZLog.d(TAG, "no handler: " + idpCode + " : " + e.toString());
            } catch (Exception e) {
                NZLog.e(TAG, e.toString(), e);
                initFailures.put(idpCode, NZResult.<Void>getResult(4001, e.toString()));
            }
        }

        // The overall result is success even when every handler failed; failures show only when
        // that idp code is used.
        return NZResult.getSuccessResult();
    }

    public static NZResult<NZIdpAccount> idpLogin(Activity activity, String idpCode) {
        IdpAuthHandler handler = getHandler(idpCode);
        if (handler == null) {
            return NZResult.getResult(noHandler(idpCode));
        }
        return handler.idpLogin(activity);
    }

    public static NZResult<NZIdpAccount> checkAuth(Activity activity, NZIdpAccount idpAccount) {
        IdpAuthHandler handler = getHandler(idpAccount.getIdpCode());
        if (handler == null) {
            return NZResult.getResult(noHandler(idpAccount.getIdpCode()));
        }
        return handler.checkAuth(activity, idpAccount);
    }

    public static NZResult<Void> logout(String idpCode) {
        IdpAuthHandler handler = getHandler(idpCode);
        if (handler == null) {
            return noHandler(idpCode);
        }
        return handler.logout();
    }

    public static NZResult<Void> unregister(String idpCode) {
        IdpAuthHandler handler = getHandler(idpCode);
        if (handler == null) {
            return noHandler(idpCode);
        }
        return handler.unregister();
    }

    /**
     * Every handler sees the result; 3001 when none of them takes it.
     */
    public static NZResult<Void> onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every handler runs, even after one succeeds.
        NZResult<Void> result = NZResult.getResult(3001);
        for (IdpAuthHandler handler : getHandlers()) {
            if (handler.onActivityResult(requestCode, resultCode, data).isSuccess()) {
                result = NZResult.getSuccessResult();
            }
        }
        return result;
    }

    /**
     * Hands a result that came back outside a login to the handlers, and gives the account of the
     * first one that signs in with it.
     */
    public static NZResult<NZIdpAccount> onActivityResultAndIdpLogin(Activity activity, int requestCode, int resultCode, Intent data) {
        NZResult<NZIdpAccount> result = NZResult.getResult(3001);
        for (IdpAuthHandler handler : getHandlers()) {
            // When every handler fails, the last handler's failure is returned; 3001 remains only
            // when there are no handlers.
            result = handler.onActivityResultAndIdpLogin(activity, requestCode, resultCode, data);
            if (result.isSuccess()) {
                break;
            }
        }
        return result;
    }

    private static synchronized IdpAuthHandler getHandler(String idpCode) {
        return handlers.get(idpCode);
    }

    private static synchronized IdpAuthHandler[] getHandlers() {
        return handlers.values().toArray(new IdpAuthHandler[0]);
    }

    /**
     * The failure of the handler's initialize, else 4002.
     */
    private static synchronized NZResult<Void> noHandler(String idpCode) {
        // Example: a handler whose initialize answered an error keeps making idpLogin, logout and
        // the rest answer that error until a later initialize succeeds for that code.
        NZResult<Void> initFailure = initFailures.get(idpCode);
        if (initFailure != null) {
            return NZResult.getResult(initFailure);
        }
        return NZResult.getResult(4002, "no auth handler: " + idpCode);
    }
}
