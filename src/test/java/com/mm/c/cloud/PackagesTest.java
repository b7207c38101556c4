package com.mm.c.cloud;

import android.content.Context;
import android.os.Looper;
import android.util.Pair;

import com.mm.c.cloud.cloud.CloudRefreshServer;
import com.mm.c.cloud.exception.CloudException;
import com.mm.c.cloud.exception.NoResourcePkgsFound;
import com.mm.c.cloud.exception.NoStorageException;
import com.mm.c.cloud.lib.api.profile.model.HotKey;
import com.mm.c.cloud.lib.misc.ICallBack;
import com.mm.c.cloud.lib.misc.constant.PreferenceConstant;
import com.mm.c.cloud.lib.misc.utils.DirectoryUtils;
import com.valor.mfc.vms.api.model.cloud.ELoginType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PackagesTest extends CloudTestSupport {
    private final Context context = RuntimeEnvironment.getApplication();

    // Packages are found among given files and on the external storage; none found and no storage are errors.
    @Test
    public void importFindsPackagesAndReportsNoneOrNoStorage() throws Exception {
        // Both files are empty; only the .respkg name makes the first count as a package.
        File pkg = folder.newFile("a.respkg");
        File other = folder.newFile("b.txt");
        List<Pair<String, CloudResourcePackage>> found =
                CloudDataManager.getInstance().importResPackFromFiles(context, Arrays.asList(pkg, other));
        assertEquals(1, found.size());
        // Each pair holds the file name first and a package with the absolute path second.
        assertEquals("a.respkg", found.get(0).first);
        assertEquals(pkg.getAbsolutePath(), found.get(0).second.getPath());
        try {
            // A list without any package raises NoResourcePkgsFound instead of returning an empty
            // list.
            CloudDataManager.getInstance().importResPackFromFiles(context, Collections.singletonList(other));
            fail("no package expected");
        } catch (NoResourcePkgsFound expected) {
        }

        File external = new File(callback.getExternalDir());
        // Three bytes, so the found package is expected to report size 3.
        Files.write(new File(external, "usb.respkg").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(external, "notes.txt").toPath(), new byte[]{4});
        found = CloudDataManager.getInstance().importResPackFromUsb(context);
        assertEquals(1, found.size());
        assertEquals("usb.respkg", found.get(0).first);
        assertEquals(3, found.get(0).second.getSize());
        // Emptying and deleting the external dir makes the next import find no storage, which
        // raises NoStorageException.
        for (File f : external.listFiles()) {
            assertTrue(f.delete());
        }
        assertTrue(external.delete());
        try {
            CloudDataManager.getInstance().importResPackFromUsb(context);
            fail("no storage expected");
        } catch (NoStorageException expected) {
        }
    }

    // A package downloads whole, again over a whole file, or resumes a partial file, into the cloud dir
    // with callbacks on the main thread.
    @Test
    public void downloadFetchesAndResumesPackagesOnTheMainThread() throws Exception {
        byte[] data = new byte[100_000];
        // A fixed seed makes the 100,000 bytes the same on each run; both names serve identical
        // content.
        new Random(7).nextBytes(data);
        server().putFile("pkg1.respkg", data);
        server().putFile("pkg2.respkg", data);

        assertDownloads("pkg1.respkg", data);
        // A second download of the same name runs over the complete file and must still yield the
        // full data.
        assertDownloads("pkg1.respkg", data);

        File partial = new File(DirectoryUtils.getCloudDir(), "pkg2.respkg");
        // Leaves the first 37 bytes of pkg2 in place, so the download must finish from a partial
        // file and end byte-for-byte equal.
        Files.write(partial.toPath(), Arrays.copyOf(data, 37));
        assertDownloads("pkg2.respkg", data);
    }

    private void assertDownloads(String name, byte[] data) throws Exception {
        // Plain lists suffice because the callbacks are expected on the main looper, which await
        // drains on the test thread.
        List<Integer> progress = new ArrayList<>();
        List<Boolean> onMain = new ArrayList<>();
        AtomicReference<File> done = new AtomicReference<>();
        // The URL is the server base plus "/files/" and the name; the full byte count is passed as
        // the expected length.
        CloudDataManager.getInstance().downloadResPkgs(context, serverUrl() + "/files/" + name, data.length,
                new ICallBack<Integer>() {
                    @Override
                    public void call(Integer percent) {
                        progress.add(percent);
                        onMain.add(Looper.myLooper() == Looper.getMainLooper());
                    }
                }, new ICallBack<File>() {
                    @Override
                    public void call(File file) {
                        onMain.add(Looper.myLooper() == Looper.getMainLooper());
                        done.set(file);
                    }
                }, new ICallBack<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        // Any error callback fails the test, since the exception is thrown while
                        // the main looper runs.
                        throw new AssertionError(error);
                    }
                });
        await(() -> done.get() != null);
        // Canonical files are compared so differently spelled paths to the same file still match.
        assertEquals(new File(DirectoryUtils.getCloudDir(), name).getCanonicalFile(), done.get().getCanonicalFile());
        assertArrayEquals(data, Files.readAllBytes(done.get().toPath()));
        // The last progress value must be exactly 100.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        // Both progress and completion calls are recorded, so a single off-thread call fails here.
        assertFalse(onMain.contains(false));
    }

    // An unknown package reports the error on the main thread.
    @Test
    public void downloadOfUnknownPackageReportsErrorOnTheMainThread() throws Exception {
        // Stays null until the error arrives, so "not yet called" differs from "called off the
        // main thread".
        AtomicReference<Boolean> errorOnMain = new AtomicReference<>();
        CloudDataManager.getInstance().downloadResPkgs(context, serverUrl() + "/files/missing.respkg", 10,
                new ICallBack<Integer>() {
                    @Override
                    public void call(Integer percent) {
                        fail("no progress expected");
                    }
                }, new ICallBack<File>() {
                    @Override
                    public void call(File file) {
                        fail("no file expected");
                    }
                }, new ICallBack<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        errorOnMain.set(Looper.myLooper() == Looper.getMainLooper());
                    }
                });
        await(() -> errorOnMain.get() != null);
        assertTrue(errorOnMain.get());
    }

    // A refused package import reaches the subscriber as the server's message and leaves the cache alone.
    @Test
    public void refusedImportReportsServerMessageAndKeepsCache() throws Exception {
        long cid = CloudRefreshServer.getInstance().rxCloudReg("MEGA", "pkg@x.com", "Pkg", ELoginType.UNENCRYPTED, "pkg@x.com", "pw")
                .toBlocking().single().getResult().getCid();
        // One blocking pull fills the cache with the new account before the import is tried.
        CloudDataManager.getInstance().pullCloudAccounts().toBlocking().single();
        List<Long> before = cachedIds();
        assertTrue(before.contains(cid));
        Pair<String, CloudResourcePackage> pkg = CloudDataManager.getInstance()
                .importResPackFromFiles(context, Collections.singletonList(folder.newFile("mine.respkg"))).get(0);

        try {
            // The blocking call rethrows the failure wrapped in a RuntimeException; its cause must
            // be a CloudException carrying the server's message.
            CloudDataManager.getInstance().pushResPack(pkg, "CODE").toBlocking().last();
            fail("import should be refused");
        } catch (RuntimeException e) {
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof CloudException);
            assertEquals("activation code refused", e.getCause().getMessage());
        }
        // The cached ids, in order, must equal those before the push, and isBusy must be false
        // again.
        assertEquals(before, cachedIds());
        assertFalse(CloudDataManager.getInstance().isBusy());
    }

    // The guide URL follows the web host preference and the hot keywords come from the server.
    @Test
    public void guideUrlAndHotKeywords() throws Exception {
        setPref(PreferenceConstant.URL_APPWEB_HOST, "http://web.example");
        // Only the prefix is checked, so whatever path follows the host is not pinned down.
        assertTrue(CloudDataManager.getInstance().getCloudGuideHtmlUrl().startsWith("http://web.example"));

        server().setHotKeys(Arrays.asList("alpha", "beta"));
        List<String> keywords = new ArrayList<>();
        // Keywords are collected in the order the server returns them and compared as a list, so
        // order matters.
        for (HotKey key : CloudService.fetchMostPopularKeys().toBlocking().single().getResults()) {
            keywords.add(key.getKeyword());
        }
        assertEquals(Arrays.asList("alpha", "beta"), keywords);
    }

    private static List<Long> cachedIds() {
        List<Long> ids = new ArrayList<>();
        // Keeps cache order, so equality in the refused-import test also checks order.
        for (CloudAccount account : CloudDataManager.getInstance().getAllCloudAccounts()) {
            ids.add(account.getId());
        }
        return ids;
    }
}
