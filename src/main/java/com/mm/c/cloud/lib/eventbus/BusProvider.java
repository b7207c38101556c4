/*
 * Hands out EventBus's process-wide default instance; the class itself cannot be instantiated.
 */
package com.mm.c.cloud.lib.eventbus;

import org.greenrobot.eventbus.EventBus;

/**
 * The library's event bus.
 */
public class BusProvider {
    public static EventBus getInstance() {
        return EventBus.getDefault();
    }

    private BusProvider() {
    }
}
