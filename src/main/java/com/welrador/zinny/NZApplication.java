package com.welrador.zinny;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.common.ThreadPoolManager;
import com.welrador.zinny.core.ErrorLogManager;
import com.welrador.zinny.log.APILogManager;
import com.welrador.zinny.log.ReactiveLogManager;
import com.welrador.zinny.ui.PermissionManager;
import com.welrador.zinny.util.Stopwatch;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static entry points of the Zinny SDK application lifecycle.
 */
public class NZApplication {

    private static final String TAG = "NZApplication";

    private NZApplication() {
        // No instance.
    }

    /**
     * Get current NZ SDK version.
     *
     * @return the version string
     */
    public static String getSdkVersion() {
        return CoreImpl.getSdkVersion();
    }

    /**
     * Gets the configurations for the SDK.
     *
     * @return the current configuration for the SDK.
     */
    public static NZConfiguration getConfiguration() {
        return CoreImpl.getConfiguration();
    }

    /**
     * Initializes the SDK in the background.
     *
     * @param activity the Activity
     */
    public static void initialize(final Activity activity) {
        NZLog.i(TAG, "initialize:" + activity);

        // check activity
        if (activity == null) {
            NZLog.e(TAG, "activity is null");
            return;
        }

        // start reactive log play
        ReactiveLogManager.startPlay(activity);

        // The work runs on a pool thread, so initialize returns before CoreImpl.initialize
        // finishes. A failed init is only written to the error log and the API call log and is
        // never reported to the caller. Use start(Activity) when the caller needs the outcome.
        ThreadPoolManager.run(new Runnable() {
            @Override
            public void run() {
                // stopwatch begin
                Stopwatch watch = Stopwatch.start("NZApplication.initialize");

                NZResult<Void> result = CoreImpl.initialize(activity);
                NZLog.i(TAG, "initialize: " + result);
                // Only the result's string form goes into the error body. The LinkedHashMap keeps
                // keys in insertion order when the body is written.
                if (!result.isSuccess()) {
                    Map<String, Object> body = new LinkedHashMap<>();
                    body.put("result", result.toString());
                    ErrorLogManager.writeErrorLog("InitError", null, null, body);
                }

                // stopwatch end
                watch.stop();
                APILogManager.writeClientApiCall(watch.getName(), result, watch.getDurationMs());
            }

        });
    }

    /**
     * Start the engine: initializes the SDK and then starts it.
     *
     * @param activity the Activity
     * @return the NZResult
     */
    public static NZResult<Boolean> start(final Activity activity) {
        NZLog.i(TAG, "start:" + activity);

        // Declared outside the try so the finally block can log whichever result the returning
        // path set. It stays null only if something other than an Exception escapes.
        NZResult<Boolean> result = null;

        // stopwatch begin
        Stopwatch watch = Stopwatch.start("NZApplication.start");
        // The stopwatch starts before the activity check, so rejected calls are timed and logged
        // too.
        try {
            // check activity
            if (activity == null) {
                result = NZResult.getResult(4000, "activity is null");
                return result;
            }

            // start reactive log play
            ReactiveLogManager.startPlay(activity);

            // init
            NZResult<Void> initResult = CoreImpl.initialize(activity);
            NZLog.i(TAG, "initResult: " + initResult);
            // A failed init ends the sequence before CoreImpl.start is reached. The caller gets
            // the init code and description with a false value.
            if (!initResult.isSuccess()) {
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("result", initResult.toString());
                ErrorLogManager.writeErrorLog("InitError", null, null, body);
                result = NZResult.getResult(initResult.getCode(), initResult.getDescription(), false);
                return result;
            }

            // start
            result = CoreImpl.start(activity);
            NZLog.i(TAG, "startResult: " + result);

            return result;
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            // Unexpected exceptions here map to code 3000. resume, pause and the permission
            // methods use 4001.
            result = NZResult.getResult(3000, e.toString(), false);
            return result;
        } finally {
            // stopwatch end
            watch.stop();
            APILogManager.writeClientApiCall(watch.getName(), result, watch.getDurationMs());
        }
    }

