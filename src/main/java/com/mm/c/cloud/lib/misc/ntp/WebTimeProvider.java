package com.mm.c.cloud.lib.misc.ntp;

import com.mm.c.cloud.lib.common.preferences.UserPreferences;
import com.mm.c.cloud.lib.logger.TimberUtils;
import com.mm.c.cloud.lib.misc.constant.PreferenceConstant;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The time in the Date header of the page named in preference {@link PreferenceConstant#WEB_TIME_URL}.
 */
public class WebTimeProvider extends SystemTimeProvider {
    private static final int TIMEOUT_MS = 30 * 1000;

    /**
     * Reads the page's Date header once; true when there was one and this clock now runs on it.
     */
    public boolean requestWebTime() {
        String url = UserPreferences.getInstance().getString(PreferenceConstant.WEB_TIME_URL, PreferenceConstant.WEB_TIME_URL_DEFAULT);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.connect();
            long date = connection.getDate();
            if (date == 0) {
                TimberUtils.e("no Date header at %s", url);
                return false;
            }
            set(date);
            return true;
        } catch (Exception e) {
            TimberUtils.e(e, "web time from %s failed", url);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
