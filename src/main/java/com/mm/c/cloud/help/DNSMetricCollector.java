package com.mm.c.cloud.help;

import timber.log.Timber;

/**
 * Singleton sink for name lookups: which way a host name was resolved and whether it worked.
 */
public class DNSMetricCollector {
    public static String METRIC_NAME = "mfc_app_dns";
    private static DNSMetricCollector sInstance;

    public static DNSMetricCollector getInstance() {
        if (sInstance == null) {
            synchronized (DNSMetricCollector.class) {
                if (sInstance == null) {
                    sInstance = new DNSMetricCollector();
                }
            }
        }
        return sInstance;
    }

    private DNSMetricCollector() {
    }

    public void postEvent(String hostname, String method, boolean success) {
        Timber.i("%s host[%s] method[%s] success[%s]", METRIC_NAME, hostname, method, success);
    }
}
