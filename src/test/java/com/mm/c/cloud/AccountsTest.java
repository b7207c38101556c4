/*
 * Robolectric tests of the cloud data manager against the test server from the shared support
 * base. They cover pulling accounts into the cache, refreshing one account or all of them, asking
 * the server to refresh, and removing accounts. Each test starts by removing every account, so
 * ids, counts and cache contents come only from what that test adds. Accounts are added through
 * the manager's add stream. A recorder on the default EventBus captures the posted event types for
 * the refresh-all checks.
 */
package com.mm.c.cloud;

import com.mm.c.cloud.cloud.CloudNewManager;
import com.mm.c.cloud.exception.CloudAccountNoFound;
import com.mm.c.cloud.help.CloudEvent;
import com.mm.c.cloud.lib.api.ProgressDataWrapper;
import com.mm.c.cloud.lib.misc.constant.PreferenceConstant;
import com.mm.c.cloud.lib.model.cloud.throwable.CloudRefreshException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends CloudTestSupport {

    private final CloudDataManager manager = CloudDataManager.getInstance();

    @Before
    public void startEmpty() {
        // last blocks until the removal stream finishes; it throws if the stream completes without
        // emitting anything.
        manager.removeAllCloudAccounts().toBlocking().last();
    }

    // pull fills the cache from the server; find hands out copies and rejects unknown ids
    @Test
    public void pullFillsTheCache() throws Exception {
        // The files are set before the add, so the pulled copy is expected to report two videos.
        server().setCloudFiles("pull1@example.com", Arrays.asList("a.mkv", "b.mkv"));
        CloudAccount mega = add("MEGA", "pull1@example.com");
        CloudAccount dropbox = add("DROPBOX", "pull2@example.com");

        List<CloudAccount> pulled = manager.pullCloudAccounts().toBlocking().single();

        // The pulled list is expected in the order the accounts were added.
        assertEquals(Arrays.asList(mega.getId(), dropbox.getId()), ids(pulled));
        CloudAccount found = manager.findCloudAccount(mega.getId());
        assertEquals("MEGA", found.getSite());
        assertEquals("pull1@example.com", found.getAccount());
        assertEquals(2, found.getVideoCount());
        // Changes made to the returned object must not reach the cache: later lookups still show 2
        // videos and NORMAL status.
        found.setVideoCount(99);
        found.setStatus(EnumCloudAcctStatus.DISABLE);
        assertEquals(2, manager.findCloudAccount(mega.getId()).getVideoCount());
        assertEquals(EnumCloudAcctStatus.NORMAL, manager.findCloudAccount(mega.getId()).getStatus());
        // No added account has this id, so the lookup takes the not-found path.
        assertThrows(CloudAccountNoFound.class, () -> manager.findCloudAccount(-1));

        // a list handed out stays whole while a pull clears and refills the cache
        Iterator<CloudAccount> held = manager.getAllCloudAccounts().iterator();
        assertEquals(mega.getId(), held.next().getId());
        manager.pullCloudAccounts().toBlocking().single();
        // Reading on after the pull checks that the held iterator neither throws nor loses the
        // second account.
        assertEquals(dropbox.getId(), held.next().getId());
    }

    // refreshing one account polls the server and stores the new file count in the cache
    @Test
    public void refreshSingleAccountUpdatesTheCache() throws Exception {
        server().setCloudFiles("one@example.com", Collections.singletonList("a.mkv"));
        long id = add("MEGA", "one@example.com").getId();
        manager.pullCloudAccounts().toBlocking().single();
        // The account grows to four files only after the pull, so a count of 4 can only come from
        // the refresh.
        server().setCloudFiles("one@example.com", Arrays.asList("a.mkv", "b.mkv", "c.mkv", "d.mkv"));

        List<ProgressDataWrapper<CloudAccount>> steps = manager.refreshSingleAccount(manager.findCloudAccount(id))
                .toList().toBlocking().single();

        ProgressDataWrapper<CloudAccount> last = steps.get(steps.size() - 1);
        assertEquals(100, last.getProgress());
        assertTrue(last.isCompleted());
        assertEquals(4, last.getData().getVideoCount());
        assertEquals(EnumCloudAcctStatus.NORMAL, last.getData().getStatus());
        // A fresh lookup shows that the refresh wrote the count back into the cache, not just into
        // the emitted copy.
        assertEquals(4, manager.findCloudAccount(id).getVideoCount());
    }

    // refreshing all refreshes the cached accounts, deletes the DELETE_PENDING one and posts events
    @Test
    public void refreshAllRefreshesAndDeletesPending() throws Exception {
        long keep1 = add("MEGA", "all1@example.com").getId();
        long keep2 = add("DROPBOX", "all2@example.com").getId();
        long doomed = add("MEGA", "all3@example.com").getId();
        manager.pullCloudAccounts().toBlocking().single();
        // Only the first account gets files, so the first refreshed account should report 2.
        server().setCloudFiles("all1@example.com", Arrays.asList("a.mkv", "b.mkv"));
        for (CloudAccount account : manager.getAllCloudAccounts()) {
            if (account.getId() == doomed) {
                // The status is set on objects taken from getAllCloudAccounts, so the test relies
                // on that list holding the objects the refresh reads.
                account.setStatus(EnumCloudAcctStatus.DELETE_PENDING);
            }
        }
        EventRecorder recorder = new EventRecorder();
        EventBus.getDefault().register(recorder);
        List<CloudAccount> refreshed;
        try {
            refreshed = manager.refreshCloudAccounts().toBlocking().single();
        } finally {
            // Unregistered in finally, so a failing refresh does not leave the recorder on the
            // shared bus for later tests.
            EventBus.getDefault().unregister(recorder);
        }

        // The deleted account drops out, and the two kept accounts come back in the order they
        // were added.
        assertEquals(Arrays.asList(keep1, keep2), ids(refreshed));
        for (CloudAccount account : refreshed) {
            assertEquals(EnumCloudAcctStatus.NORMAL, account.getStatus());
        }
        assertEquals(2, refreshed.get(0).getVideoCount());
        assertEquals(2, manager.getCloudAccountsSize());
        assertThrows(CloudAccountNoFound.class, () -> manager.findCloudAccount(doomed));
        // The deletion reaches the server as well, which now holds only two accounts.
        assertEquals(2, server().accountCount());
        // The callback records dropped downloads under the key site/account.
        assertTrue(callback.deletedDownloads.contains("MEGA/all3@example.com"));
        List<EnumCloudEventType> types = recorder.types();
        assertEquals(EnumCloudEventType.REFRESHING, types.get(0));
        assertEquals(EnumCloudEventType.UPDATE_COMPLETED, types.get(types.size() - 1));
        assertFalse(types.contains(EnumCloudEventType.FAILED));

        // a disable and a delete that cannot reach the server are each reported, and both accounts stay
        for (CloudAccount account : manager.getAllCloudAccounts()) {
            // The first account gets DISABLE_PENDING and the second DELETE_PENDING; both actions
            // need the server.
            account.setStatus(account.getId() == keep1 ? EnumCloudAcctStatus.DISABLE_PENDING : EnumCloudAcctStatus.DELETE_PENDING);
        }
        // Port 0 picks a free loopback port. The socket closes at the end of the block, which
        // leaves a port that refuses connections for the sync host.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            setPref(PreferenceConstant.URL_CLOUDSYNC_HOST, "http://127.0.0.1:" + closed.getLocalPort());
        }
        EventRecorder failures = new EventRecorder();
        EventBus.getDefault().register(failures);
        try {
            refreshed = manager.refreshCloudAccounts().toBlocking().single();
        } finally {
            EventBus.getDefault().unregister(failures);
        }
        // Both accounts stay, because neither pending action could be carried out.
        assertEquals(Arrays.asList(keep1, keep2), ids(refreshed));
        // Exactly two FAILED events are expected, one for each action that failed.
        assertEquals(2, Collections.frequency(failures.types(), EnumCloudEventType.FAILED));
    }

    // both refresh requests reach the server with the accounts' ids
    @Test
    public void requestRefreshReachesTheServer() throws Exception {
        String a = String.valueOf(add("MEGA", "req1@example.com").getId());
        String b = String.valueOf(add("DROPBOX", "req2@example.com").getId());
        manager.pullCloudAccounts().toBlocking().single();

        // lastOrDefault(null) waits for completion without requiring the stream to emit anything.
        manager.requestRefreshCloudAccounts().toBlocking().lastOrDefault(null);
        // Polls because the ids may reach the test server's record only after the stream has
        // finished.
        await(() -> server().requestedRefreshCids().containsAll(Arrays.asList(a, b)));

        // Taken as the baseline, so only ids recorded after it are compared below.
        List<String> before = server().requestedRefreshCids();
        manager.requestRefreshSingleAccount(manager.findCloudAccount(Long.parseLong(b))).toBlocking().lastOrDefault(null);
        await(() -> server().requestedRefreshCids().size() > before.size());
        // The single request must send exactly one id, b's.
        assertEquals(Collections.singletonList(b),
                server().requestedRefreshCids().subList(before.size(), server().requestedRefreshCids().size()));

        // a refused request ends in an error instead of leaving the stream open
        setPref(PreferenceConstant.USER_TOKEN, "not-the-token");
        // The wrong token makes the server refuse the request, and toBlocking rethrows the
        // stream's error. The test expects a CloudRefreshException as the cause. A timeout would
        // carry a different cause, so it would fail the check too.
        RuntimeException refused = assertThrows(RuntimeException.class, () -> CloudNewManager.getInstance()
                .rxRequestRemoteUpdateAcctNew(new ArrayList<>(Collections.singletonList(Long.parseLong(a))))
                .timeout(10, TimeUnit.SECONDS).toBlocking().lastOrDefault(null));
        assertTrue(refused.getCause() instanceof CloudRefreshException);
    }

    // removing one account and then all of them empties both the server and the cache
    @Test
    public void removeOneThenAll() throws Exception {
        long gone = add("MEGA", "rm1@example.com").getId();
        long stays = add("DROPBOX", "rm2@example.com").getId();
        manager.pullCloudAccounts().toBlocking().single();

        // last blocks until the removal finishes; its final step is expected at 100.
        ProgressDataWrapper last = manager.removeSingleCloudAccount(manager.findCloudAccount(gone)).toBlocking().last();

        assertEquals(100, last.getProgress());
        assertThrows(CloudAccountNoFound.class, () -> manager.findCloudAccount(gone));
        assertEquals(stays, manager.findCloudAccount(stays).getId());
        assertEquals(1, manager.getCloudAccountsSize());
        // A fresh pull confirms that the server, and not just the cache, lost the account.
        assertEquals(Collections.singletonList(stays), ids(manager.pullCloudAccounts().toBlocking().single()));
        assertTrue(callback.deletedDownloads.contains("MEGA/rm1@example.com"));

        manager.removeAllCloudAccounts().toBlocking().last();
        // Removing all accounts must empty the server as well as the cache.
        assertEquals(0, server().accountCount());
        assertEquals(0, manager.getCloudAccountsSize());
    }

    private static CloudAccount add(String site, String email) {
        CloudAccount account = new CloudAccount();
        account.setSite(site);
        account.setAccount(email);
        account.setAlias(email);
        account.setCryptoPassword("secret");
        // Returns the account carried by the add stream's last step, which holds the id the server
        // assigned.
        return CloudNewManager.getInstance().rxRemoteAddAndUpdateAcct(account).toBlocking().last().getData();
    }

    /**
     * Reducing accounts to ids lets lists be compared by id and order rather than by object
     * equality.
     */
    private static List<Long> ids(List<CloudAccount> accounts) {
        List<Long> ids = new ArrayList<>();
        for (CloudAccount account : accounts) {
            ids.add(account.getId());
        }
        return ids;
    }

    public static class EventRecorder {
        private final List<EnumCloudEventType> types = new ArrayList<>();

        @Subscribe
        public synchronized void onEvent(CloudEvent event) {
            types.add(event.getType());
        }

        synchronized List<EnumCloudEventType> types() {
            // Returns a copy, so the caller reads a stable snapshot while events may still be
            // arriving.
            return new ArrayList<>(types);
        }
    }
}
