package com.mm.c.cloud.lib.misc.ntp;

/**
 * The time the library's servers gave last, running on from then.
 */
public class ServerTimeProvider extends SystemTimeProvider {
    public void setServerTime(long time) {
        set(time);
    }
}
