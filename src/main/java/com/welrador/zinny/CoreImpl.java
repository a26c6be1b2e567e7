/*
 * Coordinates the SDK lifecycle through static state shared by all calls. initialize loads the
 * configuration, registers login and connect URIs and auth handlers, initializes the modules, then
 * runs CoreManager.init, a first auto-login and an infodesk load. start, which expects initialize
 * to have succeeded, shows infodesk notices and update checks, acts on the stored auto-login
 * result, shows the agreement, and replays any activity result saved while it ran. pause marks the
 * SDK as paused, and the resume overloads do work only after such a pause. initLock serializes
 * initialize, while startLock makes start and both resume overloads run one at a time.
 */
package com.welrador.zinny;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.welrador.zinny.auth.AuthService;
import com.welrador.zinny.auth.LoginData;
import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.common.SdkManager;
import com.welrador.zinny.core.Configuration;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.gameserver.GameSessionService;
import com.welrador.zinny.idp.IdpAuthManager;
import com.welrador.zinny.infodesk.InfodeskData;
import com.welrador.zinny.infodesk.InfodeskUtil;
import com.welrador.zinny.push.GCMPushManager;
import com.welrador.zinny.ui.AgreementManager;
import com.welrador.zinny.ui.AppUpdateManager;
import com.welrador.zinny.ui.InfodeskNoticeManager;
import com.welrador.zinny.ui.KakaoAgreementManager;
import com.welrador.zinny.ui.OnlinePushManager;
import com.welrador.zinny.ui.PermissionManager;
import com.welrador.zinny.ui.UrlPromotionManager;
import com.welrador.zinny.util.AppUtil;
import com.welrador.zinny.util.DeviceUtil;
import com.welrador.zinny.util.ImageDownloader;
import com.welrador.zinny.util.PreferenceUtil;
import com.welrador.zinny.util.ResourceUtil;

import java.lang.reflect.Method;

/**
 * Keeps every piece of lifecycle state in static fields, so one shared set exists per class
 * loader, and the private constructor keeps callers from creating instances.
 */
class CoreImpl {

    private static final String TAG = "CoreImpl";
    /**
     * Replaced on every initialize call, including repeat calls after success, so getActivity
     * returns the most recent activity passed in.
     */
    private static Activity activity;
    /**
     * Taken from CoreManager when it already holds a configuration, otherwise from the freshly
     * loaded one. It is assigned before the push check and initImpl, which can still fail.
     */
    private static NZConfiguration configuration;
    /**
     * Serializes initialize so two concurrent first calls cannot both register modules and run
     * auto-login.
     */
    private static final Object initLock = new Object();
    /**
     * Held by start and both resume overloads, so a resume waits for a running start to finish,
     * and the reverse.
     */
    private static final Object startLock = new Object();
    /**
     * Keeps "0.0.0" unless the zinny_sdk_version string resource is non-empty.
     */
    private static String sdkVersion = "0.0.0";
    /**
     * Set to true only after initImpl succeeds. Any earlier failure leaves it false, so the next
     * initialize call repeats the whole setup.
     */
    private static boolean initialized = false;
    /**
     * True while start or a resume holds startLock. The resume overloads return early on it, and
     * onActivityResult uses it to defer a result so startImpl can replay it.
     */
    private static boolean starting = false;
    /**
     * Set only by pause and never cleared in this class. Until the first pause, every resume
     * returns success without doing anything.
     */
    private static boolean paused = false;
    /**
     * The account CoreManager held before the auto-login in initImpl ran. startImpl passes it to
     * NZAuth.handleLoginResult.
     */
    private static NZIdpAccount autoLoginAccount;
    /**
     * Produced once in initImpl and read by every later startImpl call. Only onLogout clears it,
     * so repeated starts act on the same result.
     */
    private static NZResult<LoginData> autoLoginResult;
    /**
     * The latest activity result waiting to be replayed. A new result overwrites it, and the
     * finally blocks of initImpl and startImpl clear it, so each saved result is replayed at most
     * once.
     */
    private static ActivityResultData activityResultData = null;

    private CoreImpl() {
    }

    static Activity getActivity() {
        return activity;
    }

    static NZConfiguration getConfiguration() {
        return configuration;
    }

