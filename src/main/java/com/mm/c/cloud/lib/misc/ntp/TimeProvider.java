/*
 * Contract for a clock that reports the current time and whether it has synced.
 */
package com.mm.c.cloud.lib.misc.ntp;

import java.util.Date;

/**
 * 提供同步的时间
 */

public interface TimeProvider
{

    Date now();

    public long currentTimeMillis();

    boolean wasInitialized();
}
