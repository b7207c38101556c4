/*
 * Runs the library end to end under Robolectric against a local StandInServer. The server is
 * started first because its URL feeds both the ExampleHost callback and the host preference. The
 * callback and preferences must be in place before any library call. Two accounts are then added,
 * pulled back, and one is refreshed and removed, with each progress step printed. The server is
 * stopped in finally, so a failing step still frees it. main runs the same test through JUnitCore,
 * so it also works without an IDE test runner.
 */
package com.mm.c.cloud.example;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.mm.c.cloud.CloudAccount;
import com.mm.c.cloud.CloudDataManager;
import com.mm.c.cloud.cloud.CloudNewManager;
import com.mm.c.cloud.help.Constant;
import com.mm.c.cloud.lib.misc.constant.PreferenceConstant;
import com.mm.c.cloud.lib.misc.crypto.AESCodecAndroid;
import com.mm.c.cloud.manager.CloudCallback;
import com.mm.c.cloud.manager.GlobalCloudManager;
import com.mm.c.cloud.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * What a host app does with the library: hand it a callback, point it at its server, then add two
 * cloud accounts, pull them, refresh one and remove one. Robolectric stands in for the device and
 * the stand-in server for the account server.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudExample {
    /**
     * The AES key used by the server's codec, by encryptString and decryptString, and returned by
     * getApiServerKey2, so both sides encode messages with the same key.
     */
    private static final String API_KEY = "example-api-key";
    /**
     * Given to the server and saved as the user token preference, so the library sends the same
     * token the server was built with.
     */
    private static final String TOKEN = "example-user-token";

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(CloudExample.class);
        // Prints the stack trace of each failed test.
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Exit status 0 when every test passed, 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The server gets ExampleHost's static codec methods, the same ones the library reaches
        // through the callback.
        StandInServer server = new StandInServer(TOKEN, ExampleHost::decrypt, ExampleHost::encrypt);
        // start returns the base URL, which is needed by the callback and the preferences below.
        String url = server.start();
        System.out.println("stand-in account server at " + url);
        try {
            GlobalCloudManager.getInstance().setCallback(new ExampleHost(url));
            // commit writes synchronously, so the host, token and refresh settings are stored
            // before the first request reads them.
            RuntimeEnvironment.getApplication().getSharedPreferences(Constant.APP_PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                    .putString(PreferenceConstant.URL_CLOUDSYNC_HOST, url)
                    .putString(PreferenceConstant.USER_TOKEN, TOKEN)
                    .putString(PreferenceConstant.CLOUD_REFRESH_ATTR_KEY, "{\"queryInterval\":1,\"queryTimes\":10}")
                    .commit();
            // The files the server reports for each account: two for alice, three for bob.
            server.setCloudFiles("alice@example.com", Arrays.asList("holiday.mkv", "wedding.mp4"));
            server.setCloudFiles("bob@example.com", Arrays.asList("lecture-1.mp4", "lecture-2.mp4", "lecture-3.mp4"));

            // Only alice is kept, since it is the account refreshed and removed later.
            CloudAccount alice = add("MEGA", "alice@example.com", "Alice");
            add("DROPBOX", "bob@example.com", "Bob");

            System.out.println("== pull the accounts from the server");
            // toBlocking().single() waits for the one list the observable emits and throws if it
            // emits none or more than one.
            for (CloudAccount account : CloudDataManager.getInstance().pullCloudAccounts().toBlocking().single()) {
                print(account);
            }

            System.out.println("== refresh " + alice.getAlias() + " after a file was added to its cloud");
            // A third file is added so the refresh has a changed file count to report.
            server.setCloudFiles("alice@example.com", Arrays.asList("holiday.mkv", "wedding.mp4", "birthday.mkv"));
            CloudDataManager.getInstance().refreshSingleAccount(alice).toBlocking().forEach(step ->
                    System.out.println("  " + step.getProgress() + "% " + step.getMessage()));
            // Prints the library's record for alice's id rather than the local alice object.
            print(CloudDataManager.getInstance().findCloudAccount(alice.getId()));

            System.out.println("== remove " + alice.getAlias());
            CloudDataManager.getInstance().removeSingleCloudAccount(alice).toBlocking().forEach(step ->
                    System.out.println("  " + step.getProgress() + "% " + step.getMessage()));
            System.out.println("== accounts left");
            for (CloudAccount account : CloudDataManager.getInstance().getAllCloudAccounts()) {
                print(account);
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Builds an account from the arguments and registers it through rxRemoteAddAndUpdateAcct,
     * blocking until done and printing each progress step; it returns the same object it built.
     */
    private static CloudAccount add(String site, String email, String alias) {
        System.out.println("== add " + alias + " (" + site + ")");
        CloudAccount account = new CloudAccount();
        account.setSite(site);
        account.setAccount(email);
        account.setAlias(alias);
        account.setCryptoPassword("password of " + alias);
        CloudNewManager.getInstance().rxRemoteAddAndUpdateAcct(account).toBlocking().forEach(step ->
                System.out.println("  " + step.getProgress() + "% " + step.getMessage()));
        print(account);
        return account;
    }

    private static void print(CloudAccount account) {
        System.out.println("  account id=" + account.getId() + " " + account.getSite() + " " + account.getAccount()
                + " status=" + account.getStatus() + " files=" + account.getVideoCount());
    }

    /** The host app's part. */
    static class ExampleHost implements CloudCallback {
        private final String serverUrl;
        /**
         * Root of the folders handed to the library; it is a fresh temporary directory for each
         * host.
         */
        private final File storage;

        ExampleHost(String serverUrl) throws Exception {
            this.serverUrl = serverUrl;
            this.storage = Files.createTempDirectory("cloud-example").toFile();
        }

        /**
         * Checked codec exceptions are rethrown as IllegalStateException, so the method fits a
         * method reference.
         */
        static String encrypt(String text) {
            try {
                return AESCodecAndroid.encrypt(text, API_KEY);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Same wrapping as encrypt, for the reverse direction.
         */
        static String decrypt(String text) {
            try {
                return AESCodecAndroid.decrypt(text, API_KEY);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Application getApplication() {
            return RuntimeEnvironment.getApplication();
        }

        @Override
        public String getExternalDir() {
            // A "usb" folder inside storage; it is not created here.
            return new File(storage, "usb").getPath();
        }

        @Override
        public String getPublicDir() {
            // Unlike getExternalDir, this path ends with the separator.
            return storage.getPath() + File.separator;
        }

        @Override
        public int checkSelfPermission(Context context, String permission) {
            // Grants every permission.
            return PackageManager.PERMISSION_GRANTED;
        }

        @Override
        public boolean isHot() {
            return true;
        }

        @Override
        public String getApiServerKey2() {
            return API_KEY;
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
            // The hex form of String.hashCode; for example "a" has hash 97, which gives "61".
            return Integer.toHexString(text.hashCode());
        }

        @Override
        public void doAutherServerPing() throws Exception {
            // Any HTTP status counts as reachable. Only a connection failure or the 3-second
            // connect timeout throws, and getResponseCode is what sends the request.
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            connection.setConnectTimeout(3000);
            connection.getResponseCode();
            connection.disconnect();
        }

        @Override
        public void deleteAccountDownload(String site, String account) {
            // Only prints; nothing is deleted.
            System.out.println("  host: delete the downloads of " + site + " " + account);
        }
    }
}
