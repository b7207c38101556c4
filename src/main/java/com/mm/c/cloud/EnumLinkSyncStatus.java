/*
 * Three states of a link sync: pending, failed or completed.
 */
package com.mm.c.cloud;

public enum EnumLinkSyncStatus {
    PENDING,
    FAILED,
    COMPLETED
}
