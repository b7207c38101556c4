package com.mm.c.cloud.help;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mm.c.cloud.interceptor.ApiCipherInterceptor;
import com.mm.c.cloud.lib.common.preferences.UserPreferences;
import com.mm.c.cloud.lib.eventbus.BusProvider;
import com.mm.c.cloud.lib.misc.utils.GsonUtil;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

/**
 * Builds the Retrofit services of the servers. Every request goes through
 * {@link ApiCipherInterceptor}; the endpoint is the value of a URL preference, read at each build.
 */
public class RetrofitHelper {
    /** The retCode of an answer that says this device has been removed from the account. */
    public static final int RET_CODE_BEEN_REMOVED = -100;

    public static <T> T create(String hostPreferenceKey, Class<T> service) {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(30, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
        client.interceptors().add(new ApiCipherInterceptor());
        return new RestAdapter.Builder()
                .setEndpoint(UserPreferences.getInstance().getString(hostPreferenceKey, null))
                .setClient(new OkClient(client))
                .setConverter(new GsonConverter(GsonUtil.getGson()))
                .build()
                .create(service);
    }

    /**
     * Posts {@link BeRemovedEvent} when the decrypted answer says this device has been removed.
     */
    public static void checkBeenRemoved(String json) {
        try {
            JsonElement element = JsonParser.parseString(json);
            if (!element.isJsonObject()) {
                return;
            }
            JsonObject object = element.getAsJsonObject();
            if (object.has("retCode") && object.get("retCode").getAsInt() == RET_CODE_BEEN_REMOVED) {
                BusProvider.getInstance().post(new BeRemovedEvent());
            }
        } catch (Exception ignored) {
            // not a JSON answer: nothing to check
        }
    }

    /**
     * The HTTP status of a failed call, or -1 when no HTTP answer came.
     */
    public static int getRetrofitApiHttpCode(Throwable throwable) {
        if (throwable instanceof RetrofitError && ((RetrofitError) throwable).getResponse() != null) {
            return ((RetrofitError) throwable).getResponse().getStatus();
        }
        return -1;
    }
}
