/*
 * Named states of a cloud account, from checking through disabling, deletion, expiry and refresh.
 */
package com.mm.c.cloud;

public enum EnumCloudAcctStatus {
    CHECK_PENDING,
    CHECK_FAILED,
    INIT_PENDING,
    NORMAL,
    DISABLE,
    DISABLE_PENDING,
    DELETE_PENDING,
    EXPIRED,
    REFRESHING,
}
