package com.mm.c.cloud.lib.misc.ntp;

import java.util.Date;

/**
 * A clock set from outside: once set, it runs on from the time it was given with the monotonic
 * clock; before that it gives the device's own time.
 */
public class SystemTimeProvider implements TimeProvider {
    private volatile boolean initialized;
    private volatile long baseTime;
    private volatile long baseNanos;

    public void setSystemTime(long time) {
        set(time);
    }

    protected void set(long time) {
        baseNanos = System.nanoTime();
        baseTime = time;
        initialized = true;
    }

    @Override
    public Date now() {
        return new Date(currentTimeMillis());
    }

    @Override
    public long currentTimeMillis() {
        if (!initialized) {
            return System.currentTimeMillis();
        }
        return baseTime + (System.nanoTime() - baseNanos) / 1000000L;
    }

    @Override
    public boolean wasInitialized() {
        return initialized;
    }
}