    /**
     * This method is asynchronous version of {@link #start(Activity)}.
     *
     * @param activity the Activity
     * @param callback the callback function for receiving the result
     * @see #start(Activity)
     */
    public static void start(final Activity activity, final NZResultCallback<Boolean> callback) {
        // The synchronous start runs in doInBackground, off the calling thread. onPostExecute
        // hands the result back on the main thread. A null callback is allowed, and the result is
        // then dropped.
        AsyncTask<Object, Integer, NZResult<Boolean>> task = new AsyncTask<Object, Integer, NZResult<Boolean>>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected NZResult<Boolean> doInBackground(Object... params) {
                return start(activity);
            }

            @Override
            protected void onPostExecute(NZResult<Boolean> result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };
        AsyncTaskManager.execute(task);
    }

    /**
     * resume the engine.
     *
     * @param activity the current Activity
     * @return the NZResult
     */
    public static NZResult<Void> resume(final Activity activity) {
        NZLog.i(TAG, "resume: " + activity);

        NZResult<Void> result = null;

        // stopwatch begin
        Stopwatch watch = Stopwatch.start("NZApplication.resume");
        try {
            // check activity
            if (activity == null) {
                // Rejected before reactive log play is touched, so a null activity leaves play
                // state unchanged.
                result = NZResult.getResult(4000, "activity is null");
                return result;
            }

            // resume reactive log play
            ReactiveLogManager.startPlay(activity);

            // Reactive log play is restarted above on every resume, to pair with the stopPlay in
            // pause.
            result = CoreImpl.resume(activity);
            return result;
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
            return result;
        } finally {
            // stopwatch end
            watch.stop();
            APILogManager.writeClientApiCall(watch.getName(), result, watch.getDurationMs());
        }
    }

