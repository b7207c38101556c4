/*
 * Reads and writes name-service strings as key/value pairs in the shared preferences handed to the
 * constructor.
 */
package com.mm.c.cloud.lib.api.ns;

import android.content.SharedPreferences;

/**
 * Keeps the name-service data in shared preferences.
 */
public class DefaultNSPersistence implements NSPersistence {
    private final SharedPreferences preferences;

    public DefaultNSPersistence(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void putString(String key, String value) {
        // apply() writes to disk in the background, but a read straight after already sees the
        // value.
        preferences.edit().putString(key, value).apply();
    }

    @Override
    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }
}
