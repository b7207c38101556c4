package com.mm.c.cloud.lib.model.cloud;

import com.mm.c.cloud.lib.misc.constant.PreferenceConstant;

import java.util.concurrent.TimeUnit;

/**
 * Refresh settings, read as JSON from the preference "cloud_refresh_attr". Times are in seconds.
 */
public class CloudRefreshAttr {
    /** Whether the background refresh loop runs. */
    private boolean enable = true;
    /** Seconds between two passes of the background refresh loop. */
    private long interval = TimeUnit.MINUTES.toSeconds(PreferenceConstant.CLOUD_REFRESH_INTERVAL_DEFAULT);
    /** Seconds between two queries of a refresh running on the server. */
    private long queryInterval = TimeUnit.MILLISECONDS.toSeconds(PreferenceConstant.REMOTE_REFRESH_STATE_QUERY_INTERVAL_DEFAULT);
    /** How many times a refresh running on the server is queried before it counts as timed out. */
    private long queryTimes = PreferenceConstant.REMOTE_REFRESH_STATE_QUERY_TIMES_DEFAULT;

    public boolean isEnable() {
        return enable;
    }

    public long getInterval() {
        return interval;
    }

    public long getQueryInterval() {
        return queryInterval;
    }

    public long getQueryTimes() {
        return queryTimes;
    }
}
