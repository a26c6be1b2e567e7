/*
 * Runs SDK background work on one shared cached pool, which reuses idle threads and creates new
 * ones when all are busy.
 */
package com.welrador.zinny.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs background work of the SDK on a shared pool of threads.
 */
public class ThreadPoolManager {

    private static final AtomicInteger threadCount = new AtomicInteger();

    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // The shared counter numbers threads in creation order, so the first is ZinnyPool-1
            // and the next ZinnyPool-2; being daemons, they never keep the process alive on their
            // own.
            Thread thread = new Thread(r, "ZinnyPool-" + threadCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private ThreadPoolManager() {
        // No instance.
    }

    public static void run(Runnable runnable) {
        executor.execute(runnable);
    }
}
