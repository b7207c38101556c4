package com.mm.c.cloud.help;

import com.mm.c.cloud.CloudTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xbill.DNS.ResolverConfig;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DnsServiceTest extends CloudTestSupport {

    @After
    public void restoreSystemDns() {
        System.clearProperty("dns.server");
        ResolverConfig.refresh();
    }

    @Test
    public void ipAnswersItselfAndNameIsResolvedByTheConfiguredServer() throws Exception {
        // The system resolver, which dnsjava asks first, is a closed local port, so only the configured server can answer.
        int closedPort;
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("dns.server", "127.0.0.1:" + closedPort);
        ResolverConfig.refresh();
        setPref("dns_extended_server", "127.0.0.1");

        List<InetAddress> ip = DnsService.getInstance().lookup("10.1.2.3");
        List<InetAddress> name = DnsService.getInstance().lookup("box.cloud.test");

        assertEquals(1, ip.size());
        assertEquals("10.1.2.3", ip.get(0).getHostAddress());
        assertEquals(1, name.size());
        assertEquals("127.0.0.7", name.get(0).getHostAddress());
    }
}
