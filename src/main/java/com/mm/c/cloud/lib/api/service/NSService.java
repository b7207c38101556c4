/*
 * Declares one Retrofit GET that sends nine query values, a checksum among them, and returns the
 * parsed NSResponse as an Observable.
 */
package com.mm.c.cloud.lib.api.service;

import com.mm.c.cloud.lib.api.ns.model.NSResponse;
import com.mm.c.cloud.lib.api.response.ResponseDataSingle;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

public interface NSService {
    /**
     * Every argument goes into the query string. The eight strings are omitted when null, while
     * appVer is always sent.
     */
    @GET("/api/ns/list/v1")
    Observable<ResponseDataSingle<NSResponse>> getAddress(
            @Query("did") String did,
            @Query("uid") String uid,
            @Query("userKey") String userKey,
            @Query("sessionKey") String sessionKey,
            @Query("region") String region,
            @Query("appVer") int appVer,
            @Query("language") String language,
            @Query("di") String di,
            @Query("checksum") String checksum);

}
