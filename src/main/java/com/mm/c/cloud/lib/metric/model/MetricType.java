/*
 * Enumerates metric categories, each bound to a fixed description string returned by getDesc. The
 * strings mix naming styles, so they must be matched exactly.
 */
package com.mm.c.cloud.lib.metric.model;

public enum  MetricType {
    PLAYBACK("playSource"),
    SEARCH_MOVIE("search_movie"),
    SEARCH_SERIAL("search_serial"),
    SEARCH_PEOPLE("search_people"),
    BROWSE("browse"),
    CACHE("cache"),
    CLOUD_DEL_ONE("deleteCloud-Single"),
    CLOUD_DEL_ALL("deleteCloud-All"),
    CLOUD_SEARCH("SearchSource");

    private String desc;

    MetricType(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
