/*
 * Robolectric tests of adding a cloud account through the manager's add-and-update stream. A
 * successful add against the test server emits progress steps and ends with the stored account. A
 * missing password, an unsupported site or an unreachable server each end the stream with exactly
 * one error, and no account is created on the server. Both tests use server() and callback from
 * the shared test support base.
 */
package com.mm.c.cloud;

import com.mm.c.cloud.cloud.CloudNewManager;
import com.mm.c.cloud.lib.api.ProgressDataWrapper;
import com.mm.c.cloud.lib.model.cloud.throwable.CloudRefreshException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.observers.TestSubscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountAddTest extends CloudTestSupport {

    @Test
    public void addReportsProgressAndEndsWithTheServersAccount() throws Exception {
        // Gives this account three files on the test server, so the final video count can be
        // checked against 3.
        server().setCloudFiles("alice@example.com", Arrays.asList("a.mkv", "b.mkv", "c.mkv"));
        CloudAccount account = new CloudAccount();
        account.setSite("MEGA");
        account.setAccount("alice@example.com");
        account.setAlias("Alice");
        account.setCryptoPassword("secret");

        // toList collects every progress step, and single blocks until the stream completes; an
        // error in the stream fails the test here.
        List<ProgressDataWrapper<CloudAccount>> steps = CloudNewManager.getInstance().rxRemoteAddAndUpdateAcct(account)
                .toList().toBlocking().single();

        List<Integer> progress = new ArrayList<>();
        for (ProgressDataWrapper<CloudAccount> step : steps) {
            progress.add(step.getProgress());
        }
        // Only the first four steps and the last one are fixed; the steps in between may vary.
        assertEquals(Arrays.asList(5, 10, 20, 30), progress.subList(0, 4));
        assertEquals(100, (int) progress.get(progress.size() - 1));
        CloudAccount result = steps.get(steps.size() - 1).getData();
        // The test expects ids handed out by the server to start at 1000.
        assertTrue(result.getId() >= 1000);
        assertEquals(EnumCloudAcctStatus.NORMAL, result.getStatus());
        assertEquals(3, result.getVideoCount());
        // The password set before the add is expected to come back empty in the result.
        assertEquals("", result.getCryptoPassword());
        // Prints the progress list and checksum for inspection; nothing asserts the checksum.
        System.out.println("progress " + progress + " checksum " + result.getCloudChecksum());
    }

    // no password, an unknown site and a server that does not answer each end the add in an error
    @Test
    public void addFailsOnBadAccountOrUnreachableServer() throws Exception {
        // Counted first, so the end can check that none of the three failing adds created a server
        // account.
        int accountsBefore = server().accountCount();
        Throwable noPassword = addError(account("MEGA", "bob@example.com", ""));
        assertTrue(noPassword instanceof CloudRefreshException);
        assertEquals("Invalid new cloud account!", noPassword.getMessage());

        Throwable badSite = addError(account("FTP", "bob@example.com", "secret"));
        assertTrue(badSite instanceof CloudRefreshException);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cloud_site_not_supported), badSite.getMessage());

        // From here on the callback reports the server as down, so even a valid account on a
        // supported site fails.
        callback.serverDown = true;
        Throwable down = addError(account("DROPBOX", "bob@example.com", "secret"));
        // Unlike the first two cases, only the message is checked, not the error's type.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.server_unreachable), down.getMessage());
        assertEquals(accountsBefore, server().accountCount());
    }

    private static CloudAccount account(String site, String email, String password) {
        CloudAccount account = new CloudAccount();
        account.setSite(site);
        account.setAccount(email);
        account.setAlias("Bob");
        account.setCryptoPassword(password);
        return account;
    }

    private static Throwable addError(CloudAccount account) {
        TestSubscriber<ProgressDataWrapper<CloudAccount>> subscriber = new TestSubscriber<>();
        CloudNewManager.getInstance().rxRemoteAddAndUpdateAcct(account).subscribe(subscriber);
        // Waits up to ten seconds; if nothing terminates the stream in that time, the assertion
        // below fails because no error was recorded.
        subscriber.awaitTerminalEvent(10, TimeUnit.SECONDS);
        assertEquals(1, subscriber.getOnErrorEvents().size());
        return subscriber.getOnErrorEvents().get(0);
    }
}
