package com.mm.c.cloud;

import android.os.Looper;

import com.mm.c.cloud.cloud.CloudRefreshServer;
import com.mm.c.cloud.lib.misc.constant.PreferenceConstant;
import com.valor.mfc.vms.api.model.cloud.ELoginType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundLoopTest extends CloudTestSupport {

    // Once started, the loop keeps pulling and refreshing the cache on the configured interval.
    @Test
    public void startedLoopPullsAndRefreshesTheCacheRepeatedly() throws Exception {
        // Replaces the attributes set in setUpHost, which carry no enable flag, so this test turns
        // the loop on with a one-unit interval.
        setPref(PreferenceConstant.CLOUD_REFRESH_ATTR_KEY, "{\"enable\":true,\"interval\":1,\"queryInterval\":1,\"queryTimes\":10}");
        server().setCloudFiles("loop@x.com", Arrays.asList("a.mkv", "b.mkv"));
        long cid = CloudRefreshServer.getInstance().rxCloudReg("MEGA", "loop@x.com", "Loop", ELoginType.UNENCRYPTED, "loop@x.com", "pw")
                .toBlocking().single().getResult().getCid();

        // The supplier handed over always answers true.
        CloudDataManager.getInstance().startRefreshTask(() -> true);
        awaitCached(cid, 2);

        // The server's list grows only after two videos were seen, so a count of three can only
        // come from a later pass of the loop.
        server().setCloudFiles("loop@x.com", Arrays.asList("a.mkv", "b.mkv", "c.mkv"));
        awaitCached(cid, 3);
    }

    private static void awaitCached(long cid, int videoCount) throws Exception {
        // Deadline in real time, thirty seconds from now.
        long end = System.currentTimeMillis() + 30000;
        while (!cached(cid, videoCount)) {
            assertTrue("cache never held account " + cid + " with " + videoCount + " videos", System.currentTimeMillis() < end);
            // the loop posts with a delay on the simulated clock, so let that clock follow real time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives the loop's worker threads time to run between steps of the
            // simulated clock.
            Thread.sleep(100);
        }
    }

    private static boolean cached(long cid, int videoCount) {
        try {
            // Copies the cached list before walking it; a copy that races with the loop throws and
            // is caught below.
            for (CloudAccount account : new ArrayList<>(CloudDataManager.getInstance().getAllCloudAccounts())) {
                // The status must be NORMAL as well, so a matching count on an account in any
                // other state does not end the wait.
                if (account.getId() == cid && account.getStatus() == EnumCloudAcctStatus.NORMAL && account.getVideoCount() == videoCount) {
                    return true;
                }
            }
        } catch (RuntimeException raced) {
            // the loop swapped the list while it was copied
        }
        // A race or a miss both answer false, so awaitCached simply tries again.
        return false;
    }
}
