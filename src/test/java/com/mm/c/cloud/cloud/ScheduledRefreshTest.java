/*
 * Runs the boot-time cloud refresh three times against the test server, rewriting each account's
 * file list between runs, and judges each syncFirstBoot by which accounts' video counts changed.
 * The add and serverAccounts helpers create accounts and read them back by id. The steps must stay
 * in this order, because what each sync is expected to skip depends on the accounts registered
 * before it.
 */
package com.mm.c.cloud.cloud;

import com.mm.c.cloud.CloudAccount;
import com.mm.c.cloud.CloudTestSupport;
import com.mm.c.cloud.EnumCloudAcctStatus;
import com.mm.c.cloud.EnumCloudEventType;
import com.mm.c.cloud.help.CloudEvent;
import com.mm.c.cloud.lib.eventbus.BusProvider;
import com.mm.c.cloud.lib.misc.lock.LockManager;
import com.mm.c.cloud.lib.model.cloud.throwable.CloudRefreshRunningException;
import com.valor.mfc.vms.api.model.cloud.ELoginType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ScheduledRefreshTest extends CloudTestSupport {

    // First boot refreshes all, later boots only INIT_PENDING ones, and a held lock is reported as LOCKED.
    @Test
    public void bootRefreshesAllFirstThenOnlyPendingAndReportsLock() throws Exception {
        server().setCloudFiles("a@x.com", Collections.singletonList("a1.mkv"));
        server().setCloudFiles("b@x.com", Collections.singletonList("b1.mkv"));
        // Both accounts are added while each has one file, and then the lists grow to 2 and 3
        // files, so the counts after the first sync show that it refreshed both.
        long a = add("a@x.com"), b = add("b@x.com");
        server().setCloudFiles("a@x.com", Arrays.asList("a1.mkv", "a2.mkv"));
        server().setCloudFiles("b@x.com", Arrays.asList("b1.mkv", "b2.mkv", "b3.mkv"));

        CloudRefreshManager.getInstance().syncFirstBoot();
        Map<Long, CloudAccount> onServer = serverAccounts();
        assertEquals(2, onServer.get(a).getVideoCount());
        assertEquals(3, onServer.get(b).getVideoCount());

        // Registered straight through the server API instead of add, so c is expected to stay
        // INIT_PENDING until a later boot sync.
        long c = CloudRefreshServer.getInstance().rxCloudReg("MEGA", "c@x.com", "C", ELoginType.UNENCRYPTED, "c@x.com", "pw")
                .toBlocking().single().getResult().getCid();
        assertEquals(EnumCloudAcctStatus.INIT_PENDING, serverAccounts().get(c).getStatus());
        // a and b drop to one file each; their counts still reading 2 and 3 below, beside c's 4,
        // show that the second sync refreshed only the pending account.
        server().setCloudFiles("a@x.com", Collections.singletonList("a9.mkv"));
        server().setCloudFiles("b@x.com", Collections.singletonList("b9.mkv"));
        server().setCloudFiles("c@x.com", Arrays.asList("c1.mkv", "c2.mkv", "c3.mkv", "c4.mkv"));

        CloudRefreshManager.getInstance().syncFirstBoot();
        onServer = serverAccounts();
        assertEquals(2, onServer.get(a).getVideoCount());
        assertEquals(3, onServer.get(b).getVideoCount());
        assertEquals(4, onServer.get(c).getVideoCount());
        assertEquals(EnumCloudAcctStatus.NORMAL, onServer.get(c).getStatus());

        CloudRefreshServer.getInstance().rxCloudReg("MEGA", "d@x.com", "D", ELoginType.UNENCRYPTED, "d@x.com", "pw")
                .toBlocking().single();
        // With "cloud_refresh_lock" held, the sync must throw CloudRefreshRunningException and
        // leave a sticky LOCKED CloudEvent; finally releases the lock even when an assertion
        // fails.
        assertTrue(LockManager.getInstance(null).acquireStateLock("cloud_refresh_lock"));
        try {
            CloudRefreshManager.getInstance().syncFirstBoot();
            fail("refresh ran while the lock was held");
        } catch (CloudRefreshRunningException expected) {
            assertEquals(EnumCloudEventType.LOCKED, BusProvider.getInstance().getStickyEvent(CloudEvent.class).getType());
        } finally {
            LockManager.getInstance(null).releaseStateLock("cloud_refresh_lock");
        }
    }

    /**
     * Blocks until the add stream completes and takes the new account's id from its last emission.
     */
    private static long add(String acct) {
        CloudAccount account = new CloudAccount();
        account.setSite("MEGA");
        account.setAccount(acct);
        account.setAlias(acct);
        account.setCryptoPassword("pw");
        return CloudNewManager.getInstance().rxRemoteAddAndUpdateAcct(account).toBlocking().last().getData().getId();
    }

    private static Map<Long, CloudAccount> serverAccounts() throws Exception {
        Map<Long, CloudAccount> byId = new HashMap<>();
        // Keyed by id; if the server listed an id twice, the later entry would win.
        for (CloudAccount account : CloudRefreshManager.getInstance().remoteSyncServerAccounts()) {
            byId.put(account.getId(), account);
        }
        return byId;
    }
}
