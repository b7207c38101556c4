package com.mm.c.cloud;

import com.mm.c.cloud.cloud.CloudRefreshServer;
import com.mm.c.cloud.help.BeRemovedEvent;
import com.mm.c.cloud.interceptor.ApiCipherInterceptor;
import com.mm.c.cloud.lib.api.response.ResponseDataSingle;
import com.mm.c.cloud.lib.device.HardwareInfo;
import com.mm.c.cloud.lib.eventbus.BusProvider;
import com.mm.c.cloud.lib.misc.constant.PreferenceConstant;
import com.mm.c.cloud.lib.misc.utils.MiscUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.valor.mfc.vms.api.model.cloud.CloudAcctDo;
import com.valor.mfc.vms.api.model.cloud.ELoginType;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TransportTest extends CloudTestSupport {

    public static class RemovedSubscriber {
        public final List<BeRemovedEvent> events = Collections.synchronizedList(new ArrayList<>());

        @Subscribe
        public void onRemoved(BeRemovedEvent event) {
            events.add(event);
        }
    }

    @Test
    public void getIsSentAsEncryptedPostWithCommonParamsAndAnswerIsDecrypted() throws Exception {
        ResponseDataSingle<CloudAcctDo> answer = CloudRefreshServer.getInstance()
                .rxCloudReg("MEGA", "bob@example.com", "Bob", ELoginType.UNENCRYPTED, "bob", "key")
                .toBlocking().single();

        List<Map<String, String>> seen = server().paramsSeen();
        // The server is shared across tests, so only the last recorded entry belongs to this
        // request.
        Map<String, String> p = seen.get(seen.size() - 1);
        assertEquals("MEGA", p.get("site"));
        assertEquals("bob@example.com", p.get("acct"));
        assertEquals(TOKEN, p.get("token"));
        assertEquals(HardwareInfo.getInstance().getUserMac(), p.get("did"));
        assertEquals(String.valueOf(MiscUtils.getVersionCode(RuntimeEnvironment.getApplication())), p.get("appVer"));
        assertEquals(Locale.getDefault().getLanguage(), p.get("language"));
        assertEquals(Locale.getDefault().getCountry(), p.get("region"));
        CloudAcctDo acct = answer.getResult();
        assertTrue(acct.getCid() >= 1000);
        assertEquals("bob@example.com", acct.getAcct());
        assertEquals("LOGIN_SUCCESS", acct.getRefreshStatus());
    }

    @Test
    public void excludedPathGoesUnencrypted() throws Exception {
        // An unchanged count afterwards shows the server logged no parameters for this request.
        int before = server().paramsSeen().size();
        OkHttpClient client = new OkHttpClient();
        // A bare client with only the cipher interceptor, so nothing else shapes the request.
        client.interceptors().add(new ApiCipherInterceptor());

        Response response = client.newCall(new Request.Builder().url(serverUrl() + "/api/st/adjust/v1?x=1").build()).execute();

        assertEquals(before, server().paramsSeen().size());
        assertEquals(404, response.code());
        // The plain readable error body shows the answer was not encrypted either.
        assertTrue(response.body().string().contains("\"message\":\"no such path: /api/st/adjust/v1\""));
    }

    @Test
    public void removedDeviceAnswerPostsBeRemovedEvent() throws Exception {
        // Differs from the server's TOKEN, which makes the server answer as for a removed device.
        setPref(PreferenceConstant.USER_TOKEN, "another-token");
        RemovedSubscriber subscriber = new RemovedSubscriber();
        BusProvider.getInstance().register(subscriber);
        try {
            CloudRefreshServer.getInstance().rxQueryListWithAccount("MEGA", 0, "bob@example.com", false)
                    .toBlocking().single();
            // await drains the main looper in case the event is delivered there, and expects
            // exactly one event.
            await(() -> subscriber.events.size() == 1);
        } finally {
            // Unregistered in finally so the subscriber does not stay on the shared bus for later
            // tests.
            BusProvider.getInstance().unregister(subscriber);
        }
    }
}
