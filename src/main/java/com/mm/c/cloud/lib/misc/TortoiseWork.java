/*
 * A process-wide singleton that runs posted tasks one after another on a single daemon thread,
 * either at once or after a delay in milliseconds. Because there is one thread, tasks never
 * overlap.
 */
package com.mm.c.cloud.lib.misc;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Slow background work, one task at a time on a single thread.
 */
public class TortoiseWork {
    private static final TortoiseWork INSTANCE = new TortoiseWork();

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "tortoise-work");
        // As a daemon thread, it does not keep the JVM alive when tasks are still queued.
        thread.setDaemon(true);
        return thread;
    });

    public static TortoiseWork getInstance() {
        return INSTANCE;
    }

    private TortoiseWork() {
    }

    public void post(Runnable runnable) {
        executor.execute(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        // A delayed task that falls due while another task is running waits for that task to
        // finish.
        executor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }
}
