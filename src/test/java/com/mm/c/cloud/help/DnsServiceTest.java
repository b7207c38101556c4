/*
 * Checks DnsService lookups in three cases: a literal IP comes back as itself, a name is answered
 * by the server set in dns_extended_server, and an unknown name falls back through two HTTP
 * lookups. Setup points dnsjava's system resolver at a port that was just closed, so any answer
 * must come from the configured path. Teardown clears the property and reloads ResolverConfig so
 * the change does not outlive these tests.
 */
package com.mm.c.cloud.help;

import com.mm.c.cloud.CloudTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xbill.DNS.ResolverConfig;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class DnsServiceTest extends CloudTestSupport {

    // The system resolver, which dnsjava asks first, is a closed local port, so only the configured server can answer.
    @Before
    public void pointDnsAtThisMachine() throws Exception {
        // Binding port 0 lets the OS pick a free UDP port, and closing the socket at once leaves
        // that port with no listener.
        int closedPort;
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("dns.server", "127.0.0.1:" + closedPort);
        // dnsjava reads the dns.server property when its configuration is refreshed, so the
        // property set above takes effect only after this call.
        ResolverConfig.refresh();
        setPref("dns_extended_server", "127.0.0.1");
    }

    @After
    public void restoreSystemDns() {
        System.clearProperty("dns.server");
        ResolverConfig.refresh();
    }

    @Test
    public void ipAnswersItselfAndNameIsResolvedByTheConfiguredServer() throws Exception {
        List<InetAddress> ip = DnsService.getInstance().lookup("10.1.2.3");
        List<InetAddress> name = DnsService.getInstance().lookup("box.cloud.test");

        assertEquals(1, ip.size());
        assertEquals("10.1.2.3", ip.get(0).getHostAddress());
        assertEquals(1, name.size());
        assertEquals("127.0.0.7", name.get(0).getHostAddress());
    }

    // A name the DNS server does not know comes from DNS over HTTPS (A records only), then from dnsprod, else fails.
    @Test
    public void unknownNameFallsBackToDnsOverHttpsThenDnsprod() throws Exception {
        server().putFile("doh.json", ("{\"Status\":0,\"Answer\":[{\"type\":5,\"data\":\"127.0.0.5\"},"
                + "{\"type\":1,\"data\":\"127.0.0.8\"}]}").getBytes(StandardCharsets.UTF_8));
        server().putFile("dnsprod.txt", "127.0.0.9;127.0.0.10".getBytes(StandardCharsets.UTF_8));
        // No file is put under this name, so any fallback pointed here gets no answer.
        String missing = serverUrl() + "/files/missing?dn=%s";
        setPref("dns_over_https_url", serverUrl() + "/files/doh.json?name=%s");
        setPref("dns_over_dnsprod_url", missing);

        List<InetAddress> doh = DnsService.getInstance().lookup("far.elsewhere.test");
        assertEquals(1, doh.size());
        // The returned address carries the queried name as its host name, not a name from a
        // reverse lookup.
        assertEquals("far.elsewhere.test", doh.get(0).getHostName());
        assertEquals("127.0.0.8", doh.get(0).getHostAddress());

        setPref("dns_over_https_url", missing);
        setPref("dns_over_dnsprod_url", serverUrl() + "/files/dnsprod.txt?dn=%s");
        List<InetAddress> dnsprod = DnsService.getInstance().lookup("far.elsewhere.test");
        // The dnsprod body is semicolon-separated, and both addresses must come back in file
        // order.
        assertEquals(2, dnsprod.size());
        assertEquals("127.0.0.9", dnsprod.get(0).getHostAddress());
        assertEquals("127.0.0.10", dnsprod.get(1).getHostAddress());

        // With both HTTP fallbacks pointing at the missing path, the lookup must throw
        // UnknownHostException rather than return an empty list.
        setPref("dns_over_dnsprod_url", missing);
        try {
            DnsService.getInstance().lookup("far.elsewhere.test");
            fail("no answer expected");
        } catch (UnknownHostException expected) {
        }
    }
}
