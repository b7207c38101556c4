/*
 * Maps a percentage into a sub-range: start 0, end 50, current 40 gives 20, capped at end.
 */
package com.mm.c.cloud.lib.misc.utils;

public class ProgressUtils {

    public static int relativeProgress(int start, int end, int current) {
        int progress = start + (int) (1.0f * current / 100 * (end - start));
        return Math.min(progress, end);
    }

}
