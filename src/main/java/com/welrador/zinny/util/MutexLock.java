package com.welrador.zinny.util;

import java.util.concurrent.CountDownLatch;

/**
 * One-shot lock: lock() blocks the calling thread until unlock() is called, usually from a
 * callback on another thread that first stores its answer with setContent(). An unlock that comes
 * before lock() still releases it.
 *
 * @param <T> the type of the content handed over
 */
public class MutexLock<T> {

    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile T content;

    private MutexLock() {
    }

    public static <T> MutexLock<T> createLock() {
        return new MutexLock<T>();
    }

    /**
     * Blocks until unlock() has been called.
     */
    public void lock() {
        boolean interrupted = false;
        while (true) {
            try {
                latch.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    public void unlock() {
        latch.countDown();
    }

    public void setContent(T content) {
        this.content = content;
    }

    public T getContent() {
        return content;
    }
}
