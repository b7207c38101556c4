package com.mm.c.cloud.lib.misc.utils;

import android.content.Context;

public class MiscUtils {
    /** The app's version code, or 0 when the package cannot be read. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
