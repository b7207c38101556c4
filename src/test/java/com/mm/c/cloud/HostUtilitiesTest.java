/*
 * Checks the library's host-facing helpers against TestCallback. Permission checks and directory
 * paths are answered by the callback. Toasts carry the given text or string resource and duration,
 * as seen through Robolectric's toast shadow. An inUIThread wrapper delivers calls made on a
 * worker thread to the main looper, in order. isBusy follows whether the refresh state lock is
 * held.
 */
package com.mm.c.cloud;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.mm.c.cloud.lib.misc.ICallBack;
import com.mm.c.cloud.lib.misc.lock.LockManager;
import com.mm.c.cloud.lib.misc.utils.DirectoryUtils;
import com.mm.c.cloud.lib.misc.utils.PermissionUtils;
import com.mm.c.cloud.lib.misc.utils.ToastCompatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HostUtilitiesTest extends CloudTestSupport {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void permissionCheckAsksTheHost() {
        // With nothing granted the check fails; adding WRITE_EXTERNAL_STORAGE alone is expected to
        // make the whole runtime list pass.
        assertFalse(PermissionUtils.check(context, PermissionUtils.runtimePermissions));
        callback.granted.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(PermissionUtils.check(context, PermissionUtils.runtimePermissions));
    }

    @Test
    public void directoriesComeFromTheHost() {
        assertEquals(callback.getExternalDir(), DirectoryUtils.getExternalDir());
        assertEquals(callback.getPublicDir(), DirectoryUtils.getPublicDir());
        // Relies on getPublicDir ending in a separator, so the cloud dir is the public path plus
        // "cloud/".
        assertEquals(callback.getPublicDir() + "cloud/", DirectoryUtils.getCloudDir());
    }

    @Test
    public void toastsShowTheTextForTheGivenDuration() {
        ToastCompatUtils.showToast(context, "text", Toast.LENGTH_LONG);
        assertEquals("text", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        // The resource-id overload must show the resolved string, not the id.
        ToastCompatUtils.showToast(context, R.string.server_unreachable, Toast.LENGTH_LONG);
        assertEquals(context.getString(R.string.server_unreachable), ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    // each call on the same background wrapper is delivered, on the main thread
    @Test
    public void inUIThreadDeliversBackgroundCallsOnTheMainThread() throws Exception {
        final List<String> delivered = Collections.synchronizedList(new ArrayList<>());
        // The wrapper is built and called off the main thread; join makes sure both calls were
        // made before the wait starts.
        Thread worker = new Thread(() -> {
            ICallBack<String> onUi = new ICallBack<String>() {
                @Override
                public void call(String value) {
                    // Records a marker instead of the value when delivery is off the main looper,
                    // so the list comparison below fails visibly.
                    delivered.add(Looper.myLooper() == Looper.getMainLooper() ? value : "off the main thread");
                }
            }.inUIThread();
            onUi.call("first");
            onUi.call("second");
        });
        worker.start();
        worker.join();
        // await drains the main looper, which runs the posted deliveries.
        await(() -> delivered.size() == 2);
        assertEquals(Arrays.asList("first", "second"), delivered);
    }

    @Test
    public void cloudIsBusyWhileAnotherHolderHasTheRefreshLock() {
        assertFalse(CloudDataManager.getInstance().isBusy());
        // Holding the refresh lock from outside must make isBusy answer true.
        assertTrue(LockManager.getInstance(null).acquireStateLock("cloud_refresh_lock"));
        try {
            assertTrue(CloudDataManager.getInstance().isBusy());
        } finally {
            // Released in finally so a failed assertion does not leave the lock held; after
            // release, isBusy must answer false again.
            assertTrue(LockManager.getInstance(null).releaseStateLock("cloud_refresh_lock"));
        }
        assertFalse(CloudDataManager.getInstance().isBusy());
    }
}
