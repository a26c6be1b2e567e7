/*
 * Signs a player in to Google Play Games through a GoogleApiClient and turns the connected player
 * into an NZIdpAccount that holds the player id and a server auth code. initialize must run first:
 * it checks the manifest, loads extra scopes and the web client id, and adds gameToken to the
 * login parameters. idpLogin and checkAuth each disconnect any earlier client, connect a new one,
 * and wait on a MutexLock that a connection callback fills and unlocks. Only idpLogin opens a
 * resolution screen, and its outcome comes back through onActivityResult, which updates the two
 * flags and reconnects so that the next callback settles the waiting login.
 */
package com.welrador.zinny.idp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.welrador.zinny.NZAuthActivity;
import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.auth.AuthService;
import com.welrador.zinny.common.UiThreadManager;
import com.welrador.zinny.util.AndroidManifestUtil;
import com.welrador.zinny.util.MutexLock;
import com.welrador.zinny.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NZGoogleGameAuth implements IdpAuthHandler {
    private static final String TAG = "NZGoogleGameAuth";

    /**
     * Request code passed to startIntentSenderForResult for the resolution; onActivityResult acts
     * only on this value and returns a 3001 result for any other.
     */
    private static final int RC_SIGN_IN = 2925;

    /**
     * Provider code written into every account that getAccount builds.
     */
    public static final String IDP_CODE = "googleplaygame";

    /**
     * Scope strings from the google_pemissions resource array, filled by initialize and added by
     * getBuilder after the games scope on every client.
     */
    private final List<String> permissions = new ArrayList<>();

    /**
     * Web client id read in initialize; getAccount passes it when it requests the server auth
     * code, so it must be set before any login.
     */
    private String serverClientId;

    /**
     * Current client, replaced on every idpLogin and checkAuth; logout, onStop, getAccount and the
     * reconnect paths all act on whichever client was assigned last.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * True from the moment a resolution screen is started until onActivityResult sees RESULT_OK;
     * while it is set, a further connection failure is reported instead of resolved again.
     */
    private boolean mIntentInProgress;
    /**
     * Set when the resolution returns RESULT_CANCELED, so that the failure after the reconnect is
     * reported as 9001 by idpLogin's listener, which also clears it.
     */
    private boolean mUserCanceled;
    private Activity activity;

    /**
     * Builds a Games client with the connecting popup turned off, the games scope and each
     * configured scope; callers add their own callbacks before build. If initialize has not loaded
     * any permissions, only the games scope is requested.
     */
    private GoogleApiClient.Builder getBuilder(Context context) {
        NZLog.i(TAG, "permissions: " + permissions);
        Games.GamesOptions apiOptions = Games.GamesOptions.builder().setShowConnectingPopup(false).build();

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
        builder.addApi(Games.API, apiOptions);
        builder.addScope(Games.SCOPE_GAMES);

        for (String scope : permissions) {
            builder.addScope(new Scope(scope));
        }

        return builder;
    }

    /**
     * Checks setup in a fixed order and returns at the first failure: the two Play services
     * meta-data entries, the NZAuthActivity declaration, then the app id and web client id
     * strings, each of which must be non-empty or a 3000 result is returned. Any exception becomes
     * a 4001 result carrying its text.
     */
    @Override
    public NZResult<Void> initialize(Activity activity) {
        NZLog.d(TAG, "intialize");
        NZResult<Void> result;
        try {
            this.activity = activity;

            result = AndroidManifestUtil.checkMetaData(activity, "com.google.android.gms.version");
            if (!result.isSuccess()) {
                result = NZResult.getResult(result);
                return result;
            }

            result = AndroidManifestUtil.checkMetaData(activity, "com.google.android.gms.games.APP_ID");
            if (!result.isSuccess()) {
                result = NZResult.getResult(result);
                return result;
            }

            List<String> activitys = Arrays.asList(NZAuthActivity.class.getName());

            result = AndroidManifestUtil.checkActivities(activity, activitys);
            if (!result.isSuccess()) {
                result = NZResult.getResult(result);
                return result;
            }

            // The array is optional: a missing array leaves only the games scope, and empty
            // entries are skipped, so {"", "email"} adds one scope.
            String[] google_pemissions = ResourceUtil.getStringArray(activity, "google_pemissions");
            if (google_pemissions != null) {
                for (String pemission : google_pemissions) {
                    if (!TextUtils.isEmpty(pemission)) {
                        permissions.add(pemission);
                    }
                }
            }
            NZLog.i(TAG, "google_pemissions: " + permissions);
            {
                // app id
                String google_app_id = ResourceUtil.getString(activity, "google_app_id");
                NZLog.i(TAG, "google_app_id: " + google_app_id);
                // The app id is only checked for presence; it is not stored.
                if (TextUtils.isEmpty(google_app_id)) {
                    result = NZResult.getResult(3000, "google_app_id is not defined in res/values/zinny_sdk_google_auth.xml");
                    return result;

                }
            }

            {
                // serverClientId
                this.serverClientId = ResourceUtil.getString(activity, "google_web_app_client_id");
                NZLog.i(TAG, "google_web_app_client_id: " + this.serverClientId);

                if (TextUtils.isEmpty(this.serverClientId)) {
                    result = NZResult.getResult(3000, "google_web_app_client_id is not defined in res/values/zinny_sdk_google_auth.xml");
                    return result;
                }
            }

            {
                Map<String, Object> paramMap = new LinkedHashMap<>();
                paramMap.put("gameToken", true);
                // The flag goes into a static map owned by AuthService.Settings, so it outlives
                // this call and is not tied to this handler instance.
                AuthService.Settings.loginParamMap.putAll(paramMap);
            }

            result = NZResult.getSuccessResult();
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
        }
        return result;
    }

    /**
     * Blocking sign-in. It verifies Play services, resets both flags, connects a new client and
     * waits for the outcome. On success, getAccount fetches the player and auth code; a failed
     * outcome is passed on, and a missing one becomes 4010 with an "activity is destroyed"
     * message.
     */
    @Override
    public NZResult<NZIdpAccount> idpLogin(Activity activity) {
        NZLog.d(TAG, "idpLogin");

        NZResult<NZIdpAccount> result;

        try {
            // When services are missing, disabled, invalid or out of date, this shows the
            // library's error dialog and returns the failure only after the dialog is dismissed.
            NZResult<Void> availableResult = isGooglePlayServicesAvailable(activity);
            if (!availableResult.isSuccess()) {
                result = NZResult.getResult(availableResult);
                return result;
            }

            // Both flags are instance state shared with onActivityResult. They are reset here
            // because a value left from an earlier attempt would skip the resolution or turn a new
            // failure into a cancel.
            mIntentInProgress = false;
            mUserCanceled = false;

            // Each callback path below calls setContent and then unlock on this lock, so the
            // lock() call further down comes back with a stored result.
            final MutexLock<NZResult<Void>> idpLoginLock = MutexLock.createLock();
            GoogleApiClient.Builder builder = getBuilder(activity);
            builder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {
                    NZLog.d(TAG, "onConnected: " + bundle);
                    try {
                        NZResult<Void> result = NZResult.getSuccessResult();
                        idpLoginLock.setContent(result);
                        idpLoginLock.unlock();

                    } catch (Exception e) {
                        NZResult<Void> result = NZResult.getResult(4001, e.toString());
                        idpLoginLock.setContent(result);
                        idpLoginLock.unlock();
                    }
                }

                @Override
                public void onConnectionSuspended(int i) {
                    NZLog.d(TAG, "onConnectionSuspended: " + i);
                    // A suspended connection is reconnected rather than reported, so the caller
                    // keeps waiting until onConnected or onConnectionFailed settles the lock.
                    if (mGoogleApiClient != null) {
                        mGoogleApiClient.connect();
                    }
                }
            });

            builder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

                @Override
                public void onConnectionFailed(final ConnectionResult connectionResult) {
                    try {
                        NZLog.d(TAG, "onConnectionFailed: " + connectionResult + " : " + connectionResult.hasResolution());

                        // Worked path: the first resolvable failure sets mIntentInProgress and
                        // opens the resolution. If the user cancels, onActivityResult sets
                        // mUserCanceled and reconnects while mIntentInProgress is still true, so
                        // the next failure takes the else branch and yields 9001. After RESULT_OK
                        // the flag is cleared, so another resolvable failure can open a new
                        // screen.
                        if (!mIntentInProgress && connectionResult.hasResolution()) {
                            mIntentInProgress = true;

                            NZLog.d(TAG, "startIntentSenderForResult");

                            // The lock is handed to NZAuthActivity together with the action. The
                            // intent is started from the activity that NZAuthActivity passes to
                            // onActivityAction, not from the caller's activity.
                            NZAuthActivity.start(activity, new NZAuthActivity.NZActivityAction() {
                                @Override
                                public void onActivityAction(Activity activity) {
                                    try {
                                        activity.startIntentSenderForResult(connectionResult.getResolution().getIntentSender(),
                                                RC_SIGN_IN, null, 0, 0, 0);
                                    } catch (IntentSender.SendIntentException e) {
                                        NZLog.e(TAG, e.toString(), e);
                                        // If the intent cannot be sent, the flag is cleared and
                                        // the lock gets a 4010 result, so the waiting call still
                                        // receives content.
                                        mIntentInProgress = false;
                                        NZResult<Void> result = NZResult.getResult(4010, connectionResult.toString());
                                        idpLoginLock.setContent(result);
                                        idpLoginLock.unlock();
                                    }
                                }
                            }, idpLoginLock);

                        } else {
                            mIntentInProgress = false;
                            // A CANCELED error code, or a cancel recorded by onActivityResult,
                            // gives 9001, and any other failure gives 4010. The cancel flag is
                            // cleared so it applies to one failure only.
                            if (connectionResult.getErrorCode() == ConnectionResult.CANCELED || mUserCanceled) {
                                mUserCanceled = false;
                                NZResult<Void> result = NZResult.getResult(9001, connectionResult.toString());
                                idpLoginLock.setContent(result);
                                idpLoginLock.unlock();
                            } else {
                                NZResult<Void> result = NZResult.getResult(4010, connectionResult.toString());
                                idpLoginLock.setContent(result);
                                idpLoginLock.unlock();
                            }
                        }
                    } catch (Exception e) {
                        // An exception inside the callback still stores a result and unlocks, so
                        // the waiting call always gets content from this path.
                        NZResult<Void> result = NZResult.getResult(4001, e.toString());
                        idpLoginLock.setContent(result);
                        idpLoginLock.unlock();
                    }
                }
            });

            // The field is assigned before connect so that the suspend handler and
            // onActivityResult reconnect this client. A client of an earlier call is let go first.
            if (mGoogleApiClient != null) {
                mGoogleApiClient.disconnect();
            }
            mGoogleApiClient = builder.build();
            mGoogleApiClient.connect();

            // Waits here until one of the callbacks unlocks; finishActivity then receives the same
            // lock that was given to NZAuthActivity.start.
            idpLoginLock.lock();
            NZAuthActivity.finishActivity(idpLoginLock);
            NZResult<Void> idpLoginResult = idpLoginLock.getContent();

            NZLog.d(TAG, "idpLoginResult: " + idpLoginResult);

            // Null content means the lock was released before any callback stored a result.
            if (idpLoginResult == null) {
                result = NZResult.getResult(4010, "activity is destroyed");

            } else {
                if (!idpLoginResult.isSuccess()) {
                    result = NZResult.getResult(idpLoginResult);

                } else {
                    // Interactive login passes true here; checkAuth passes false.
                    result = getAccount(activity, true);
                    NZLog.d(TAG, "getAuthDataResult: " + result);
                }
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
        }
        return result;
    }

    /**
     * Silent form of idpLogin. It uses the same connect-and-wait steps but does not check Play
     * services or reset the flags, and it treats every connection failure, resolvable or not, as
     * 4010 with the ConnectionResult text. The account is rebuilt from the connected client.
     */
    @Override
    public NZResult<NZIdpAccount> checkAuth(Activity activity, NZIdpAccount authData) {
        NZLog.d(TAG, "checkAuth");

        NZResult<NZIdpAccount> result;
        try {
            final MutexLock<NZResult<Void>> idpLoginLock = MutexLock.createLock();

            GoogleApiClient.Builder builder = getBuilder(activity);
            builder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {
                    try {
                        NZLog.d(TAG, "onConnected: " + bundle);
                        NZResult<Void> result = NZResult.getSuccessResult();
                        idpLoginLock.setContent(result);
                        idpLoginLock.unlock();

                    } catch (Exception e) {
                        NZResult<Void> result = NZResult.getResult(4001, e.toString());
                        idpLoginLock.setContent(result);
                        idpLoginLock.unlock();
                    }
                }

                @Override
                public void onConnectionSuspended(int i) {
                    NZLog.d(TAG, "onConnectionSuspended: " + i);
                    if (mGoogleApiClient != null) {
                        mGoogleApiClient.connect();
                    }
                }
            });

            builder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

                @Override
                public void onConnectionFailed(final ConnectionResult connectionResult) {
                    try {
                        NZLog.d(TAG, "onConnectionFailed: " + connectionResult + " : " + connectionResult.hasResolution());

                        NZResult<Void> result = NZResult.getResult(4010, connectionResult.toString());
                        idpLoginLock.setContent(result);
                        idpLoginLock.unlock();

                    } catch (Exception e) {
                        NZResult<Void> result = NZResult.getResult(4001, e.toString());
                        idpLoginLock.setContent(result);
                        idpLoginLock.unlock();
                    }
                }
            });

            // Same replacement order as in idpLogin: the old client is disconnected before the
            // field points at the new one.
            if (mGoogleApiClient != null) {
                mGoogleApiClient.disconnect();
            }
            mGoogleApiClient = builder.build();
            mGoogleApiClient.connect();

            idpLoginLock.lock();
            NZResult<Void> idpLoginResult = idpLoginLock.getContent();

            NZLog.d(TAG, "idpLoginResult: " + idpLoginResult);

            if (!idpLoginResult.isSuccess()) {
                result = NZResult.getResult(idpLoginResult);

            } else {
                result = getAccount(activity, false);
                NZLog.d(TAG, "getAuthDataResult: " + result);
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
        }
        return result;
    }

    /**
     * Succeeds only with a connected client: it signs the player out of Games and then
     * disconnects. A null or unconnected client gives 4010 and nothing else happens. The field
     * keeps the disconnected client, so a second call reports "not connected".
     */
    @Override
    public NZResult<Void> logout() {
        NZLog.d(TAG, "logout");
        NZResult<Void> result;
        try {
            if (mGoogleApiClient == null) {
                result = NZResult.getResult(4010, "google api client is not init");

            } else if (!mGoogleApiClient.isConnected()) {
                result = NZResult.getResult(4010, "google api client is not connected");

            } else {
                Games.signOut(mGoogleApiClient);
                mGoogleApiClient.disconnect();
                result = NZResult.getSuccessResult();
            }

        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
        }
        return result;
    }

    /**
     * Delegates to logout, so it performs only sign-out and disconnect, with logout's results.
     */
    @Override
    public NZResult<Void> unregister() {
        NZLog.e(TAG, "unregister");
        return logout();
    }

    /**
     * Handles only RC_SIGN_IN. RESULT_OK clears mIntentInProgress, RESULT_CANCELED sets
     * mUserCanceled, other codes change neither flag, and in each case the client reconnects
     * unless a connect is already in progress. The callback from that reconnect settles the lock
     * that idpLogin is waiting on.
     */
    @Override
    public NZResult<Void> onActivityResult(int requestCode, int resultCode, Intent data) {
        NZLog.d(TAG, "onActivityResult: " + requestCode + " : " + resultCode + " : " + data);
        try {
            if (requestCode == RC_SIGN_IN) {
                if (resultCode == Activity.RESULT_OK) {
                    // If the error resolution was successful we should continue processing errors.
                    mIntentInProgress = false;

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // The user canceled the resolution.
                    mUserCanceled = true;
                }

                if (mGoogleApiClient != null && !mGoogleApiClient.isConnecting()) {
                    // Re-attempt the connection after the resolution.
                    mGoogleApiClient.connect();
                }

                return NZResult.getSuccessResult();
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
        // Reached for any other request code, and after an exception in the branch above.
        return NZResult.getResult(3001);
    }

    /**
     * requestCode, resultCode and data are only logged; the account comes from checkAuth with a
     * null authData, which builds and connects a new client.
     */
    @Override
    public NZResult<NZIdpAccount> onActivityResultAndIdpLogin(Activity activity, int requestCode, int resultCode, Intent data) {
        NZLog.d(TAG, "onActivityResultAndIdpLogin: " + requestCode + " : " + resultCode + " : " + data);
        NZResult<NZIdpAccount> result;

        try {
            NZResult<NZIdpAccount> checkAuthResult = checkAuth(activity, null);
            NZLog.d(TAG, "checkAuthResult: " + checkAuthResult);
            if (!checkAuthResult.isSuccess()) {
                result = NZResult.getResult(checkAuthResult);
            } else {
                NZIdpAccount account = checkAuthResult.getContent();
                result = NZResult.getSuccessResult(account);
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
        }

        return result;
    }

    /**
     * Disconnects without signing out. The field still holds the client, so a later logout reports
     * it as not connected.
     */
    public void onStop() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Returns the last built client, which is null before any login and disconnected after logout,
     * onStop or a failed getAccount.
     */
    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    /**
     * Only the four listed statuses count as failures; every other status, success included,
     * returns success. On a failure, the error dialog is built and shown on the UI thread while
     * this thread waits on dialogLock. Dismissing the dialog, or getting no dialog at all,
     * releases the wait. The result is then 4010 with the numeric status appended.
     */
    private NZResult<Void> isGooglePlayServicesAvailable(final Activity activity) {
        NZLog.d(TAG, "isGooglePlayServicesAvailable");
        NZResult<Void> result;

        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        switch (resultCode) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
                final MutexLock<Void> dialogLock = MutexLock.createLock();
                UiThreadManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, resultCode, 0);
                        if (dialog != null) {
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    dialogLock.unlock();
                                }
                            });
                            dialog.show();

                        } else {
                            dialogLock.unlock();
                        }
                    }
                });
                dialogLock.lock();
                result = NZResult.getResult(4010, "GooglePlayServicesAvailable: " + resultCode);
                break;

            default:
                result = NZResult.getSuccessResult();
                break;
        }

        return result;
    }

    /**
     * Needs a connected mGoogleApiClient and the serverClientId from initialize. It waits with
     * await for the server auth code for that web client id, reads the current player id, and
     * builds the account from IDP_CODE, the player id and the code. Any exception signs the player
     * out, disconnects and returns 4010, so a later login has to connect a new client.
     */
    private NZResult<NZIdpAccount> getAccount(Context activity, boolean ui) {
        NZLog.d(TAG, "getAuthData");

        NZResult<NZIdpAccount> result;

        try {
            Games.GetServerAuthCodeResult authCodeResult = Games.getGamesServerAuthCode(mGoogleApiClient, serverClientId).await();

            String accessToken = authCodeResult.getCode();

            // Logs only whether a code arrived, never the code itself.
            NZLog.d(TAG, "Google Game authCode received: " + (accessToken != null));

            String playerId = Games.Players.getCurrentPlayerId(mGoogleApiClient);
            NZLog.d(TAG, "Google Game Player Id: " + playerId);

            // Use a placeholder when no auth code was returned.
            if (accessToken == null) {
                accessToken = "TEMP";
            }

            NZIdpAccount data = NZIdpAccount.createIdpAccount(NZGoogleGameAuth.IDP_CODE, playerId, accessToken);
            result = NZResult.getSuccessResult(data);

        } catch (Exception e) {
            Games.signOut(mGoogleApiClient);
            mGoogleApiClient.disconnect();

            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4010, e.toString());
        }
        return result;
    }
}
