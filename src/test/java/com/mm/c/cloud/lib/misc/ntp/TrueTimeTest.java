package com.mm.c.cloud.lib.misc.ntp;

import com.mm.c.cloud.CloudTestSupport;
import com.mm.c.cloud.lib.misc.constant.PreferenceConstant;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrueTimeTest extends CloudTestSupport {

    // Before any source answers the true time is 0; init syncs it from SNTP and the web page.
    @Test
    public void a_initSyncsTrueTimeFromSntpAndWeb() throws Exception {
        assertEquals(0, TrueTime.getInstance().trueTimeOrZero());
        server().putFile("time", new byte[]{1});
        setPref(PreferenceConstant.SNTP_SERVER, "127.0.0.1");
        setPref(PreferenceConstant.WEB_TIME_URL, serverUrl() + "/files/time");

        TrueTime.init();

        // The test polls until the true time turns non-zero instead of expecting init to block.
        await(() -> TrueTime.getInstance().trueTimeOrZero() != 0);
        assertEquals(System.currentTimeMillis(), TrueTime.getInstance().trueTimeOrZero(), 2000);
    }

    // Each provider answers true from a live source and false (staying uninitialized) from a dead one.
    @Test
    public void b_providersReportWhetherTheirSourceAnswered() throws Exception {
        // The reserved .invalid top-level domain never resolves, so requestNtpTime must report
        // false and leave the provider uninitialized.
        setPref(PreferenceConstant.SNTP_SERVER, "sntp.invalid");
        SntpTimeProvider failedSntp = new SntpTimeProvider();
        assertFalse(failedSntp.requestNtpTime());
        assertFalse(failedSntp.wasInitialized());

        setPref(PreferenceConstant.SNTP_SERVER, "127.0.0.1");
        SntpTimeProvider sntp = new SntpTimeProvider();
        assertTrue(sntp.requestNtpTime());
        assertTrue(sntp.wasInitialized());
        assertEquals(System.currentTimeMillis(), sntp.currentTimeMillis(), 2000);

        // No file is put under "none", so success here shows that the web provider takes its time
        // from the response itself even when no file is served.
        setPref(PreferenceConstant.WEB_TIME_URL, serverUrl() + "/files/none");
        WebTimeProvider web = new WebTimeProvider();
        assertTrue(web.requestWebTime());
        assertEquals(System.currentTimeMillis(), web.currentTimeMillis(), 2000);

        int port;
        // Binding port 0 and then closing the socket yields a TCP port with nothing listening, so
        // the web request is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        setPref(PreferenceConstant.WEB_TIME_URL, "http://127.0.0.1:" + port + "/");
        WebTimeProvider failedWeb = new WebTimeProvider();
        assertFalse(failedWeb.requestWebTime());
        assertFalse(failedWeb.wasInitialized());
    }

    // After updateServerTime(t) the clock runs on from t.
    @Test
    public void c_serverTimeRunsOnFromTheGivenTime() throws Exception {
        TrueTime trueTime = TrueTime.getInstance();
        // A time one day in the past is far from the system clock, so currentTimeMillis can only
        // match it if the clock follows the server time.
        long t = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1);

        trueTime.updateServerTime(t);

        assertEquals(t, trueTime.currentTimeMillis(), 100);
        // After 300 ms the clock must have moved on by that amount from t, within 100 ms, and
        // now() must agree with currentTimeMillis.
        Thread.sleep(300);
        assertEquals(t + 300, trueTime.currentTimeMillis(), 100);
        assertEquals(t + 300, trueTime.now().getTime(), 100);
    }
}
