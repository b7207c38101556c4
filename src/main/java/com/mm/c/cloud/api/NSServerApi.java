/*
 * Singleton name-service client. Each getAddress call builds a fresh service from the current host
 * preference. It passes the common request parameters and the stored SSO user key, and maps the
 * answer to its result.
 */
package com.mm.c.cloud.api;

import com.mm.c.cloud.help.RetrofitHelper;
import com.mm.c.cloud.interceptor.RequestParams;
import com.mm.c.cloud.lib.api.ns.NSService;
import com.mm.c.cloud.lib.api.ns.model.NSResponse;
import com.mm.c.cloud.lib.common.preferences.UserPreferences;
import com.mm.c.cloud.lib.misc.constant.PreferenceConstant;

import java.util.Map;

import rx.Observable;

/**
 * The name service at the endpoint of preference {@link PreferenceConstant#URL_NS_HOST}.
 */
public class NSServerApi implements NSService {
    private static final NSServerApi INSTANCE = new NSServerApi();

    public static NSServerApi getInstance() {
        return INSTANCE;
    }

    private NSServerApi() {
    }

    @Override
    public Observable<NSResponse> getAddress(String checksum) {
        Map<String, String> params = RequestParams.getCommonParams();
        com.mm.c.cloud.lib.api.service.NSService service =
                RetrofitHelper.create(PreferenceConstant.URL_NS_HOST, com.mm.c.cloud.lib.api.service.NSService.class);
        // Integer.parseInt throws if appVer is missing or not numeric, unlike CloudRefreshServer,
        // which falls back to 0.
        return service.getAddress(params.get("did"), params.get("uid"),
                UserPreferences.getInstance().getString(PreferenceConstant.SSO_USER_KEY, null), params.get("token"),
                params.get("region"), Integer.parseInt(params.get("appVer")), params.get("language"), null, checksum)
                .map(response -> response.getResult());
    }
}