    /**
     * This method is asynchronous version of {@link #resume(Activity)}.
     *
     * @param activity the current Activity
     * @param callback the callback function for receiving the result
     * @see #resume(Activity)
     */
    public static void resume(final Activity activity, final NZResultCallback<Void> callback) {
        // Same pattern as the async start: resume(Activity) runs in the background, and a null
        // callback is skipped.
        AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected NZResult<Void> doInBackground(Object... params) {
                return resume(activity);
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
     * resume the engine for applying NZIdpAccount by IDP.
     *
     * @param activity the current Activity
     * @param idpAccount an IDP Account that used for IDP login
     * @return the NZResult
     */
    public static NZResult<Void> resume(final Activity activity, final NZIdpAccount idpAccount) {
        NZLog.i(TAG, "resume: " + activity + " : " + idpAccount);

        NZResult<Void> result = null;

        // stopwatch begin
        Stopwatch watch = Stopwatch.start("NZApplication.resume");
        // This overload uses the same stopwatch name as resume(Activity), so the API call log
        // records both under one name.
        try {
            // check activity
            if (activity == null) {
                result = NZResult.getResult(4000, "activity is null");
                return result;
            }

            // check idp account
            if (idpAccount == null) {
                // Both arguments are required. Each null gets code 4000 with its own message.
                result = NZResult.getResult(4000, "account is null");
                return result;
            }

            // Unlike resume(Activity), this overload does not restart reactive log play.
            result = CoreImpl.resume(activity, idpAccount);
            return result;
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
            return result;
        } finally {
            // stopwatch end
            watch.stop();
            APILogManager.writeClientApiCall(watch.getName(), result, watch.getDurationMs());
        }
    }

    /**
     * This method is asynchronous version of {@link #resume(Activity, NZIdpAccount)}.
     *
     * @param activity the current Activity
     * @param idpAccount an IDP Account that used for IDP login
     * @param callback the callback function for receiving the result
     * @see #resume(Activity, NZIdpAccount)
     */
    public static void resume(final Activity activity, final NZIdpAccount idpAccount, final NZResultCallback<Void> callback) {
        // Runs resume(Activity, NZIdpAccount) in the background. The callback, if not null,
        // receives the result on the main thread.
        AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected NZResult<Void> doInBackground(Object... params) {
                return resume(activity, idpAccount);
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
     * Pause the engine.
     *
     * @return the NZResult
     */
    public static NZResult<Void> pause() {
        NZLog.i(TAG, "pause");

        // stop reactive log play
        ReactiveLogManager.stopPlay();

        // stopPlay runs before the try and the stopwatch. Its time is not measured, and anything
        // it throws reaches the caller rather than becoming a 4001 result.
        NZResult<Void> result = null;

        // stopwatch begin
        Stopwatch watch = Stopwatch.start("NZApplication.pause");
        try {
            result = CoreImpl.pause();
            return result;
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
            return result;
        } finally {
            // stopwatch end
            watch.stop();
            APILogManager.writeClientApiCall(watch.getName(), result, watch.getDurationMs());
        }
    }

    /**
     * This method is asynchronous version of {@link #pause()}.
     *
     * @param callback the callback function for receiving the result
     * @see #pause()
     */
    public static void pause(final NZResultCallback<Void> callback) {
        // Runs pause() in the background. A null callback is skipped.
        AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected NZResult<Void> doInBackground(Object... params) {
                return pause();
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
     * Requests permission list that necessary Zinny sdk.
     * This function alert permissions's detail to user and request the use of Permissions.
     *
     * @param activity the current Activity
     * @param permissions the permissions that necessary Zinny SDK
     * @param optionalPermissions the permissions that used to our purpose of use
     * @param iconResourceId the icon drawable resource id
     * @return the NZResult holding whether the permissions are granted
     */
    public static NZResult<Boolean> requestPermissionsWithDescriptionPopup(final Activity activity, final List<String> permissions, final List<String> optionalPermissions, final int iconResourceId) {
        NZLog.i(TAG, "requestPermissionsWithDescriptionPopup: " + activity + ", essential: " + permissions + ", optional: " + optionalPermissions);

        NZResult<Boolean> result = null;

        // stopwatch begin
        Stopwatch watch = Stopwatch.start("NZApplication.requestPermissionsWithDescriptionPopup");
        try {
            if (activity == null) {
                result = NZResult.getResult(4000, "activitiy is null");
                return result;
            }

            // The call is rejected only when both lists are null or empty. If one is present, the
            // other is passed on as it is, even if null.
            if ((permissions == null || permissions.isEmpty()) && (optionalPermissions == null || optionalPermissions.isEmpty())) {
                result = NZResult.getResult(4000, "permissions is null");
                return result;
            }

            // The success result carries whether the permissions ended up granted. A denial is
            // still a success result holding false.
            boolean isGranted = PermissionManager.showUsePermissionsNotification(activity, permissions, optionalPermissions, iconResourceId);
            result = NZResult.getSuccessResult(isGranted);
            return result;

        } catch (IllegalArgumentException e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4000, e.toString());
            return result;
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
            return result;
        } finally {
            // stopwatch end
            watch.stop();
            APILogManager.writeClientApiCall(watch.getName(), result, watch.getDurationMs());
        }
    }

    /**
     * This method is asynchronous version of {@link #requestPermissionsWithDescriptionPopup(Activity, List, List, int)}.
     *
     * @param activity the current Activity
     * @param permissions the permissions that necessary Zinny SDK
     * @param optionalPermissions the permissions that used to our purpose of use
     * @param iconResourceId the icon drawable resource id
     * @param callback the callback function for receiving the result
     * @see #requestPermissionsWithDescriptionPopup(Activity, List, List, int)
     */
    public static void requestPermissionsWithDescriptionPopup(final Activity activity, final List<String> permissions, final List<String> optionalPermissions, final int iconResourceId, final NZResultCallback<Boolean> callback) {
        NZLog.i(TAG, "requestPermissionsWithDescriptionPopup: " + activity + ", essential: " + permissions + ", optional: " + optionalPermissions);

        // Validation failures call the callback at once on the caller's thread, before any task is
        // queued. Only the valid case is delivered from onPostExecute.
        if (activity == null) {
            NZResult<Boolean> result = NZResult.getResult(4000, "Activiti is null.");
            if (callback != null) {
                callback.onResult(result);
            }
        } else if ((permissions == null || permissions.isEmpty()) && (optionalPermissions == null || optionalPermissions.isEmpty())) {
            NZResult<Boolean> result = NZResult.getResult(4000, "Required permission lists are empty.");
            if (callback != null) {
                callback.onResult(result);
            }
        } else {
            // This task calls PermissionManager directly instead of the synchronous overload. No
            // stopwatch or API call log is written here; exceptions become 4000 and 4001 as there.
            AsyncTask<Object, Integer, NZResult<Boolean>> task = new AsyncTask<Object, Integer, NZResult<Boolean>>() {
                @Override
                protected void onPreExecute() {
                }

                @Override
                protected NZResult<Boolean> doInBackground(Object... params) {
                    try {
                        boolean isGranted = PermissionManager.showUsePermissionsNotification(activity, permissions, optionalPermissions, iconResourceId);
                        return NZResult.getSuccessResult(isGranted);
                    } catch (IllegalArgumentException e) {
                        NZLog.e(TAG, e.toString(), e);
                        return NZResult.getResult(4000, e.toString());
                    } catch (Exception e) {
                        NZLog.e(TAG, e.toString(), e);
                        return NZResult.getResult(4001, e.toString());
                    }
                }

                @Override
                protected void onPostExecute(NZResult<Boolean> result) {
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            };
            AsyncTaskManager.execute(task);
        }
    }

    /**
     * Request single permission that needed.
     *
     * @param activity the current Activity
     * @param permission single permission
     * @return the NZResult isGranted has true
     */
    public static NZResult<Boolean> requestPermission(final Activity activity, final String permission) {
        NZLog.i(TAG, "requestPermission: " + activity + " : " + permission);

        NZResult<Boolean> result = null;

        // stopwatch begin
        Stopwatch watch = Stopwatch.start("NZApplication.requestPermission");
        try {
            if (activity == null) {
                result = NZResult.getResult(4000, "activitiy is null");
                return result;
            }

            // TextUtils.isEmpty rejects both null and the empty string.
            if (TextUtils.isEmpty(permission)) {
                result = NZResult.getResult(4000, "permission is null");
                return result;
            }

            // The result holds whether this single permission was granted.
            boolean isGranted = PermissionManager.requestPermission(activity, permission);
            result = NZResult.getSuccessResult(isGranted);
            return result;
        } catch (IllegalArgumentException e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4000, e.toString());
            return result;
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
            return result;
        } finally {
            // stopwatch end
            watch.stop();
            APILogManager.writeClientApiCall(watch.getName(), result, watch.getDurationMs());
        }
    }

    /**
     * This method is asynchronous version of {@link #requestPermission(Activity, String)}.
     *
     * @param activity the current Activity
     * @param permission single permission
     * @param callback the callback function for receiving isGranted has true
     * @see #requestPermission(Activity, String)
     */
    public static void requestPermission(final Activity activity, final String permission, final NZResultCallback<Boolean> callback) {
        // Runs requestPermission(Activity, String) in the background, so its checks, exception
        // mapping and API logging all apply.
        AsyncTask<Object, Integer, NZResult<Boolean>> task = new AsyncTask<Object, Integer, NZResult<Boolean>>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected NZResult<Boolean> doInBackground(Object... params) {
                return requestPermission(activity, permission);
            }

            @Override
            protected void onPostExecute(NZResult<Boolean> result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };
        AsyncTaskManager.execute(task);
    }

    /**
     * Request permission list that needed.
     *
     * @param activity the current Activity
     * @param permissions the permissions that necessary Zinny SDK
     * @return the NZResult isGranted has true
     */
    public static NZResult<Boolean> requestPermissions(final Activity activity, final List<String> permissions) {
        NZLog.i(TAG, "requestPermissions: " + activity + " : " + permissions);

        NZResult<Boolean> result = null;

        // stopwatch begin
        Stopwatch watch = Stopwatch.start("NZApplication.requestPermissions");
        try {
            if (activity == null) {
                result = NZResult.getResult(4000, "activitiy is null");
                return result;
            }

            // Only null is rejected. An empty list is passed to PermissionManager as it is.
            if (permissions == null) {
                result = NZResult.getResult(4000, "permissions is null");
                return result;
            }

            // The success value is the boolean PermissionManager returns for the whole list.
            boolean isGranted = PermissionManager.requestPermissions(activity, permissions);
            result = NZResult.getSuccessResult(isGranted);
            return result;
        } catch (IllegalArgumentException e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4000, e.toString());
            return result;
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
            return result;
        } finally {
            // stopwatch end
            watch.stop();
            APILogManager.writeClientApiCall(watch.getName(), result, watch.getDurationMs());
        }
    }

    /**
     * This method is asynchronous version of {@link #requestPermissions(Activity, List)}.
     *
     * @param activity the current Activity
     * @param permissions the permissions that necessary Zinny SDK
     * @param callback the callback function for receiving isGranted has true
     * @see #requestPermissions(Activity, List)
     */
    public static void requestPermissions(final Activity activity, final List<String> permissions, final NZResultCallback<Boolean> callback) {
        // Runs requestPermissions(Activity, List) in the background. A null callback is skipped.
        AsyncTask<Object, Integer, NZResult<Boolean>> task = new AsyncTask<Object, Integer, NZResult<Boolean>>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected NZResult<Boolean> doInBackground(Object... params) {
                return requestPermissions(activity, permissions);
            }

            @Override
            protected void onPostExecute(NZResult<Boolean> result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };
        AsyncTaskManager.execute(task);
    }

    /**
     * Check permission list that needed.
     *
     * @param activity the current Activity
     * @param permissions the permissions that necessary Zinny SDK
     * @return the NZResult isGranted has true
     */
    public static NZResult<Boolean> checkPermissions(final Activity activity, final List<String> permissions) {
        NZLog.i(TAG, "checkPermissions: " + activity + " : " + permissions);

        NZResult<Boolean> result = null;

        // stopwatch begin
        Stopwatch watch = Stopwatch.start("NZApplication.checkPermissions");
        try {
            if (activity == null) {
                result = NZResult.getResult(4000, "activitiy is null");
                return result;
            }

            // Only null is rejected. An empty list reaches PermissionManager.checkPermissions
            // unchanged.
            if (permissions == null) {
                result = NZResult.getResult(4000, "permissions is null");
                return result;
            }

            // This only checks the current grant state and does not request anything. The value is
            // true only when PermissionManager reports all permissions granted.
            boolean isAllGranted = PermissionManager.checkPermissions(activity, permissions);
            result = NZResult.getSuccessResult(isAllGranted);
            return result;
        } catch (IllegalArgumentException e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4000, e.toString());
            return result;
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
            return result;
        } finally {
            // stopwatch end
            watch.stop();
            APILogManager.writeClientApiCall(watch.getName(), result, watch.getDurationMs());
        }
    }

    /**
     * This method is asynchronous version of {@link #checkPermissions(Activity, List)}.
     *
     * @param activity the current Activity
     * @param permissions the permissions that necessary Zinny SDK
     * @param callback the callback function for receiving isGranted has true
     * @see #checkPermissions(Activity, List)
     */
    public static void checkPermissions(final Activity activity, final List<String> permissions, final NZResultCallback<Boolean> callback) {
        // Runs checkPermissions(Activity, List) in the background. A null callback is skipped.
        AsyncTask<Object, Integer, NZResult<Boolean>> task = new AsyncTask<Object, Integer, NZResult<Boolean>>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected NZResult<Boolean> doInBackground(Object... params) {
                return checkPermissions(activity, permissions);
            }

            @Override
            protected void onPostExecute(NZResult<Boolean> result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };
        AsyncTaskManager.execute(task);
    }

    /**
     * The result types match what start and resume return: Boolean for start and Void for resume.
     */
    public interface NZLifecycleCallbacks {

        /**
         * Callback can be received when Zinny SDK is done for start sequence.
         *
         * @param result the result of start sequence
         */
        void onStart(NZResult<Boolean> result);

        /**
         * Callback can be received when Zinny SDK is done for resume sequence.
         *
         * @param result the result of resume sequence
         */
        void onResume(NZResult<Void> result);
    }
}
