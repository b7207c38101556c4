package com.mm.c.cloud;

import com.mm.c.cloud.cloud.CloudNewManager;
import com.mm.c.cloud.lib.api.ProgressDataWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountAddTest extends CloudTestSupport {

    @Test
    public void addReportsProgressAndEndsWithTheServersAccount() throws Exception {
        server().setCloudFiles("alice@example.com", Arrays.asList("a.mkv", "b.mkv", "c.mkv"));
        CloudAccount account = new CloudAccount();
        account.setSite("MEGA");
        account.setAccount("alice@example.com");
        account.setAlias("Alice");
        account.setCryptoPassword("secret");

        List<ProgressDataWrapper<CloudAccount>> steps = CloudNewManager.getInstance().rxRemoteAddAndUpdateAcct(account)
                .toList().toBlocking().single();

        List<Integer> progress = new ArrayList<>();
        for (ProgressDataWrapper<CloudAccount> step : steps) {
            progress.add(step.getProgress());
        }
        assertEquals(Arrays.asList(5, 10, 20, 30), progress.subList(0, 4));
        assertEquals(100, (int) progress.get(progress.size() - 1));
        CloudAccount result = steps.get(steps.size() - 1).getData();
        assertTrue(result.getId() >= 1000);
        assertEquals(EnumCloudAcctStatus.NORMAL, result.getStatus());
        assertEquals(3, result.getVideoCount());
        assertEquals("", result.getCryptoPassword());
        System.out.println("progress " + progress + " checksum " + result.getCloudChecksum());
    }
}
