/*
 * Rewrites outgoing HTTP calls into an encrypted, signed form and unwraps the server's reply
 * envelope, recording timing data for each call. intercept decides per request: POST requests and
 * the two paths rejected by isCipherRequest go out unchanged, while any other request is rebuilt
 * by getCipherRequest as a form POST carrying v, m and s. After the chain returns,
 * isCipherResponse and the status code decide whether the JSON envelope is read, its m field
 * decrypted when v is not "0", and the body replaced. Every call, whether it succeeds or throws,
 * ends in the finally block by passing one ApiMetric to the ApiMetricCollector singleton.
 */
package com.mm.c.cloud.interceptor;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mm.c.cloud.help.RetrofitHelper;
import com.mm.c.cloud.lib.device.HardwareInfo;
import com.mm.c.cloud.lib.logger.TimberUtils;
import com.mm.c.cloud.lib.misc.AppContextUtils;
import com.mm.c.cloud.lib.misc.utils.MiscUtils;
import com.mm.c.cloud.manager.GlobalCloudManager;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * 接口加密处理
 */
public class ApiCipherInterceptor implements Interceptor {

    /**
     * serializeNulls makes a null parameter value appear as a JSON null in the encrypted payload
     * instead of being dropped; the same instance also parses response envelopes.
     */
    private Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    /**
     * Target type for reading a response envelope as flat string keys to string values, such as v
     * and m.
     */
    private Type stringMapType = new TypeToken<Map<String, String>>() {
    }.getType();

    /**
     * Sent as the v field of every encrypted request.
     */
    private static final String KEY_CRYPT_VERSION = "5";
    private String apiKey;
    private String mac;
    private int ver;

    /**
     * Device MAC and app version code are read once here, so every metric from this interceptor
     * carries the values current at construction.
     */
    public ApiCipherInterceptor() {
        apiKey = GlobalCloudManager.getInstance().getCallback().getApiServerKey2();
        mac = HardwareInfo.getInstance().getUserMac();
        ver = MiscUtils.getVersionCode(AppContextUtils.getContext());
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        Request newRequest = null;

        boolean reqEncrypted = false;
        boolean originalPost = false;

        // One metric object per call; requestId is the start time in milliseconds, so two calls
        // starting in the same millisecond share an id.
        ApiMetricCollector.ApiMetric apiMetric = new ApiMetricCollector.ApiMetric();
        apiMetric.mac = mac;
        apiMetric.ver = ver;
        apiMetric.requestId = System.currentTimeMillis();
        apiMetric.requestUrl = request.httpUrl().encodedPath();
        // Only non-POST requests on paths accepted by isCipherRequest are encrypted, e.g. GET
        // /api/cloud/refresh/v2?token=abc becomes a POST to the same path with form fields v=5, m
        // and s.
        try {
            // 加密请求
            if (!TextUtils.equals(request.method(), "POST") && isCipherRequest(request)) {
                reqEncrypted = true;
                apiMetric.requestEncryptBegin = System.currentTimeMillis();
                newRequest = getCipherRequest(request, "POST");
                apiMetric.requestEncryptEnd = System.currentTimeMillis();
            } else {
                reqEncrypted = false;
                newRequest = request;
                // originalPost is true whenever the request is passed through unchanged, whatever
                // its method; it later tells the success branch to return the body without
                // unwrapping.
                originalPost = true;
            }

            Timber.e("Method[%s], Encrypted[%s], url[%s], [%s]", newRequest.method(), reqEncrypted, newRequest.url().toString(), newRequest.toString());

            apiMetric.reqEncrypted = reqEncrypted;
            apiMetric.networkBegin = System.currentTimeMillis();
            apiMetric.networkEnd = System.currentTimeMillis();
            Response response = chain.proceed(newRequest);

            // 对于某些接口,不对其返回数据进行解密处理
            if (!isCipherResponse(request)) {
                // Paths containing /api/st/get/v2, judged on the original request, skip envelope
                // handling and count as successful whatever the status code.
                apiMetric.success = true;
                return response;
            }

            // 若响应不成功,用原文返回
            ResponseBody responseBody = response.body();
            // contentLength is -1 when the length is unknown; that case is patched below with the
            // decoded string's character count, which can differ from the byte count.
            apiMetric.responseSize = responseBody.contentLength();
            try {
                // Status 555 is handled like a 2xx reply, so its body is unwrapped too; any other
                // failure status leaves the response untouched and marks the metric unsuccessful.
                if (response.isSuccessful() || response.code() == 555) {
                    apiMetric.success = true;
                    // 原始请求未被加密,不需要解密
                    if (originalPost) {
                        return response;
                    }

                    Response newResponse;

                    // string() consumes the body, so from here on each return path inside this
                    // branch builds a fresh ResponseBody from resStr or resM.
                    String resStr = responseBody.string();
                    if (apiMetric.responseSize == -1) {
                        apiMetric.responseSize = resStr.length();
                    }
                    ResponseBody newResponseBody;
                    try {
                        Map<String, String> resData = gson.fromJson(resStr, stringMapType);
                        String resM;
                        // 是否加密数据
                        if (!TextUtils.equals(resData.get("v"), "0")) {
                            // Any v other than "0", including a missing v, is treated as
                            // encrypted, e.g. {"v":"1","m":"..."} has m decrypted while
                            // {"v":"0","m":"{...}"} passes m through as the new body.
                            apiMetric.resEncrypted = true;
                            apiMetric.responseDecryptBegin = System.currentTimeMillis();
                            resM = GlobalCloudManager.getInstance().getCallback().decryptString(resData.get("m"));
                            apiMetric.responseDecryptEnd = System.currentTimeMillis();
                        } else {
                            apiMetric.resEncrypted = false;
                            resM = resData.get("m");
                        }
                        Timber.e("retM[%s,%s]", responseBody.contentType(), resM);
                        RetrofitHelper.checkBeenRemoved(resM);
                        // The new body keeps the server's content type but holds only the inner m
                        // text, so later stages see the unwrapped payload.
                        newResponseBody = ResponseBody.create(responseBody.contentType(), resM);
                        newResponse = response.newBuilder().body(newResponseBody).build();
                    } catch (Throwable e) {
                        // 无法解析此返回数据
                        TimberUtils.e("parse json failed, just return original text[%s]", responseBody.contentType().toString());
                        // Reached for malformed JSON, an empty body (fromJson yields null and get
                        // then throws), or a decrypt failure; the already-read text is restored
                        // unchanged.
                        newResponseBody = ResponseBody.create(responseBody.contentType(), resStr);
                        newResponse = response.newBuilder().body(newResponseBody).build();
                    }
                    return newResponse;
                } else {
                    apiMetric.success = false;
                }
            } catch (Exception e) {
                // Errors outside the inner parse fall through to returning the original response
                // object.
                TimberUtils.e(e, "parse api response error!");
            }
            return response;
        } catch (IOException e) {
            TimberUtils.e(e, "fail in intercept");
            // Network failures are logged and rethrown so the caller still sees them; the finally
            // block still records the metric before the exception propagates.
            throw e;
        } finally {
            apiMetric.requestEnd = System.currentTimeMillis();
            ApiMetricCollector.getInstance().onAll(apiMetric);
        }
    }

