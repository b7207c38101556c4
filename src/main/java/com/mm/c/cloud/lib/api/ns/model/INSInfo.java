/*
 * Read-only view of an address reply: status, time, host lists grouped under string keys, a cache
 * duration and a checksum.
 */
package com.mm.c.cloud.lib.api.ns.model;

import java.util.List;
import java.util.Map;

public interface INSInfo {
    int getStatus();

    long getCurrentTime();

    Map<String, ? extends List<? extends IHostInfo>> getHostInfoMap();

    long getCacheDurationMills();

    String getChecksum();
}
