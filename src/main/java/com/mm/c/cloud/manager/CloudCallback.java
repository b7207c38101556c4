package com.mm.c.cloud.manager;

import android.app.Application;
import android.content.Context;

/**
 * What the host app hands the library through {@link GlobalCloudManager#setCallback}.
 */
public interface CloudCallback {
    Application getApplication();

    /** Path of the removable storage that a USB import looks in. */
    String getExternalDir();

    /** Public storage path, ending with a separator. */
    String getPublicDir();

    /** One of PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
    int checkSelfPermission(Context context, String permission);

    /** True when this device refreshes the accounts itself rather than asking the server to. */
    boolean isHot();

    String getApiServerKey2();

    String encryptString(String plain);

    String decryptString(String encrypted);

    String sign(String text);

    /** Throws when the server cannot be reached. */
    void doAutherServerPing() throws Exception;

    /** Drops the downloads that belong to an account that was removed. */
    void deleteAccountDownload(String site, String account);
}
