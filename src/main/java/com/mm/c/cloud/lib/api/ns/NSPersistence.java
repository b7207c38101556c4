/*
 * Contract for saving and reading string values under string keys, with a caller-supplied fallback
 * on read.
 */
package com.mm.c.cloud.lib.api.ns;

public interface NSPersistence {
    void putString(String key, String value);
    String getString(String key, String defValue);
}
