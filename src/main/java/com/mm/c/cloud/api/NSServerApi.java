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
        Map<String, String> p = RequestParams.getCommonParams();
        com.mm.c.cloud.lib.api.service.NSService service =
                RetrofitHelper.create(PreferenceConstant.URL_NS_HOST, com.mm.c.cloud.lib.api.service.NSService.class);
        return service.getAddress(p.get("did"), p.get("uid"),
                UserPreferences.getInstance().getString(PreferenceConstant.SSO_USER_KEY, null), p.get("token"),
                p.get("region"), Integer.parseInt(p.get("appVer")), p.get("language"), null, checksum)
                .map(response -> response.getResult());
    }
}
