/*
 * Subtype of CloudRefreshException that callers can catch separately; each constructor delegates
 * to the matching parent one, so messages behave the same.
 */
package com.mm.c.cloud.lib.model.cloud.throwable;

/**
 * 刷新过程重复请求异常
 *
 */

public class CloudRefreshRunningException extends CloudRefreshException {

    public CloudRefreshRunningException() {
    }

    public CloudRefreshRunningException(String detailMessage) {
        super(detailMessage);
    }

    public CloudRefreshRunningException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CloudRefreshRunningException(Throwable throwable) {
        super(throwable);
    }
}
