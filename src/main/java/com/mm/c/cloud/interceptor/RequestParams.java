/*
 * Builds the map of common fields a request carries: stored login values read from the app
 * preferences, a device identifier, the app version code and the default locale's language and
 * country. Each call returns a new map, so a caller can add to it without affecting others.
 */
package com.mm.c.cloud.interceptor;

import com.mm.c.cloud.lib.common.preferences.UserPreferences;
import com.mm.c.cloud.lib.device.HardwareInfo;
import com.mm.c.cloud.lib.misc.AppContextUtils;
import com.mm.c.cloud.lib.misc.constant.PreferenceConstant;
import com.mm.c.cloud.lib.misc.utils.MiscUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * The parameters that every encrypted request carries: who the user is, which device and app,
 * and the locale.
 */
public class RequestParams {
    public static HashMap<String, String> getCommonParams() {
        UserPreferences prefs = UserPreferences.getInstance();
        HashMap<String, String> params = new HashMap<>();
        params.put("token", prefs.getString(PreferenceConstant.USER_TOKEN, ""));
        params.put("uid", prefs.getString(PreferenceConstant.SSO_UID, ""));
        // Unset account id and type go out as "0", while an unset token or uid goes out as an
        // empty string.
        params.put("accountId", prefs.getString(PreferenceConstant.SSO_ACCOUNTID, "0"));
        params.put("accountType", prefs.getString(PreferenceConstant.SSO_ACCOUNT_TYPE, "0"));
        params.put("did", HardwareInfo.getInstance().getUserMac());
        // MiscUtils gives 0 when the package cannot be read, so appVer is "0" in that case.
        params.put("appVer", String.valueOf(MiscUtils.getVersionCode(AppContextUtils.getContext())));
        params.put("language", Locale.getDefault().getLanguage());
        // Country is empty when the default locale carries none.
        params.put("region", Locale.getDefault().getCountry());
        return params;
    }
}
