/*
 * Process-wide holder for per-call API timing records: ApiCipherInterceptor fills one ApiMetric
 * per request and hands it to onAll from its finally block.
 */
package com.mm.c.cloud.interceptor;

import java.util.Map;

public class ApiMetricCollector {
    public static String METRIC_NAME = "mfc_app_api_time";
    private static ApiMetricCollector sInstance;

    private Map<Long, ApiMetric> mData;
    private boolean reportMetric;

    /**
     * Lazily creates the single instance, rechecking under the class lock so two first callers do
     * not both construct one.
     */
    public static ApiMetricCollector getInstance() {
        if (sInstance == null) {
            synchronized (ApiMetricCollector.class) {
                if (sInstance == null) {
                    sInstance = new ApiMetricCollector();
                }
            }
        }
        return sInstance;
    }

    private ApiMetricCollector() {
    }

    public void onAll(ApiMetric apiMetric) {
    }

    public void export() {
    }

    /**
     * Timestamps are System.currentTimeMillis values; responseSize stays -1 when the length was
     * unknown and the body was never read.
     */
    public static class ApiMetric {
        public String mac;
        public int ver;
        public long requestId;
        public String requestUrl;
        public long requestEnd;
        public long requestEncryptBegin;
        public long requestEncryptEnd;
        public long networkBegin;
        public long networkEnd;
        public long responseSize;
        public long responseDecryptBegin;
        public long responseDecryptEnd;
        public boolean reqEncrypted;
        public boolean resEncrypted;
        public boolean success;
    }
}
