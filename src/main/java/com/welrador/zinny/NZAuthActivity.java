/*
 * Lets a blocking flow run code that needs an activity. start files the action and lock under a
 * fresh id carried in the intent, onCreate looks that id up and runs the action, and
 * finishActivity marks every request with the lock as finished and closes its activities. The
 * requests map is shared by the calling thread and the UI thread, so every access synchronizes on
 * it.
 */
package com.welrador.zinny;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welrador.zinny.ui.PermissionManager;
import com.welrador.zinny.util.MutexLock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Host activity for sign-in and other flows that need an activity result. start() opens it and
 * runs the action with it; the flow waits on its lock and closes it with finishActivity(). Results
 * go to every registered listener and to CoreImpl. Destroyed in any other way, it unlocks the
 * lock with no content.
 */
public class NZAuthActivity extends Activity {
    private static final String TAG = "NZAuthActivity";

    private static final String EXTRA_REQUEST_ID = "NZAuthActivity.requestId";

    /**
     * Requests by id, kept until their activity is destroyed, or until finishActivity finds one
     * whose activity is not yet created.
     */
    private static final Map<Integer, Request> requests = new LinkedHashMap<Integer, Request>();
    private static final List<NZActivityResultListener> resultListeners = new CopyOnWriteArrayList<NZActivityResultListener>();
    /**
     * Read and incremented only under the requests lock, so ids are unique; the first id is 1, and
     * a missing extra reads as 0, which matches no request.
     */
    private static int lastRequestId = 0;

    /**
     * Set in onCreate; null when the intent's id matched no request, and then onDestroy does
     * nothing.
     */
    private Request request;

    public interface NZActivityAction {
        void onActivityAction(Activity activity);
    }

    public interface NZActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private static class Request {
        final NZActivityAction action;
        final MutexLock<?> lock;
        NZAuthActivity activity;
        /**
         * Set by finishActivity so onDestroy can tell a close ordered by the flow from one by the
         * user or the system.
         */
        boolean finished;

        Request(NZActivityAction action, MutexLock<?> lock) {
            this.action = action;
            this.lock = lock;
        }
    }

    /**
     * Callable from any thread. finishActivity matches the lock by identity, so the flow must pass
     * this same object to both.
     */
    public static void start(final Activity activity, NZActivityAction action, MutexLock<?> lock) {
        NZLog.d(TAG, "start: " + activity);

        final Intent intent = new Intent(activity, NZAuthActivity.class);
        synchronized (requests) {
            int requestId = ++lastRequestId;
            requests.put(requestId, new Request(action, lock));
            intent.putExtra(EXTRA_REQUEST_ID, requestId);
        }

        // startActivity is posted to the UI thread because the caller is usually a background
        // thread blocked on the lock.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }

    public static void finishActivity(MutexLock<?> lock) {
        NZLog.d(TAG, "finishActivity");

        // A flow may have started more than one activity with its lock (a second sign-in screen).
        final List<NZAuthActivity> activities = new ArrayList<NZAuthActivity>();
        synchronized (requests) {
            Iterator<Request> iterator = requests.values().iterator();
            while (iterator.hasNext()) {
                Request request = iterator.next();
                // Identity, not equals: only requests made with this exact lock object match.
                if (request.lock != lock) {
                    continue;
                }
                request.finished = true;
                // Not yet created: onCreate finds no request and closes at once.
                if (request.activity == null) {
                    iterator.remove();
                } else {
                    activities.add(request.activity);
                }
            }
        }

        // finish is posted after the synchronized block, so the UI thread never has to wait on the
        // requests lock for it.
        for (final NZAuthActivity activity : activities) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }

    public static void addResultListener(NZActivityResultListener listener) {
        resultListeners.add(listener);
    }

    public static void removeResultListener(NZActivityResultListener listener) {
        resultListeners.remove(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NZLog.d(TAG, "onCreate");

        synchronized (requests) {
            // A recreated or stray activity whose id is already gone gets null here and closes at
            // once.
            request = requests.get(getIntent().getIntExtra(EXTRA_REQUEST_ID, 0));
            if (request != null) {
                request.activity = this;
            }
        }

        if (request == null) {
            finish();
            return;
        }

        // The action runs on the UI thread during onCreate; results of activities it starts come
        // back through onActivityResult below.
        request.action.onActivityAction(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NZLog.d(TAG, "onActivityResult: " + requestCode + " : " + resultCode);

        // resultListeners is copy-on-write, so a listener may add or remove listeners during this
        // loop without breaking the iteration.
        for (NZActivityResultListener listener : resultListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }

        // CoreImpl is told after every listener has seen the result.
        CoreImpl.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        NZLog.d(TAG, "onRequestPermissionsResult: " + requestCode);

        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NZLog.d(TAG, "onDestroy");

        if (request == null) {
            return;
        }

        boolean finishedByFlow;
        synchronized (requests) {
            // Request does not override equals, so this removes the entry holding this very
            // request.
            requests.values().remove(request);
            finishedByFlow = request.finished;
        }

        // Closed by the user or the system before the flow ended: release the waiter empty.
        if (!finishedByFlow) {
            // When the flow closed the activity, finished is true and this unlock is skipped.
            request.lock.unlock();
        }
    }
}