    private boolean isCipherRequest(Request request) {
        // 对于某些接口,不加密请求数据
        String requestPath = request.httpUrl().encodedPath();
        // Substring match on the encoded path, so any path containing either fragment is sent
        // without encryption.
        return !StringUtils.contains(requestPath, "/api/st/adjust/v1")
                && !StringUtils.contains(requestPath, "/api/st/afferent/v1");
    }

    private boolean isCipherResponse(Request request) {
        // 对于某些类型的接口,不解密其返回数据
        String requestPath = request.httpUrl().encodedPath();
        return !StringUtils.contains(requestPath, "/api/st/get/v2");
    }

    /**
     * 加密请求接口数据
     */
    private Request getCipherRequest(Request request, final String method) {
        HttpUrl httpUrl = request.httpUrl();

        // URL query parameters come first; a repeated name keeps only its last value, and common
        // parameters added below overwrite any URL parameter with the same name.
        Map<String, String> params = new HashMap<String, String>(20);
        for (int i = 0; i < httpUrl.querySize(); i++) {
            params.put(httpUrl.queryParameterName(i), httpUrl.queryParameterValue(i));
        }
        // 除url的参数之外的待加密对象
        HashMap<String, String> otherParams = RequestParams.getCommonParams();
        // Checks the full URL string, not only the path, for /api/st/.
        if (request.url().toString().contains("/api/st/")) {
            // 包含"/api/st/"的请求不能将language字段加入加密对象中
            otherParams.remove("language");
        }
        params.putAll(otherParams);

        // 参数加密
        String reqM = null;
        String reqS = null;
        try {
            // The whole map is JSON-encoded and encrypted as one string, and the signature is
            // computed over the ciphertext rather than the plain JSON.
            reqM = GlobalCloudManager.getInstance().getCallback().encryptString(gson.toJson(params));
            reqS = GlobalCloudManager.getInstance().getCallback().sign(reqM);
        } catch (Exception e) {
            TimberUtils.e("encrypt api request error");
            // On failure the request is still built and sent, with empty m and s.
            reqM = "";
            reqS = "";
        }

        Request newRequest;
        String newUrl = httpUrl.scheme() + "://" + httpUrl.host() + ":" + httpUrl.port() + httpUrl.encodedPath();
        if (TextUtils.equals(method, "POST")) {
            RequestBody requestBody = new FormEncodingBuilder()
                    .add("v", KEY_CRYPT_VERSION)
                    .add("m", reqM)
                    .add("s", reqS)
                    .build();
            newRequest = request.newBuilder()
                    .url(newUrl)
                    .post(requestBody)
                    .build();
        } else {
            // query replaces any existing query with the single empty adddummy parameter before v,
            // m and s are appended, giving ?adddummy=&v=5&m=...&s=...
            HttpUrl newHttpUrl = httpUrl.newBuilder()
                    .query("adddummy=")
                    .addQueryParameter("v", KEY_CRYPT_VERSION)
                    .addQueryParameter("m", reqM)
                    .addQueryParameter("s", reqS)
                    .build();

            newRequest = request.newBuilder()
                    .url(newHttpUrl)
                    .build();
        }
        return newRequest;
    }
}