    static String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * Returns code 4000 for a null activity and 4001 with the exception text for any exception.
     * Example: a second call after success only swaps the stored activity and returns success,
     * without reloading anything.
     */
    static NZResult<Void> initialize(Activity activity) {
        NZLog.d(TAG, "initialize: " + initialized);
        try {
            if (activity == null) {
                return NZResult.getResult(4000, "activity is null");
            }

            // Runs on API 26 and below, before the lock and on every call. It caches the device
            // serial in preferences unless the serial is empty or equals "unknown", ignoring case.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                String serial = DeviceUtil.getSerial();
                if (!TextUtils.isEmpty(serial) && !serial.equalsIgnoreCase("unknown")) {
                    PreferenceUtil.setString(activity, "Kakaogames", "device_serial", serial);
                }
            }

            synchronized (initLock) {
                CoreImpl.activity = activity;

                // On a repeat call, CoreManager also gets the new activity so both hold the same
                // one.
                if (initialized) {
                    CoreManager.getInstance().setActivity(activity);
                    return NZResult.getSuccessResult();
                }

                String sdkVer = ResourceUtil.getString(activity, "zinny_sdk_version");
                if (!TextUtils.isEmpty(sdkVer)) {
                    SdkManager.setSdkVersion(sdkVer);
                    CoreImpl.sdkVersion = sdkVer;
                }

                // If loading fails here, nothing has been registered yet, and the failure's code
                // is passed back to the caller.
                NZResult<NZConfiguration> loadConfigResult = Configuration.loadConfiguration(activity);
                if (!loadConfigResult.isSuccess()) {
                    NZLog.w(TAG, "loadConfigResult is failed");
                    return NZResult.getResult(loadConfigResult);
                }

                if (CoreManager.getInstance().getConfiguration() != null) {
                    configuration = CoreManager.getInstance().getConfiguration();
                }
                else {
                    configuration = loadConfigResult.getContent();
                }

                // A failed manifest check stops initialization before any module is initialized.
                NZResult<Void> pushCheckResult = GCMPushManager.checkManifest(activity);
                if (!pushCheckResult.isSuccess()) {
                    NZLog.e(TAG, "Push Check Result: " + pushCheckResult);
                    return NZResult.getResult(pushCheckResult);
                }

                // run an empty AsyncTask from the UI thread so AsyncTask is loaded there
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any Throwable raised by the warm-up is swallowed so it cannot affect
                        // initialization. runOnUiThread runs this at once when already on the UI
                        // thread and otherwise posts it, so it may finish after initialize
                        // returns.
                        try {
                            // API 15 and lower only: loads the class explicitly first and ignores
                            // any failure.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                try {
                                    Class.forName("android.os.AsyncTask");
                                } catch (Throwable ignored) {
                                }
                            }

                            AsyncTask asyncTask = new AsyncTask<Object, Integer, Object>() {

                                @Override
                                protected void onPreExecute() {
                                }

                                @Override
                                protected Object doInBackground(Object... params) {
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Object result) {
                                }
                            };

                            AsyncTaskManager.execute(asyncTask);
                        } catch (Throwable e) {
                        }
                    }
                });

                // Registers URI maps, handlers and modules before initImpl, because initImpl's
                // auto-login and infodesk load run right after. On a retry after failure, the map
                // entries are put again.
                initModule(activity, configuration);

                // Init, auto-login and infodesk loading all happen inside initImpl. Only its
                // failure blocks initialization, and an auto-login failure alone does not.
                NZResult<Void> initResult = initImpl(activity);
                if (!initResult.isSuccess()) {
                    return NZResult.getResult(initResult);
                }

                initialized = true;

                return NZResult.getSuccessResult();
            }
        }
        catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    /**
     * The Boolean content reports whether CoreManager is authorized after startImpl. On failure,
     * startImpl's code and description are kept with content false, and an exception gives code
     * 9999. starting is reset in finally on every path.
     */
    static NZResult<Boolean> start(Activity activity) {
        NZLog.i(TAG, "start: " + activity);

        synchronized (startLock) {
            try {
                starting = true;

                NZResult<Void> startResult = startImpl(activity);

                if (startResult.isSuccess()) {
                    boolean isAuthorized = CoreManager.getInstance().isAuthorized();

                    if (isAuthorized) {
                        // The URL promotion check runs only for an authorized session.
                        UrlPromotionManager.checkUrlPromotion(activity);
                    }

                    return NZResult.getSuccessResult(isAuthorized);
                }
                else {
                    return NZResult.getResult(startResult.getCode(), startResult.getDescription(), false);
                }
            }
            catch (Exception e) {
                NZLog.e(TAG, e.toString(), e);
                return NZResult.getResult(9999, e.toString(), false);
            }
            finally {
                starting = false;
            }
        }
    }

    /**
     * Guards run in order: not initialized, already starting, never paused, login in progress.
     * Each returns success without work. Example: the first resume right after launch has paused
     * false and returns at the third guard. The platform permission request then runs outside
     * startLock.
     */
    static NZResult<Void> resume(Activity activity) {
        NZLog.i(TAG, "resume");

        if (!initialized) {
            NZLog.i(TAG, "resume: not initialized");
            return NZResult.getSuccessResult();
        }

        if (starting) {
            NZLog.i(TAG, "resume: aleady starting");
            return NZResult.getSuccessResult();
        }

        if (!paused) {
            NZLog.i(TAG, "resume: first call");
            return NZResult.getSuccessResult();
        }

        if (NZAuth.isLoginProcess()) {
            NZLog.i(TAG, "resume: NZAuth.isLoginProcess");
            return NZResult.getSuccessResult();
        }

        // request platform permission
        PermissionManager.requestPlatformPermission(activity);

        // Everything below runs under startLock, so this resume cannot overlap a start that is
        // replaying an activity result.
        synchronized (startLock) {
            try {
                // Only the authorized branch sets starting, so an activity result that arrives
                // during the unauthorized branch is dispatched right away instead of being saved.
                if (NZAuth.isAuthorized()) {
                    starting = true;

                    NZLog.d(TAG, "resume: autologin");

                    // auto login
                    NZIdpAccount account = CoreManager.getInstance().getAuthData();

                    // The account is read before autoLogin so handleLoginResult gets the account
                    // as it was before this attempt. The true flag differs from the false that
                    // initImpl passes.
                    NZResult<LoginData> autoLoginResult = CoreManager.getInstance().autoLogin(activity, true);

                    InfodeskData infodesk = CoreManager.getInstance().getInfodesk();

                    // With no cached infodesk, the auto-login result is returned as is, and
                    // notices, updates and CoreManager.resume are skipped.
                    if (infodesk == null) {
                        return NZResult.getResult(autoLoginResult);
                    }
                    NZInfodesk nzInfodesk = new NZInfodesk(infodesk);
                    NZResult<Void> handleInfodeskResult = handleInfodesk(activity, nzInfodesk);

                    if (!handleInfodeskResult.isSuccess()) {
                        return NZResult.getResult(handleInfodeskResult);
                    }

                    // Code 3002 goes on to CoreManager.resume as if it were success. Other
                    // failures go to NZAuth.handleLoginResult first.
                    if (!autoLoginResult.isSuccess() && autoLoginResult.getCode() != 3002) {
                        NZResult<Void> handleLoginResult = NZAuth.handleLoginResult(activity , account, autoLoginResult, true);

                        // When the code is not 463, the method always returns here: the handler's
                        // failure if it failed, otherwise the original auto-login failure. With
                        // 463, a failed handler whose code is also 463 becomes 401, another failed
                        // handler is returned, and a successful handler falls through to resume.
                        if(autoLoginResult.getCode() != 463) {
                            if (!handleLoginResult.isSuccess()) {
                                return NZResult.getResult(handleLoginResult);
                            }else{
                                return NZResult.getResult(autoLoginResult);
                            }
                        }
                        else{
                           if (!handleLoginResult.isSuccess()) {
                                if(handleLoginResult.getCode() == 463) {
                                    return NZResult.getResult(401);
                                }
                                else{
                                    return NZResult.getResult(handleLoginResult);
                                }
                            }
                        }
                    }

                    // Reached after a successful auto-login, code 3002, or a 463 whose handling
                    // succeeded. The promotion check runs whatever resume returns.
                    NZResult<Void> result = CoreManager.getInstance().resume();

                    UrlPromotionManager.checkUrlPromotion(activity);

                    return NZResult.getResult(result);
                }
                else {
                    // The unauthorized branch always loads infodesk fresh instead of using
                    // CoreManager's cached copy, then shows notices and update checks.
                    NZResult<InfodeskData> loadInfodeskResult = CoreManager.getInstance().loadInfodesk();
                    NZLog.d(TAG, "loadInfodeskResult: " + loadInfodeskResult);

                    if (!loadInfodeskResult.isSuccess()) {
                        NZLog.w(TAG, "loadInfodeskResult is failed: " + loadInfodeskResult);
                        return NZResult.getResult(loadInfodeskResult);
                    }

                    InfodeskData infodeskData = loadInfodeskResult.getContent();
                    NZInfodesk infodesk = new NZInfodesk(infodeskData);

                    NZResult<Void> handleInfodeskResult = handleInfodesk(activity, infodesk);

                    if (!handleInfodeskResult.isSuccess()) {
                        NZLog.w(TAG, "handleInfodesk failed: " + handleInfodeskResult);
                        return NZResult.getResult(handleInfodeskResult);
                    }

                    return NZResult.getSuccessResult();
                }
            }
            catch (Exception e) {
                NZLog.e(TAG, e.toString(), e);
                return NZResult.getResult(4001, e.toString());
            }
            finally {
                starting = false;
            }
        }
    }

    /**
     * Same guards as the other overload, but no permission request. It always reloads infodesk and
     * authorizes with the given account instead of running auto-login.
     */
    static NZResult<Void> resume(Activity activity, NZIdpAccount authData) {
        NZLog.i(TAG, "resume");

        if (!initialized) {
            NZLog.i(TAG, "resume: not initialized");
            return NZResult.getSuccessResult();
        }

        if (starting) {
            NZLog.i(TAG, "resume: aleady starting");
            return NZResult.getSuccessResult();
        }

        if (!paused) {
            NZLog.i(TAG, "resume: first call");
            return NZResult.getSuccessResult();
        }

        if (NZAuth.isLoginProcess()) {
            NZLog.i(TAG, "resume: NZAuth.isLoginProcess");
            return NZResult.getSuccessResult();
        }

        synchronized (startLock) {
            try {
                // starting is set for the whole body here, so activity results arriving during
                // this resume are saved rather than dispatched.
                starting = true;

                NZResult<InfodeskData> loadInfodeskResult = CoreManager.getInstance().loadInfodesk();
                NZLog.d(TAG, "loadInfodeskResult: " + loadInfodeskResult);

                if (!loadInfodeskResult.isSuccess()) {
                    NZLog.w(TAG, "loadInfodeskResult is failed: " + loadInfodeskResult);
                    return NZResult.getResult(loadInfodeskResult);
                }

                InfodeskData infodeskData = loadInfodeskResult.getContent();
                NZInfodesk infodesk = new NZInfodesk(infodeskData);

                NZResult<Void> handleInfodeskResult = handleInfodesk(activity, infodesk);

                if (!handleInfodeskResult.isSuccess()) {
                    NZLog.w(TAG, "handleInfodesk failed: " + handleInfodeskResult);
                    return NZResult.getResult(handleInfodeskResult);
                }

                // The false flag matches what handleLoginResult receives below.
                NZResult<LoginData> loginResult = CoreManager.getInstance().authorize(authData, false);

                if(!loginResult.isSuccess()) {

                    NZResult<Void> handleLoginResult = NZAuth.handleLoginResult(activity , authData, loginResult, false);

                    // Same mapping as the other overload: non-463 failures return here, a failed
                    // handler with code 463 becomes 401, and a 463 whose handling succeeded
                    // continues to resume.
                    if(loginResult.getCode() != 463) {
                        if (!handleLoginResult.isSuccess()) {
                            return NZResult.getResult(handleLoginResult);
                        }else{
                            return NZResult.getResult(loginResult);
                        }
                    }
                    else{
                        if (!handleLoginResult.isSuccess()) {
                            if(handleLoginResult.getCode() == 463) {
                                return NZResult.getResult(401);
                            }
                            else{
                                return NZResult.getResult(handleLoginResult);
                            }
                        }
                    }
                }

                // The resume result is only logged. Once authorization has passed, this method
                // returns success.
                NZResult<Void> resumeResult = CoreManager.getInstance().resume();
                NZLog.d(TAG, "resumeResult: " + resumeResult);

                return NZResult.getSuccessResult();
            }
            catch (Exception e) {
                NZLog.e(TAG, e.toString(), e);
                return NZResult.getResult(4001, e.toString());
            }
            finally {
                starting = false;
            }
        }
    }

    /**
     * Returns code 4001 with the exception text on an exception. Otherwise it returns success, or
     * CoreManager.pause's result when authorized.
     */
    static NZResult<Void> pause() {
        NZLog.i(TAG, "pause");

        try {
            // Set before the authorization check, so pausing while logged out still lets the next
            // resume run.
            paused = true;

            if (!NZAuth.isAuthorized()) {
                return NZResult.getSuccessResult();
            }

            NZResult<Void> result = CoreManager.getInstance().pause();

            return NZResult.getResult(result);
        }
        catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    /**
     * While a start or resume is running, the result is only saved. Otherwise IdpAuthManager
     * handles it first, and the result is saved only if that fails, so a later startImpl can
     * replay it.
     */
    static void onActivityResult(int requestCode, int resultCode, Intent data) {
        NZLog.d(TAG, "onActivityResult: " + requestCode + " : " + resultCode);
        if (starting) {
            // keep the result so startImpl can retry it
            activityResultData = new ActivityResultData(requestCode, resultCode, data);
            NZLog.d(TAG, "onActivityResult: save activityResultData");
        }
        else {
            NZResult<Void> onActivityResultResult = IdpAuthManager.onActivityResult(requestCode, resultCode, data);
            NZLog.d(TAG, "onActivityResult Result: " + onActivityResultResult);

            if (!onActivityResultResult.isSuccess()) {
                activityResultData = new ActivityResultData(requestCode, resultCode, data);
                NZLog.d(TAG, "onActivityResult: save activityResultData");
            }
        }
    }

    /**
     * Clearing these stops a later startImpl from acting on the previous session's auto-login
     * result or replaying its pending activity result.
     */
    static void onLogout() {
        NZLog.d(TAG, "onLogout");

        autoLoginAccount = null;
        autoLoginResult = null;
        activityResultData = null;
    }

    // private

    private static NZResult<Void> initImpl(Activity activity) {
        // Runs only from initialize, under initLock. Returns the first failing step's result:
        // CoreManager.init, then the infodesk load.
        NZLog.d(TAG, "initImpl");

        try {
            NZResult<Void> initResult = CoreManager.getInstance().init(activity, configuration);
            NZLog.d(TAG, "initResult: " + initResult);

            if (!initResult.isSuccess()) {
                NZLog.w(TAG, "initResult is failed: " + initResult);
                return NZResult.getResult(initResult);
            }

            // The auto-login result is stored, not checked, so an auto-login failure never fails
            // initialize. startImpl decides what to do with it.
            autoLoginAccount = CoreManager.getInstance().getAuthData();
            autoLoginResult = CoreManager.getInstance().autoLogin(activity, false);
            NZLog.d(TAG, "autoLoginResult: " + autoLoginResult);

            // Loads infodesk only when CoreManager does not already hold one. A load failure fails
            // initialize and leaves initialized false.
            if (CoreManager.getInstance().getInfodesk() == null) {
                NZResult<InfodeskData> loadInfodeskResult = CoreManager.getInstance().loadInfodesk();
                NZLog.d(TAG, "loadInfodeskResult: " + loadInfodeskResult);

                if (!loadInfodeskResult.isSuccess()) {
                    NZLog.w(TAG, "loadInfodeskResult is failed: " + loadInfodeskResult);
                    return NZResult.getResult(loadInfodeskResult);
                }
            }

            return NZResult.getSuccessResult();
        }
        finally {
            // Clears in every case, so activity results saved before initialization finishes are
            // dropped, not replayed by start.
            activityResultData = null;
        }
    }

    /**
     * Order: infodesk handling, then the stored auto-login outcome, then the agreement, then the
     * replay of a saved activity result. Returns the first failure, except that code 20010 ends
     * early with success.
     */
    private static NZResult<Void> startImpl(Activity activity) {
        NZLog.d(TAG, "startImpl");

        try {
            // Uses CoreManager's cached infodesk when present and loads it only when missing,
            // unlike the unauthorized resume branch.
            InfodeskData infodeskData = CoreManager.getInstance().getInfodesk();

            if (infodeskData == null) {
                NZResult<InfodeskData> loadInfodeskResult = CoreManager.getInstance().loadInfodesk();

                if (!loadInfodeskResult.isSuccess()) {
                    NZLog.e(TAG, "loadInfodesk failed: " + loadInfodeskResult);
                    return NZResult.getResult(loadInfodeskResult);
                }

                infodeskData = loadInfodeskResult.getContent();
            }

            NZInfodesk infodesk = new NZInfodesk(infodeskData);

            NZResult<Void> handleInfodeskResult = handleInfodesk(activity, infodesk);

            if (!handleInfodeskResult.isSuccess()) {
                NZLog.w(TAG, "handleInfodesk failed: " + handleInfodeskResult);
                return NZResult.getResult(handleInfodeskResult);
            }

            // Null when initImpl never reached auto-login or after onLogout. In that case, start
            // goes straight to the agreement and replay steps.
            if (autoLoginResult != null) {
                if (autoLoginResult.isSuccess()) {

                    // The class is looked up and called by reflection. Any exception, such as the
                    // class being absent, is logged at debug level and ignored, so start continues
                    // either way.
                    if (InfodeskUtil.useGoogleGame()) {
                        try {
                            String className = "com.welrador.zinny.idp.googlegame.NZGoogleGames";
                            String methodName = "autoLogin";
                            Class<?> clazz = Class.forName(className);
                            Method method = clazz.getMethod(methodName, Activity.class);
                            Object ret = method.invoke(null, activity);
                            NZLog.i(TAG, "ret: " + ret);
                        }
                        catch(Exception e) {
                            NZLog.d(TAG, e.toString());
                        }
                    }
                }
                else if (autoLoginResult.getCode() == 20010){
                    return NZResult.getSuccessResult();
                }
                else if (autoLoginResult.getCode() == 3002) {
                    if (InfodeskUtil.useGoogleGame()) {
                        try {
                            String className = "com.welrador.zinny.idp.googlegame.NZGoogleGames";
                            String methodName = "autoLogin";
                            Class<?> clazz = Class.forName(className);
                            Method method = clazz.getMethod(methodName, Activity.class);
                            Object ret = method.invoke(null, activity);
                            NZLog.i(TAG, "ret: " + ret);
                        }
                        catch(Exception e) {
                            NZLog.d(TAG, e.toString());
                        }
                    }
                }
                else {
                    // Any other failure is passed to the login result handler, and its result is
                    // logged at warn level whether or not it failed.
                    NZResult<Void> handleLoginResult = NZAuth.handleLoginResult(activity, autoLoginAccount, autoLoginResult, true);
                    NZLog.w(TAG, "handleLoginResult failed: " + handleLoginResult);

                    // With code 463, start continues whatever the handler returned. Otherwise a
                    // failed handler is returned. After a successful handler, start continues only
                    // when CoreManager.isAuthError accepts the auto-login result, and returns that
                    // result if not.
                    if (autoLoginResult.getCode() != 463) {
                        if (!handleLoginResult.isSuccess()) {
                            return NZResult.getResult(handleLoginResult);
                        }
                        else {
                            if(!CoreManager.getInstance().isAuthError(autoLoginResult)) {
                                return NZResult.getResult(autoLoginResult);
                            }
                        }
                    }
                }
            }

            NZLog.d(TAG, "startImpl: authorized: " + CoreManager.getInstance().isAuthorized());

            if (CoreManager.getInstance().isAuthorized()) {
                // Saves agreement info before the new-terms check, and its result is ignored here.
                AgreementManager.saveAgreementInfo();
            }

            // Example: an authorized user with no new terms skips this block, while a logged-out
            // user or one with new terms enters it.
            if (!CoreManager.getInstance().isAuthorized() || NZTerms.hasNewTerms()) {
                // show the agreement when not logged in or when terms changed
                NZResult<Void> agreementResult;

                // In this mode, only an authorized user sees the agreement, passing the account's
                // idp code and "update". A logged-out user passes with success. In the other mode,
                // AgreementManager always shows its agreement.
                if (InfodeskUtil.isTeltaRix()) {
                    if (CoreManager.getInstance().isAuthorized()) {
                        agreementResult = KakaoAgreementManager.showAgreement(activity, CoreManager.getInstance().getAuthData().getIdpCode(), "update");
                    } else {
                        agreementResult = NZResult.getSuccessResult();
                    }
                }
                else {
                    AgreementManager agreementManager = new AgreementManager();
                    agreementResult = agreementManager.showAgreement(activity);
                }

                if (!agreementResult.isSuccess()) {
                    NZLog.w(TAG, "agreementResult failed: " + agreementResult);
                    return NZResult.getResult(agreementResult);
                }

                // Saves again after the agreement is accepted, and unlike the earlier save, a
                // failure here fails start.
                if (CoreManager.getInstance().isAuthorized()) {
                    NZResult<Void> saveAgreementInfoResult = AgreementManager.saveAgreementInfo();
                    if (!saveAgreementInfoResult.isSuccess()) {
                        return NZResult.getResult(saveAgreementInfoResult);
                    }
                }
            }

            if (CoreManager.getInstance().isAuthorized()) {
                NZLog.d(TAG, "startImpl: authorized");

                // Replays a result saved while starting, or left unhandled by IdpAuthManager. An
                // authorized session connects the new account, and a logged-out session authorizes
                // with it. Both outcomes are only logged.
                if (activityResultData != null) {
                    NZLog.i(TAG, "startImpl: retry connect: " + activityResultData);
                    NZResult<NZIdpAccount> onActivityResultAndLoginResult = IdpAuthManager.onActivityResultAndIdpLogin(
                            activity,
                            activityResultData.getRequestCode(), activityResultData.getResultCode(), activityResultData.getData());
                    NZLog.i(TAG, "onActivityResultAndLoginResult: " + onActivityResultAndLoginResult);

                    if (onActivityResultAndLoginResult.isSuccess()) {
                        NZIdpAccount account = onActivityResultAndLoginResult.getContent();

                        NZResult<Void> connectResult = NZAuth.connect(activity, account);
                        NZLog.i(TAG, "connectResult: " + connectResult);
                    }
                }
            }
            else {
                NZLog.d(TAG, "startImpl: not authorized");

                if (activityResultData != null) {
                    NZLog.i(TAG, "startImpl: retry login: " + activityResultData);
                    NZResult<NZIdpAccount> onActivityResultAndLoginResult = IdpAuthManager.onActivityResultAndIdpLogin(
                            activity,
                            activityResultData.getRequestCode(), activityResultData.getResultCode(), activityResultData.getData());
                    NZLog.i(TAG, "onActivityResultAndLoginResult: " + onActivityResultAndLoginResult);

                    if (onActivityResultAndLoginResult.isSuccess()) {
                        NZIdpAccount account = onActivityResultAndLoginResult.getContent();

                        NZResult<Void> manualLoginResult = NZAuth.authorize(activity, account);
                        NZLog.i(TAG, "manualLoginResult: " + manualLoginResult);
                    }
                }
            }

            return NZResult.getSuccessResult();
        }
        finally {
            // Clears the saved result on every path, including early returns and exceptions, so it
            // is replayed at most once.
            activityResultData = null;
        }
    }

    /**
     * Returns code 9999 for a null infodesk. Notices are shown before the update check, and the
     * first failure is returned. A failure with code 9900 also terminates the app before its
     * result is returned.
     */
    private static NZResult<Void> handleInfodesk(Activity activity, NZInfodesk infodesk) {
        NZLog.d(TAG, "handleInfodesk: " + infodesk);

        if (infodesk == null) {
            return NZResult.getResult(9999);
        }

        NZResult<Void> result;

        // notice
        result = InfodeskNoticeManager.showNotices(activity, infodesk);

        if (!result.isSuccess()) {
            if(result.getCode() == 9900){
                AppUtil.terminateApp(activity);
            }
            return NZResult.getResult(result);
        }

        // app update
        result = AppUpdateManager.checkUpdate(activity, infodesk);

        if (!result.isSuccess()) {
            if(result.getCode() == 9900){
                AppUtil.terminateApp(activity);
            }
            return NZResult.getResult(result);
        }

        return NZResult.getSuccessResult();
    }

    /**
     * Fills the URI maps and handler registry keyed by idp code, initializes the feature modules,
     * then initializes the managers that take the configuration.
     */
    private static void initModule(Activity activity, NZConfiguration configuration) {
        // init AuthService
        AuthService.Settings.loginUriMap.put("zd3", "auth://v2/auth/loginZinnyDevice3");
        // Login URIs cover five keys.
        AuthService.Settings.loginUriMap.put("facebook", "auth://v2/auth/loginFacebook");
        AuthService.Settings.loginUriMap.put("google", "auth://v2/auth/loginGoogle");
        AuthService.Settings.loginUriMap.put("kakao1", "auth://v2/auth/loginForKakao1");
        AuthService.Settings.loginUriMap.put("kakao2", "auth://v2/auth/loginForKakao2");

        // The connect map has every login key except zd3, so that key has only a login URI here.
        AuthService.Settings.connectUriMap.put("facebook", "auth://v2/connect/facebook");
        AuthService.Settings.connectUriMap.put("google", "auth://v2/connect/google");
        AuthService.Settings.connectUriMap.put("kakao1", "auth://v2/connect/forKakao1");
        AuthService.Settings.connectUriMap.put("kakao2", "auth://v2/connect/forKakao2");

        // init IdpAuthManager
        IdpAuthManager.Settings.addAuthHandler("zd3", "com.welrador.zinny.idp.NZDevice3Auth");
        // Handlers are registered by fully qualified class name under the same keys as the URI
        // maps.
        IdpAuthManager.Settings.addAuthHandler("facebook", "com.welrador.zinny.idp.NZFacebookAuth");
        IdpAuthManager.Settings.addAuthHandler("google", "com.welrador.zinny.idp.NZGoogleAuth");
        IdpAuthManager.Settings.addAuthHandler("kakao1", "com.welrador.zinny.idp.NZForKakaoAuth");
        IdpAuthManager.Settings.addAuthHandler("kakao2", "com.welrador.zinny.idp.NZKakao2Auth");

        // init modules
        NZAuth.initialize(activity);
        NZLocalPlayer.initialize(activity);
        NZPlayer.initialize(activity);
        NZLogBucket.initialize(activity);
        NZSession.initialize(activity);
        NZPromotion.initialize(activity);
        NZPush.initialize(activity);
        NZCoupon.initialize(activity);
        NZMessage.initialize(activity);
        NZPromotionUI.initialize(activity);
        NZTerms.initialize(activity);
        NZUtility.initialize(activity);
        NZSupport.initialize(activity);
        NZInvitation.initialize(activity);
        NZGameServer.initialize(activity);
        NZPlayerGameData.initialize(activity);
        NZLeaderboard.initialize(activity);
        NZSocialLeaderboard.initialize(activity);
        NZReview.initialize(activity);
        // init managers
        AppUpdateManager.initialize(configuration);
        InfodeskNoticeManager.initialize(configuration);
        AgreementManager.initialize(activity, configuration);
        GameSessionService.initialize(activity, configuration);
        UrlPromotionManager.initialize(activity, configuration);
        OnlinePushManager.initialize(activity);
        ImageDownloader.initialize(activity);

        // An optional module initialized by reflection, so its absence does not stop
        // initialization.
        invokeInit(activity, "com.welrador.zinny.mok.MokManager");
    }

    /**
     * Looks up a public initialize(Context) method and invokes it with a null receiver, which
     * works only for a static method. Any exception, such as a missing class or method, is logged
     * at debug level and swallowed.
     */
    private static void invokeInit(Context context, String className) {
        NZLog.i(TAG, "invokeInit: " + className);
        try {
            String methodName = "initialize";
            Class<?> clazz = Class.forName(className);
            NZLog.i(TAG, "clazz: " + clazz);

            Method method = clazz.getMethod(methodName, Context.class);
            NZLog.i(TAG, "method: " + method);

            Object ret = method.invoke(null, context);
            NZLog.i(TAG, "ret: " + ret);
        }
        catch(Exception e) {
            NZLog.d(TAG, e.toString());
        }
    }

    /**
     * Snapshot of one onActivityResult call, stored so startImpl can pass the same three values to
     * IdpAuthManager later.
     */
    public static class ActivityResultData {
        int requestCode;
        int resultCode;
        Intent data;

        public ActivityResultData(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public int getResultCode() {
            return resultCode;
        }

        public Intent getData() {
            return data;
        }
    }
}
