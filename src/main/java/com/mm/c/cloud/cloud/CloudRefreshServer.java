/*
 * Singleton client for the account server. Each call reads the common parameters afresh and builds
 * a new service through api(), so a changed host preference takes effect on the next call. Numeric
 * parameters go through toInt and toLong, which turn missing or malformed values into 0. Each
 * method returns the Retrofit observable unchanged.
 */
package com.mm.c.cloud.cloud;

import android.text.TextUtils;

import com.mm.c.cloud.help.RetrofitHelper;
import com.mm.c.cloud.interceptor.RequestParams;
import com.mm.c.cloud.lib.api.response.ResponseDataList;
import com.mm.c.cloud.lib.api.response.ResponseDataSingle;
import com.mm.c.cloud.lib.api.service.CloudRefreshServerApi;
import com.mm.c.cloud.lib.misc.constant.PreferenceConstant;
import com.valor.mfc.vms.api.model.cloud.CloudAcctDo;
import com.valor.mfc.vms.api.model.cloud.ELoginType;
import com.valor.mfc.vms.api.model.common.response.ResponseStatus;

import java.io.File;
import java.util.List;
import java.util.Map;

import retrofit.mime.TypedFile;

import rx.Observable;

/**
 * The calls to the account server, at the endpoint of preference
 * {@link PreferenceConstant#URL_CLOUDSYNC_HOST}, each with the user's common parameters.
 */
public class CloudRefreshServer {
    private static final CloudRefreshServer INSTANCE = new CloudRefreshServer();

    public static CloudRefreshServer getInstance() {
        return INSTANCE;
    }

    private CloudRefreshServer() {
    }

    /**
     * A new service each time, reading the endpoint preference again.
     */
    private CloudRefreshServerApi api() {
        return RetrofitHelper.create(PreferenceConstant.URL_CLOUDSYNC_HOST, CloudRefreshServerApi.class);
    }

    public Observable<ResponseDataList<CloudAcctDo>> rxQueryList() {
        Map<String, String> p = RequestParams.getCommonParams();
        return api().rxQueryList(p.get("token"), toInt(p.get("accountType")), toLong(p.get("accountId")), p.get("uid"),
                null, 1, toInt(p.get("appVer")), p.get("language"), p.get("region"));
    }

    public Observable<ResponseDataList<CloudAcctDo>> rxQueryListWithAccount(String site, long cid, String acct, boolean includeLogin) {
        Map<String, String> p = RequestParams.getCommonParams();
        return api().rxQueryListWithAcct(p.get("token"), toInt(p.get("accountType")), toLong(p.get("accountId")), p.get("uid"),
                site, cid, acct, includeLogin ? 1 : 0, toInt(p.get("appVer")), p.get("language"), p.get("region"));
    }

    public Observable<ResponseStatus> rxRequestCloudRefresh(List<Long> cids, String acct) {
        Map<String, String> p = RequestParams.getCommonParams();
        // The ids are joined with commas, so [3, 7] is sent as "3,7".
        return api().rxRequestCloudRefresh(p.get("token"), toInt(p.get("accountType")), toLong(p.get("accountId")), p.get("uid"),
                TextUtils.join(",", cids), acct, toInt(p.get("appVer")), p.get("language"), p.get("region"));
    }

    public Observable<ResponseStatus> rxCloudDelAll() {
        Map<String, String> p = RequestParams.getCommonParams();
        // Unlike the other calls, deleting all accounts sends the device id and no language or
        // region.
        return api().rxCloudDelAll(p.get("token"), toInt(p.get("accountType")), toLong(p.get("accountId")), p.get("uid"),
                toInt(p.get("appVer")), p.get("did"));
    }

    public Observable<ResponseDataSingle<CloudAcctDo>> rxCloudReg(String site, String acct, String acctAlias, ELoginType loginType,
                                                                  String loginId, String loginKey) {
        Map<String, String> p = RequestParams.getCommonParams();
        return api().rxCloudReg(p.get("token"), toInt(p.get("accountType")), toLong(p.get("accountId")), p.get("uid"),
                site, acct, acctAlias, loginType, loginId, loginKey, toInt(p.get("appVer")), p.get("language"), p.get("region"));
    }

    public Observable<ResponseDataSingle<CloudAcctDo>> rxCloudRefresh(String site, long cid, String acct) {
        Map<String, String> p = RequestParams.getCommonParams();
        return api().rxCloudRefresh(p.get("token"), toInt(p.get("accountType")), toLong(p.get("accountId")), p.get("uid"),
                site, cid, acct, toInt(p.get("appVer")), p.get("language"), p.get("region"));
    }

    public Observable<ResponseStatus> rxCloudDel(String site, long cid, String acct) {
        Map<String, String> p = RequestParams.getCommonParams();
        return api().rxCloudDel(p.get("token"), toInt(p.get("accountType")), toLong(p.get("accountId")), p.get("uid"),
                site, cid, acct, toInt(p.get("appVer")), p.get("language"), p.get("region"));
    }

    public Observable<ResponseDataList<CloudAcctDo>> rxImportResPkg(String filePath, String actCode) {
        Map<String, String> p = RequestParams.getCommonParams();
        // The package goes up as an octet-stream file part; the path is not checked here.
        return api().rxImportResPkg(new TypedFile("application/octet-stream", new File(filePath)), p.get("token"),
                toInt(p.get("accountType")), toLong(p.get("accountId")), actCode, p.get("uid"), toInt(p.get("appVer")),
                p.get("language"), p.get("region"));
    }

    private static int toInt(String value) {
        // Narrows the long by a cast, so values beyond the int range wrap: 4294967297 becomes 1.
        return (int) toLong(value);
    }

    private static long toLong(String value) {
        try {
            // Long.parseLong throws NumberFormatException for null too, so a missing parameter
            // also gives 0.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
