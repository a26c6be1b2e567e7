package com.welrador.zinny;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

/**
 * Runs the SDK's blocking calls on a worker thread while the test thread plays the UI thread.
 */
public final class TestSupport {
    private static final ExecutorService WORKER = Executors.newCachedThreadPool();
    private static final long TIMEOUT_MS = 20000;

    private TestSupport() {
    }

    /** Starts a blocking SDK call on a worker thread. */
    public static <T> Future<T> async(Callable<T> call) {
        return WORKER.submit(call);
    }

    /** Idles the main looper until the condition holds; fails after the timeout. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the call returns, and gives its result. */
    public static <T> T await(Future<T> future) throws Exception {
        idleUntil(future::isDone);
        return future.get();
    }

    /** Runs a blocking SDK call to its end while idling the main looper. */
    public static <T> T run(Callable<T> call) throws Exception {
        return await(async(call));
    }

    /** Waits for a dialog other than the given one to show, and gives it. */
    public static AlertDialog awaitDialog(AlertDialog previous) {
        idleUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d != previous && d.isShowing();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Resets the login state of a new process: statics of the classes below, the Kakao SDK's memory. */
    public static void resetLogin() throws Exception {
        clearStatics(CoreImpl.class, com.welrador.zinny.core.CoreManager.class,
                com.welrador.zinny.idp.IdpAuthManager.class, NZAuthActivity.class, NZAuth.class,
                com.welrador.zinny.player.LocalPlayerService.Settings.class);
        com.kakao.auth.KakaoSDK.reset();
    }

    /** Empties the static collections and sets the other non-constant statics to null, false or 0. */
    public static void clearStatics(Class<?>... classes) throws Exception {
        for (Class<?> clazz : classes) {
            for (java.lang.reflect.Field field : clazz.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!java.lang.reflect.Modifier.isStatic(modifiers) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof java.util.Map) {
                    ((java.util.Map<?, ?>) value).clear();
                } else if (value instanceof java.util.Collection) {
                    ((java.util.Collection<?>) value).clear();
                } else if (!java.lang.reflect.Modifier.isFinal(modifiers)) {
                    Class<?> type = field.getType();
                    field.set(null, type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null);
                }
            }
        }
    }

    /** Puts CoreImpl's and CoreManager's static state back and starts the platform stand-in afresh. */
    public static void resetCore() throws Exception {
        clearStatics(CoreImpl.class, com.welrador.zinny.core.CoreManager.class);
        startServer();
    }

    /** Starts the platform stand-in (once) and resets its state. */
    public static void startServer() throws Exception {
        com.welrador.zinny.standin.PlatformServer.start(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /** An app whose string resource blankId is empty. */
    public static class BlankStringActivity extends android.app.Activity {
        public static int blankId;
        private android.content.res.Resources resources;

        @Override
        public android.content.res.Resources getResources() {
            if (resources == null) {
                android.content.res.Resources base = super.getResources();
                resources = new android.content.res.Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == blankId ? "" : super.getString(id);
                    }
                };
            }
            return resources;
        }
    }
}
