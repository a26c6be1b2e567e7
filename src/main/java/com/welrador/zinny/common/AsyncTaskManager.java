package com.welrador.zinny.common;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks on the thread-pool executor, so that several SDK calls can run at once.
 */
public class AsyncTaskManager {

    private AsyncTaskManager() {
        // No instance.
    }

    @SafeVarargs
    public static <Params> void execute(AsyncTask<Params, ?, ?> task, Params... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
