/*
 * Kinds of events about cloud updates: start, lock, refresh, completion, failure.
 */
package com.mm.c.cloud;

public enum EnumCloudEventType {
    UPDATE_COMPLETED,
    SINGLE_UPDATE_COMPLETED,

    HAS_STARTED,

    START,

    LOCKED,

    REFRESHING,

    FAILED

}
