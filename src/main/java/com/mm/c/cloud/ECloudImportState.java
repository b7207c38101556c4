/*
 * Per-account import outcomes; pushResPack caches only accounts marked IMPORT_SUCCESS.
 */
package com.mm.c.cloud;

public enum ECloudImportState {

    IMPORT_SUCCESS,
    IMPORT_FAILED,
    ALREADY_EXISTS,
    NOT_SUPPORTED_SITE
}
