/*
 * Supplies an application Context and a launcher app id from static state. getContext returns the
 * cached field when set and otherwise asks the global cloud manager's callback for its
 * application.
 */
package com.mm.c.cloud.lib.misc;

import android.annotation.SuppressLint;
import android.content.Context;

import com.mm.c.cloud.manager.GlobalCloudManager;

public final class AppContextUtils {
    @SuppressLint("StaticFieldLeak")
    private static Context mContext;
    private static String launcherAppId;

    private AppContextUtils() {
        throw new UnsupportedOperationException("You can't instantiate me...");
    }

    public static Context getContext() {
        if (mContext != null) {
            return mContext;
        }

        return GlobalCloudManager.getInstance().getCallback().getApplication();
    }

    public static String getLauncherAppId() {
        return launcherAppId;
    }

    /**
     * Stores the argument without any check, so null or any string is kept and returned unchanged
     * by the getter.
     */
    public static void setLauncherAppId(String launcherApp) {
        launcherAppId = launcherApp;
    }
}
