/*
 * Wraps a Google Play Games sign-in object behind static, synchronized login, auto-login and
 * logout calls, plus achievement helpers, all sharing one lazily created NZGoogleGameAuth and one
 * activity-result listener. The first successful initialize creates that shared instance,
 * registers the broker routes and builds the listener, and later calls reuse it. Login attaches
 * the listener to NZAuthActivity only while idpLogin runs, so that results from the sign-in
 * screens reach the auth object. A stored boolean preference records a manual logout, and
 * autoLogin reads it to decide whether to sign in silently. Login and logout outcomes are written
 * as basic logs, and the async variants run the blocking calls through AsyncTaskManager and hand
 * the result to a callback.
 */
package com.welrador.zinny.idp.googlegame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.welrador.zinny.NZApplication;
import com.welrador.zinny.NZAuthActivity;
import com.welrador.zinny.NZConfiguration;
import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.NZResultCallback;
import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.idp.NZGoogleGameAuth;
import com.welrador.zinny.log.BasicLogService;
import com.welrador.zinny.util.DeviceUtil;
import com.welrador.zinny.util.LocaleUtil;
import com.welrador.zinny.util.PreferenceUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class NZGoogleGames {

    private static final String TAG = "NZGoogleGames";

    /**
     * Shared auth object, null until initialize succeeds; isLoggedIn and Achievements check it for
     * null, while logout relies on isLoggedIn having done so.
     */
    private static NZGoogleGameAuth googleGameAuth;
    /**
     * Forwards activity results to googleGameAuth; it is built once in initialize and attached to
     * NZAuthActivity only during login.
     */
    private static NZAuthActivity.NZActivityResultListener resultListener;

    /**
     * Preference file name, not final because initialize appends a server-type suffix on non-live
     * servers, turning "googleGame" into "googleGame_" followed by the server type value.
     */
    private static String PREF_NAME = "googleGame";
    /**
     * Key whose presence means a login or logout has been recorded before, and whose true value
     * means the user logged out manually.
     */
    private static String PREF_LOGOUT_KEY = "Logout";

    /**
     * Returns success at once after the instance is stored; a call that fails before that point
     * repeats the broker registration and the suffix check on the next attempt.
     */
    private static synchronized NZResult<Void> initialize(Activity activity) {
        if (googleGameAuth != null) {
            return NZResult.getSuccessResult();
        }
        initInterfaceBroker();
        if (activity == null) {
            return NZResult.getResult(4000, "activity is null");
        }
        final NZConfiguration config = NZApplication.getConfiguration();
        // The endsWith check keeps the suffix from being appended a second time when a failed
        // initialize is retried.
        if (config.getServerType() != NZConfiguration.NZServerType.LIVE && !PREF_NAME.endsWith("_" + config.getServerType().getValue())) {
            PREF_NAME += "_" + config.getServerType().getValue();
        }
        // The instance goes into the static field only after its own initialize succeeds, so a
        // failure leaves the class uninitialized and the next call starts over.
        final NZGoogleGameAuth instance = new NZGoogleGameAuth();
        final NZResult<Void> result = instance.initialize(activity);
        if (!result.isSuccess()) {
            return NZResult.getResult(result);
        }
        googleGameAuth = instance;

        resultListener = new NZAuthActivity.NZActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Reads the static field when the result arrives; the field is assigned before
                // this listener is created, so it is set by then.
                googleGameAuth.onActivityResult(requestCode, resultCode, data);
            }
        };
        return NZResult.getSuccessResult();
    }

	/**
	 * Runs the blocking login through AsyncTaskManager instead of the caller's thread; the
	 * callback, if given, receives the result in onPostExecute, which AsyncTask runs on the main
	 * thread.
	 */
	public static void login(final Activity activity, final NZResultCallback<Void> callback) {

		AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected NZResult<Void> doInBackground(Object... params) {
				return NZGoogleGames.login(activity);
			}

			@Override
			protected void onPostExecute(NZResult<Void> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};

		AsyncTaskManager.execute(task);
	}

    /**
     * Blocking sign-in: it initializes if needed, then calls idpLogin with the listener attached.
     * On success it clears the manual-logout flag so that autoLogin signs in again later. Any
     * exception becomes result 4001 carrying the exception text.
     */
    public static synchronized NZResult<Void> login(Activity activity) {
        try {
            NZResult<Void> initResult = initialize(activity);
            if (!initResult.isSuccess()) {
                return NZResult.getResult(initResult);
            }
            // The listener is attached before idpLogin so that activity results from the sign-in
            // UI are routed to googleGameAuth.
            NZAuthActivity.addResultListener(resultListener);

            NZResult<NZIdpAccount> loginResult = googleGameAuth.idpLogin(activity);
            if (!loginResult.isSuccess()) {
                return NZResult.getResult(loginResult);
            }

            // Writing false also creates the key, so later autoLogin calls no longer count as a
            // first login.
            PreferenceUtil.setBoolean(activity, PREF_NAME, PREF_LOGOUT_KEY, false);
            return NZResult.getSuccessResult();
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        } finally {
            // The finally block detaches the listener on every exit path, including the early
            // returns and the catch.
            NZAuthActivity.removeResultListener(resultListener);
        }
    }

    /**
     * Signs in silently unless the user logged out manually. If the key is absent, it logs in and
     * sends LoginSuccess when that works. If the key is false, it logs in and logs only a failure.
     * If the key is true, it skips login and still returns success.
     */
    public static synchronized NZResult<Void> autoLogin(Activity activity) {
        try {
            NZResult<Void> initResult = initialize(activity);
            if (!initResult.isSuccess()) {
                return NZResult.getResult(initResult);
            }

            // Both values must be read before login, because a successful login writes the key.
            boolean isFirstLogin = !PreferenceUtil.contains(activity, PREF_NAME, PREF_LOGOUT_KEY);
            boolean isManuallyLogout = PreferenceUtil.getBoolean(activity, PREF_NAME, PREF_LOGOUT_KEY, false);
            if (isManuallyLogout == false) {
                NZResult<Void> loginResult = login(activity);
                if (isFirstLogin && loginResult.isSuccess()) {
                    // getId runs after login, so the player id is read from the client that login
                    // just connected.
                    sendLog(activity, "LoginSuccess", getId(), loginResult);
                }
                if (!loginResult.isSuccess()) {
                    sendLog(activity, "LoginFailed", "", loginResult);
                    return NZResult.getResult(loginResult);
                }
            }
            return NZResult.getSuccessResult();
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

	/**
	 * Same pattern as the async login: the blocking logout runs through AsyncTaskManager, and the
	 * callback, if given, gets the result on the main thread.
	 */
	public static void logout(final Activity activity, final NZResultCallback<Void> callback) {

		AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected NZResult<Void> doInBackground(Object... params) {
				return NZGoogleGames.logout(activity);
			}

			@Override
			protected void onPostExecute(NZResult<Void> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};

		AsyncTaskManager.execute(task);
	}

    /**
     * Returns success without touching the preference when no client is connected. Otherwise the
     * flag is set to true before the auth logout, so a manual logout is recorded even if that
     * logout then fails.
     */
    public static synchronized NZResult<Void> logout(Activity activity) {
        try {
            if (!isLoggedIn()) {
                return NZResult.getSuccessResult();
            }

            PreferenceUtil.setBoolean(activity, PREF_NAME, PREF_LOGOUT_KEY, true);
            // The id is read before googleGameAuth.logout, while the client is still connected, so
            // the Logout log can carry it.
            String id = getId();
            NZResult<Void> logoutResult = googleGameAuth.logout();
            if (!logoutResult.isSuccess()) {
                return NZResult.getResult(logoutResult);
            }
            sendLog(activity, "Logout", id, logoutResult);
            return NZResult.getSuccessResult();
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    /**
     * True only when the auth object and its client both exist and the client reports it is
     * connected; any exception is logged and gives false. It never runs initialize.
     */
    public static boolean isLoggedIn() {
        try {
            if (googleGameAuth != null) {
                GoogleApiClient mGoogleApiClient = googleGameAuth.getGoogleApiClient();
                if (mGoogleApiClient != null) {
                    return mGoogleApiClient.isConnected();
                }
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
        return false;
    }

    /**
     * Returns "" whenever the lookup throws; if googleGameAuth is null, the resulting
     * NullPointerException is swallowed here as well.
     */
    private static String getId() {
        String playerId = "";
        try {
            playerId = Games.Players.getCurrentPlayerId(googleGameAuth.getGoogleApiClient());
        } catch (Exception e) {
        }
        return playerId;
    }

    /**
     * Builds a basic log named "GoogleGame" plus the state, so state "Logout" gives
     * "GoogleGameLogout", with the custom fields kept in insertion order. Failures are only
     * logged, so sending the log never changes a login or logout result.
     */
    private static void sendLog(Context context, String state, String id, NZResult<?> result) {
        try {
            NZLog.i(TAG, "sendLog: " + state + " : " + id + " : " + result);
            String logName = "GoogleGame" + state;
            Map<String, Object> customFields = new LinkedHashMap<String, Object>();
            customFields.put("deviceId", DeviceUtil.getDeviceId(context));
            customFields.put("result", result.toString());
            customFields.put("idpId", id);
            customFields.put("state", state);
            customFields.put("country", LocaleUtil.getCountry(context));
            customFields.put("modTime", System.currentTimeMillis());
            // playerId is added only when the core manager returns a non-empty value.
            String pid = CoreManager.getInstance().getPlayerId();
            if (!TextUtils.isEmpty(pid)) {
                customFields.put("playerId", pid);
            }
            BasicLogService.writeBasicLog(logName, null, null, customFields);
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
    }

    /**
     * Registers string-keyed routes that let callers reach these methods through
     * InterfaceBrokerHandler; it is called from initialize, so the routes exist only after
     * initialize has been entered once.
     */
    private static void initInterfaceBroker() {
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://GoogleGames.login", new InterfaceBrokerHandler.InterfaceBroker() {

            @Override
            public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                // Calls the blocking login overload on whatever thread the broker invokes this
                // from.
                final NZResult<Void> result = login(activity);
                if (!result.isSuccess()) {
                    return NZResult.getResult(result);
                }
                return NZResult.getSuccessResult();
            }
        });

        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://GoogleGames.logout", new InterfaceBrokerHandler.InterfaceBroker() {

            @Override
            public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                final NZResult<Void> result = logout(activity);
                if (!result.isSuccess()) {
                    return NZResult.getResult(result);
                }
                return NZResult.getSuccessResult();
            }
        });

        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://GoogleGames.isLoggedIn", new InterfaceBrokerHandler.InterfaceBroker() {

            @Override
            public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                // The boolean is returned inside a content map under "isLoggedIn", since the
                // success result here carries a map.
                boolean isLoggedIn = isLoggedIn();
                Map<String, Object> content = new LinkedHashMap<String, Object>();
                content.put("isLoggedIn", isLoggedIn);
                return NZResult.getSuccessResult(content);
            }
        });

        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://GoogleGamesAchievements.unlock", new InterfaceBrokerHandler.InterfaceBroker() {

            @Override
            public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                // The id is cast straight to String; if it is absent, null is passed on to
                // Achievements, whose try block catches any exception.
                String id = (String) request.getParameter("id");
                Achievements.unlock(id);
                return NZResult.getSuccessResult();
            }
        });

        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://GoogleGamesAchievements.reveal", new InterfaceBrokerHandler.InterfaceBroker() {

            @Override
            public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                String id = (String) request.getParameter("id");
                Achievements.reveal(id);
                return NZResult.getSuccessResult();
            }
        });

        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://GoogleGamesAchievements.increment", new InterfaceBrokerHandler.InterfaceBroker() {

            @Override
            public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                String id = (String) request.getParameter("id");
                // Accepts any Number and truncates it to int, so 3.7 becomes 3; numSteps must be
                // present, because intValue is called on it directly.
                int numSteps = ((Number) request.getParameter("numSteps")).intValue();
                Achievements.increment(id, numSteps);
                return NZResult.getSuccessResult();
            }
        });

        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://GoogleGamesAchievements.setSteps", new InterfaceBrokerHandler.InterfaceBroker() {

            @Override
            public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                String id = (String) request.getParameter("id");
                // Same parameter handling as increment, but the value is passed to setSteps
                // instead of increment.
                int numSteps = ((Number) request.getParameter("numSteps")).intValue();
                Achievements.setSteps(id, numSteps);
                return NZResult.getSuccessResult();
            }
        });

        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://GoogleGamesAchievements.showAchievementView", new InterfaceBrokerHandler.InterfaceBroker() {

            @Override
            public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                Achievements.showAchievementView(activity);
                return NZResult.getSuccessResult();
            }
        });
    }

    /**
     * Thin wrappers over Games.Achievements that do nothing when the auth object or its client is
     * missing. Exceptions are logged and not rethrown, so callers get no sign of failure.
     */
    public static class Achievements {

        /**
         * Request code for the achievements screen; its result comes back through the given
         * activity's onActivityResult.
         */
        private static final int REQUEST_ACHIEVEMENTS = 111;

        public static void unlock(String id) {
            try {
                if (googleGameAuth != null) {
                    GoogleApiClient mGoogleApiClient = googleGameAuth.getGoogleApiClient();
                    if (mGoogleApiClient != null) {
                        Games.Achievements.unlock(mGoogleApiClient, id);
                    }
                }
            } catch (Exception e) {
                NZLog.e(TAG, e.toString(), e);
            }
        }

        public static void reveal(String id) {
            try {
                if (googleGameAuth != null) {
                    GoogleApiClient mGoogleApiClient = googleGameAuth.getGoogleApiClient();
                    if (mGoogleApiClient != null) {
                        Games.Achievements.reveal(mGoogleApiClient, id);
                    }
                }
            } catch (Exception e) {
                NZLog.e(TAG, e.toString(), e);
            }
        }

        public static void increment(String id, int numSteps) {
            try {
                if (googleGameAuth != null) {
                    GoogleApiClient mGoogleApiClient = googleGameAuth.getGoogleApiClient();
                    if (mGoogleApiClient != null) {
                        Games.Achievements.increment(mGoogleApiClient, id, numSteps);
                    }
                }
            } catch (Exception e) {
                NZLog.e(TAG, e.toString(), e);
            }
        }

        public static void setSteps(String id, int numSteps) {
            try {
                if (googleGameAuth != null) {
                    GoogleApiClient mGoogleApiClient = googleGameAuth.getGoogleApiClient();
                    if (mGoogleApiClient != null) {
                        Games.Achievements.setSteps(mGoogleApiClient, id, numSteps);
                    }
                }
            } catch (Exception e) {
                NZLog.e(TAG, e.toString(), e);
            }
        }

        /**
         * Also needs a non-null activity, because it starts the achievements screen for a result
         * with REQUEST_ACHIEVEMENTS.
         */
        public static void showAchievementView(Activity activity) {
            try {
                if (googleGameAuth != null) {
                    GoogleApiClient mGoogleApiClient = googleGameAuth.getGoogleApiClient();
                    if (mGoogleApiClient != null && activity != null) {
                        activity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);
                    }
                }
            } catch (Exception e) {
                NZLog.e(TAG, e.toString(), e);
            }
        }
    }
}
