/*
 * Checks runtime permissions through the GlobalCloudManager callback, which must be set before
 * check is called.
 */
package com.mm.c.cloud.lib.misc.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.mm.c.cloud.manager.GlobalCloudManager;

public class PermissionUtils {

    public static final int REQUEST_ALL = 0;
    public static final int REQUEST_STORAGE = 1;

    private static int REQUEST_DEFAULT = 0x7b;

    public static String[] runtimePermissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static boolean check(Context context, String[] permissions) {
        // Before Android M permissions are granted at install, so every permission counts as
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // Stops at the first denied permission; an empty array returns true.
        for (String permission : permissions) {
            if (GlobalCloudManager.getInstance().getCallback().checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }
}
