package com.mm.c.cloud.lib.misc.lock;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Named state locks shared by the whole process. A lock is not re-entrant: a second acquire of a
 * held name fails, whoever holds it.
 */
public class LockManager {
    private static final LockManager INSTANCE = new LockManager();

    private final Set<String> held = new HashSet<>();

    public static LockManager getInstance(Context context) {
        return INSTANCE;
    }

    private LockManager() {
    }

    /** True when the lock was free and is now held by the caller. */
    public synchronized boolean acquireStateLock(String name) {
        return held.add(name);
    }

    /** True when the lock was held and is now free. */
    public synchronized boolean releaseStateLock(String name) {
        return held.remove(name);
    }
}
