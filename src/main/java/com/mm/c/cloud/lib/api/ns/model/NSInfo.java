/*
 * Mutable implementation of INSInfo whose getters return exactly what the setters stored, with
 * zero or null until set.
 */
package com.mm.c.cloud.lib.api.ns.model;

import java.util.List;
import java.util.Map;

/**
 * Plain data holder whose fields are filled by setters.
 */
public class NSInfo implements INSInfo {
    private int status;
    private long currentTime;
    // 服务器地址
    private Map<String, List<HostInfo>> hostInfoMap;
    // 有效时间
    private long cacheDurationMills;
    private String checksum;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public Map<String, List<HostInfo>> getHostInfoMap() {
        return hostInfoMap;
    }

    public void setHostInfoMap(Map<String, List<HostInfo>> hostInfoMap) {
        this.hostInfoMap = hostInfoMap;
    }

    public long getCacheDurationMills() {
        return cacheDurationMills;
    }

    public void setCacheDurationMills(long cacheDurationMills) {
        this.cacheDurationMills = cacheDurationMills;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }
}
