package com.mm.c.cloud.lib.api.utils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import retrofit.RetrofitError;

public class RetrofitUtils {
    /**
     * The message the server gave in the body of a failed answer, else the error's own message.
     */
    public static String getRetrofitErrorMesg(RetrofitError error) {
        try {
            if (error.getResponse() != null && error.getResponse().getBody() != null) {
                JsonObject body = JsonParser.parseReader(new InputStreamReader(error.getResponse().getBody().in(),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                if (body.has("message") && !body.get("message").isJsonNull()) {
                    return body.get("message").getAsString();
                }
            }
        } catch (Exception ignored) {
            // no readable message in the body
        }
        return error.getMessage();
    }
}
