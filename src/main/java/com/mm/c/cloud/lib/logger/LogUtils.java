package com.mm.c.cloud.lib.logger;

import android.util.Log;

public class LogUtils {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    /** Logs the message with the name and id of the thread it runs on. */
    public static void printfThreadInfo(String tag, String msg) {
        Thread thread = Thread.currentThread();
        Log.i(tag, msg + " thread[" + thread.getName() + "," + thread.getId() + "]");
    }
}
