/*
 * Declares the cloud account endpoints as Retrofit interface methods, each returning an RxJava
 * Observable whose HTTP call is made on subscription. Most methods send every argument as a query
 * parameter on a GET, with token, accountType, accountId, uid and appVer identifying the caller,
 * and results come back as ResponseDataList, ResponseDataSingle or a bare ResponseStatus. Three
 * methods share the queryList path with different parameter sets, and refresh exists in two
 * versions with different arguments and results.
 */
package com.mm.c.cloud.lib.api.service;

import com.mm.c.cloud.lib.api.response.ResponseDataList;
import com.mm.c.cloud.lib.api.response.ResponseDataSingle;
import com.valor.mfc.vms.api.model.cloud.CloudAcctDo;
import com.valor.mfc.vms.api.model.cloud.ELoginType;
import com.valor.mfc.vms.api.model.common.response.ResponseStatus;

import java.util.Map;

import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.http.QueryMap;
import retrofit.mime.TypedFile;

import rx.Observable;

/**
 * 云端账户信息和刷新同步接口
 */
public interface CloudRefreshServerApi {
    /**
     * Fixed-parameter form of the account list query; includeLogin is sent as an int flag, and
     * primitive arguments such as accountId and appVer are always present in the URL.
     */
    @GET("/api/cloud/queryList/v2")
    Observable<ResponseDataList<CloudAcctDo>> rxQueryList(@Query("token") String token, @Query("accountType") int accountType,
                                                          @Query("accountId") long accountId, @Query("uid") String uid,
                                                          @Query("site") String site, @Query("includeLogin") int includeLogin,
                                                          @Query("appVer") int appVer, @Query("language") String language, @Query("region") String region);

    // 查询云端账户列表
    @GET("/api/cloud/queryList/v2")
    Observable<ResponseDataList<CloudAcctDo>> rxQueryList(@QueryMap Map<String, String> map);

    /**
     * Version 3 refresh takes a cids string instead of one numeric cid and returns only a status,
     * unlike the v2 refresh below that returns the account.
     */
    @GET("/api/cloud/refresh/v3")
    Observable<ResponseStatus> rxRequestCloudRefresh(@Query("token") String token, @Query("accountType") int accountType,
                                                     @Query("accountId") long accountId, @Query("uid") String uid,
                                                     @Query("cids") String cids, @Query("acct") String acct,
                                                     @Query("appVer") int appVer, @Query("language") String language, @Query("region") String region);

    /**
     * Sends a did parameter and no site, language or region, unlike the other GET calls here; the
     * reply is only a status.
     */
    @GET("/api/cloud/delAllAcct/v1")
    Observable<ResponseStatus> rxCloudDelAll(@Query("token") String token, @Query("accountType") int accountType,
                                             @Query("accountId") long accountId, @Query("uid") String uid, @Query("appVer") int appVer,
                                             @Query("did") String did);


    /**
     * loginType is an enum converted to its string form for the query, and loginId and loginKey
     * travel in the URL with the other parameters.
     */
    @GET("/api/cloud/reg/v2")
    Observable<ResponseDataSingle<CloudAcctDo>> rxCloudReg(@Query("token") String token, @Query("accountType") int accountType,
                                                           @Query("accountId") long accountId, @Query("uid") String uid,
                                                           @Query("site") String site, @Query("acct") String acct,
                                                           @Query("acctAlias") String acctAlias, @Query("loginType") ELoginType loginType,
                                                           @Query("loginId") String loginId, @Query("loginKey") String loginKey,
                                                           @Query("appVer") int appVer, @Query("language") String language, @Query("region") String region);


    /**
     * 刷新云端账户
     */
    @GET("/api/cloud/refresh/v2")
    Observable<ResponseDataSingle<CloudAcctDo>> rxCloudRefresh(@Query("token") String token, @Query("accountType") int accountType,
                                                               @Query("accountId") long accountId, @Query("uid") String uid,
                                                               @Query("site") String site, @Query("cid") long cid,
                                                               @Query("acct") String account, @Query("appVer") int appVer,
                                                               @Query("language") String language, @Query("region") String region);

    /**
     * 通过账户(acct)查询云端账户
     */
    @GET("/api/cloud/queryList/v2")
    Observable<ResponseDataList<CloudAcctDo>> rxQueryListWithAcct(@Query("token") String token, @Query("accountType") int accountType, @Query("accountId") long accountId,
                                                                  @Query("uid") String uid, @Query("site") String site, @Query("cid") long cloudId,
                                                                  @Query("acct") String account, @Query("includeLogin") int includeLogin, @Query("appVer") int appVer,
                                                                  @Query("language") String language, @Query("region") String region);

    /**
     * 删除云端账户
     */
    @GET("/api/cloud/delacct/v2")
    Observable<ResponseStatus> rxCloudDel(@Query("token") String token, @Query("accountType") int accountType,
                                          @Query("accountId") long accountId, @Query("uid") String uid,
                                          @Query("site") String site, @Query("cid") long cid, @Query("acct") String acct,
                                          @Query("appVer") int appVer, @Query("language") String language, @Query("region") String region);

    /**
     * Multipart POST: the file goes in a body part named resPkg while every other argument is
     * still sent in the query string.
     */
    @Multipart
    @POST("/api/cloud/importResPkg/v2")
    Observable<ResponseDataList<CloudAcctDo>> rxImportResPkg(@Part("resPkg") TypedFile file,
                                                             @Query("token") String token, @Query("accountType") int accountType, @Query("accountId") long accountId,
                                                             @Query("actCode") String actCode, @Query("uid") String uid, @Query("appVer") int appVer,
                                                             @Query("language") String language, @Query("region") String region);
}
