/*
 * A process-wide singleton that reads strings from the app's private preferences file. It fetches
 * the preferences again from the application context on every call, so it needs no setup of its
 * own.
 */
package com.mm.c.cloud.lib.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.c.cloud.help.Constant;
import com.mm.c.cloud.lib.misc.AppContextUtils;

/**
 * The app's shared preferences, {@link Constant#APP_PREFERENCE_NAME}.
 */
public class UserPreferences {
    private static final UserPreferences INSTANCE = new UserPreferences();

    public static UserPreferences getInstance() {
        return INSTANCE;
    }

    private UserPreferences() {
    }

    public String getString(String key, String defValue) {
        // The context is needed at every call, so any read before the application context is
        // available fails here.
        SharedPreferences sp = AppContextUtils.getContext().getSharedPreferences(Constant.APP_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }
}
