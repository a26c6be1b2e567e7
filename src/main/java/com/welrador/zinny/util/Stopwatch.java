package com.welrador.zinny.util;

/**
 * Measures the duration of a named call.
 */
public class Stopwatch {

    private final String name;
    private final long startNanos;
    private long stopNanos;

    private Stopwatch(String name) {
        this.name = name;
        this.startNanos = System.nanoTime();
        this.stopNanos = -1;
    }

    public static Stopwatch start(String name) {
        return new Stopwatch(name);
    }

    public void stop() {
        stopNanos = System.nanoTime();
    }

    public String getName() {
        return name;
    }

    /**
     * Time from start to stop, or to now when not stopped yet.
     */
    public long getDurationMs() {
        long end = (stopNanos < 0) ? System.nanoTime() : stopNanos;
        return (end - startNanos) / 1000000L;
    }
}
