/*
 * Sends error messages, with or without a throwable, to Timber, which fills in the args and passes
 * the result to its planted trees.
 */
package com.mm.c.cloud.lib.logger;

import timber.log.Timber;

/**
 * Error logging through Timber.
 */
public class TimberUtils {
    public static void e(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void e(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }
}
