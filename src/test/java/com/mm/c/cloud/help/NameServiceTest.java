/*
 * Checks that an NS listener first gets the caller's defaults and then the server's hosts turned
 * into URLs, and that the answer is stored in preferences. A listener added later is expected to
 * get the full list at once, while the removed listener is not called again.
 */
package com.mm.c.cloud.help;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.c.cloud.CloudTestSupport;
import com.mm.c.cloud.lib.api.ns.NSUpdateListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NameServiceTest extends CloudTestSupport {

    @Test
    public void listenerGetsDefaultsThenServerHostsWhichAreCached() throws Exception {
        server().setNsHosts(Map.of("cdn", Arrays.asList("cdn1.cloud.test:8080", "cdn2.cloud.test")));
        List<String> defaults = Collections.singletonList("http://dft.cloud.test");
        List<String> full = Arrays.asList("http://cdn1.cloud.test:8080", "http://cdn2.cloud.test", "http://dft.cloud.test");
        List<List<String>> calls = Collections.synchronizedList(new ArrayList<>());
        NSUpdateListener listener = calls::add;

        // Holding the stand-in's lock keeps the first remote fetch waiting until the cached answer came.
        synchronized (server()) {
            NSManager.getInstance().addNSListener("cdn", listener, defaults);
            await(() -> calls.size() == 1);
        }
        assertEquals(defaults, calls.get(0));
        await(() -> calls.size() == 2);
        assertEquals(full, calls.get(1));
        // The answer must be saved in the VALOR_MFC preferences, with the host info under
        // cache_ns_info and a non-empty cache_checksum.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("VALOR_MFC", Context.MODE_PRIVATE);
        assertTrue(prefs.getString("cache_ns_info", "").contains("cdn2.cloud.test"));
        assertFalse(prefs.getString("cache_checksum", "").isEmpty());

        NSManager.getInstance().removeNSListener("cdn");
        List<List<String>> later = Collections.synchronizedList(new ArrayList<>());
        // After removal, a new listener for the same service gets the full list as its very first
        // call, and calls stays at 2, so the removed listener received nothing more.
        NSManager.getInstance().addNSListener("cdn", later::add, defaults);
        await(() -> later.size() == 1);
        assertEquals(full, later.get(0));
        assertEquals(2, calls.size());
    }
}
