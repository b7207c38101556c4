/*
 * Provides the shared Robolectric fixture. Before each test it installs a fresh TestCallback,
 * backed by new temporary folders, as the global host callback. It also points the three host URL
 * preferences and the user token at one lazily started StandInServer and resets the refresh
 * attributes. The server lives in a static field and is created at most once, under a lock. Server
 * and host both encrypt and decrypt with AESCodecAndroid under the same KEY, so each side can read
 * what the other sends. await polls a condition while draining the main looper.
 */
package com.mm.c.cloud;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.mm.c.cloud.help.Constant;
import com.mm.c.cloud.lib.misc.constant.PreferenceConstant;
import com.mm.c.cloud.lib.misc.crypto.AESCodecAndroid;
import com.mm.c.cloud.manager.CloudCallback;
import com.mm.c.cloud.manager.GlobalCloudManager;
import com.mm.c.cloud.standin.StandInServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a host callback, the stand-in server and the URL preferences pointed at it.
 */
public abstract class CloudTestSupport {
    /**
     * One key serves the server's ciphers, encryptString, decryptString and getApiServerKey2, so
     * all of them agree.
     */
    protected static final String KEY = "test-api-key";
    /**
     * Given to the server and stored as the user token; a test that stores a different token gets
     * the server's removed-device answer.
     */
    protected static final String TOKEN = "test-token";
    private static StandInServer server;
    private static String serverUrl;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected TestCallback callback;

    @Before
    public void setUpHost() throws Exception {
        // The TemporaryFolder rule wraps @Before, so its folders exist here and are new for each
        // test.
        callback = new TestCallback(RuntimeEnvironment.getApplication(), folder.newFolder("external"), folder.newFolder("public"));
        GlobalCloudManager.getInstance().setCallback(callback);
        setPref(PreferenceConstant.URL_CLOUDSYNC_HOST, serverUrl());
        setPref(PreferenceConstant.URL_NS_HOST, serverUrl());
        setPref(PreferenceConstant.URL_HOST, serverUrl());
        setPref(PreferenceConstant.USER_TOKEN, TOKEN);
        // Every test starts with these query settings and no enable flag; a test that needs the
        // loop overwrites them.
        setPref(PreferenceConstant.CLOUD_REFRESH_ATTR_KEY, "{\"queryInterval\":1,\"queryTimes\":10}");
    }

    /**
     * Synchronized so two first callers cannot start two servers; start() returns the base URL
     * that serverUrl later hands out.
     */
    protected static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = new StandInServer(TOKEN, text -> decrypt(text), text -> encrypt(text));
            serverUrl = server.start();
        }
        return server;
    }

    protected static String serverUrl() throws Exception {
        // Called only for its side effect of starting the server and filling serverUrl.
        server();
        return serverUrl;
    }

    protected static void setPref(String key, String value) {
        // commit() writes synchronously, so the value is already stored when the code under test
        // next reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constant.APP_PREFERENCE_NAME, Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }

    private static String encrypt(String text) {
        try {
            return AESCodecAndroid.encrypt(text, KEY);
        } catch (Exception e) {
            // Wraps checked failures so the helpers fit lambdas and interface methods that declare
            // no exceptions.
            throw new IllegalStateException(e);
        }
    }

    private static String decrypt(String text) {
        try {
            return AESCodecAndroid.decrypt(text, KEY);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            // idle() runs only tasks already due and does not move the simulated clock; the short
            // sleep lets worker threads post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The host app's part. */
    public static class TestCallback implements CloudCallback {
        private final Application application;
        private final File externalDir;
        private final File publicDir;
        /**
         * Starts empty, so every permission check is denied until a test adds the permission.
         */
        public final Set<String> granted = new HashSet<>();
        public final List<String> deletedDownloads = new ArrayList<>();
        /**
         * The ping succeeds by default; setting serverDown makes doAutherServerPing throw an
         * IOException.
         */
        public boolean hot = true;
        public boolean serverDown;

        TestCallback(Application application, File externalDir, File publicDir) {
            this.application = application;
            this.externalDir = externalDir;
            this.publicDir = publicDir;
        }

        @Override
        public Application getApplication() {
            return application;
        }

        @Override
        public String getExternalDir() {
            return externalDir.getPath();
        }

        @Override
        public String getPublicDir() {
            // The trailing separator lets callers append names directly; getCloudDir is expected
            // to be this value plus "cloud/".
            return publicDir.getPath() + File.separator;
        }

        @Override
        public int checkSelfPermission(Context context, String permission) {
            return granted.contains(permission) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }

        @Override
        public boolean isHot() {
            return hot;
        }

        @Override
        public String getApiServerKey2() {
            return KEY;
        }

        @Override
        public String encryptString(String plain) {
            return encrypt(plain);
        }

        @Override
        public String decryptString(String encrypted) {
            return decrypt(encrypted);
        }

        @Override
        public String sign(String text) {
            // Hex of the text's hashCode; for example, "a" hashes to 97 and signs as "61".
            return Integer.toHexString(text.hashCode());
        }

        @Override
        public void doAutherServerPing() throws Exception {
            if (serverDown) {
                throw new java.io.IOException("server down");
            }
        }

        @Override
        public synchronized void deleteAccountDownload(String site, String account) {
            deletedDownloads.add(site + "/" + account);
        }
    }
}
