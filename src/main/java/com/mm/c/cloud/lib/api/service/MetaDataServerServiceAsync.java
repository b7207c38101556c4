/*
 * Declares the Retrofit client for a metadata server. Each method maps to an HTTP GET or POST on a
 * fixed path, binds its arguments to query parameters or a JSON body, and parses the reply into a
 * ResponseDataList, ResponseDataSingle, ResponseStatus or raw JsonObject. Methods come in two
 * styles. Those returning an RxJava Observable emit the parsed body, and void methods take a
 * trailing Callback that Retrofit calls with the result or an error. Most calls take a QueryMap of
 * shared parameters that the caller builds and passes in. A few calls, such as linkedSyncState,
 * checkLinkedRes, getMovieInfoEx and rxPlaySource, name appVer, region or language as explicit
 * queries instead. Several paths are shared by more than one method, and these differ only in the
 * parameters they send and how they type the response.
 */
package com.mm.c.cloud.lib.api.service;

import com.google.gson.JsonObject;
import com.mm.c.cloud.lib.api.profile.model.HotKey;
import com.mm.c.cloud.lib.api.response.ResponseDataList;
import com.mm.c.cloud.lib.api.response.ResponseDataSingle;
import com.valor.mfc.vms.api.model.cloud.CloudPlaySourceDo;
import com.valor.mfc.vms.api.model.common.response.ResponseStatus;
import com.valor.mfc.vms.api.model.constant.EMetaSource;
import com.valor.mfc.vms.api.model.filter.FilterCriteriaDo;
import com.valor.mfc.vms.api.model.filter.FilterDo;
import com.valor.mfc.vms.api.model.linked.common.LinkedAcctDo;
import com.valor.mfc.vms.api.model.linked.request.LinkedCheckReq;
import com.valor.mfc.vms.api.model.linked.request.LinkedSyncReq;
import com.valor.mfc.vms.api.model.linked.request.LinkedSyncReqV2;
import com.valor.mfc.vms.api.model.linked.response.LinkedAcctMetaDo;
import com.valor.mfc.vms.api.model.linked.response.LinkedCheckRsp;
import com.valor.mfc.vms.api.model.linked.response.LinkedSyncStatusDo;
import com.valor.mfc.vms.api.model.meta.base.v1.BaseMetaDO;
import com.valor.mfc.vms.api.model.meta.media.v1.ArtworkDO;
import com.valor.mfc.vms.api.model.meta.media.v1.CastDO;
import com.valor.mfc.vms.api.model.meta.media.v1.MediaAwardDo;
import com.valor.mfc.vms.api.model.meta.media.v1.MediaMetaDo;
import com.valor.mfc.vms.api.model.meta.media.v1.ParentsGuideDo;
import com.valor.mfc.vms.api.model.meta.media.v1.SynopsisMetaDO;
import com.valor.mfc.vms.api.model.meta.media.v1.TrailerDO;
import com.valor.mfc.vms.api.model.meta.media.v1.UserReviewMetaDO;
import com.valor.mfc.vms.api.model.meta.media.v1.VideoMetaDO;
import com.valor.mfc.vms.api.model.meta.person.v1.PersonDetailMetaDO;
import com.valor.mfc.vms.api.model.meta.playlist.v1.PlaylistVideosDO;
import com.valor.mfc.vms.api.model.ui.UIConfigDo;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.http.QueryMap;

import rx.Observable;

public interface MetaDataServerServiceAsync {
    /**
     * Only the shared map is sent, so any filter for the UI configuration list has to be placed in
     * that map by the caller.
     */
    @GET("/api/ui/cfg/v1")
    Observable<ResponseDataList<UIConfigDo>> getUICfg(@QueryMap Map<String,String> params);

    /**
     * This overload sends no pageId or pageSize, so paging comes only from whatever the map
     * carries. A null appendResult is left out of the query.
     */
    @GET("/api/playlist/videos/v1")
    Observable<ResponseDataSingle<PlaylistVideosDO>> getPlayListVideos(
            @QueryMap Map<String,String> params,
            @Query("playlistId") long playlistId,
            @Query("appendResult") String appendResult);

    /**
     * Callback form of the paged playlist request. pageId and pageSize are primitives and are
     * always sent; for example, 0 and 20 become pageId=0&pageSize=20.
     */
    @GET("/api/playlist/videos/v1")
    void getPlayListVideos(
        @QueryMap Map<String,String> params,
        @Query("playlistId") long playlistId,
        @Query("pageId") int pageId,
        @Query("pageSize") int pageSize,
        @Query("appendResult") String appendResult,
        Callback<ResponseDataSingle<PlaylistVideosDO>> callback);

    /**
     * Adds a name filter and a linked flag to the paged request. linked is an int, so it is sent
     * as its numeric value on every call and cannot be omitted.
     */
    @GET("/api/playlist/videos/v1")
    void getPlayListVideos(
        @QueryMap Map<String,String> params,
        @Query("playlistId") long playlistId,
        @Query("name") String name,
        @Query("pageId") int pageId,
        @Query("pageSize") int pageSize,
        @Query("linked") int linked,
        @Query("appendResult") String appendResult,
        Callback<ResponseDataSingle<PlaylistVideosDO>> callback);

    /**
     * Same query as the previous overload, returned as an Observable instead of delivered through
     * a Callback, so it can be composed with other RxJava streams.
     */
    @GET("/api/playlist/videos/v1")
    Observable<ResponseDataSingle<PlaylistVideosDO>> getPlayListVideos(
        @QueryMap Map<String,String> params,
        @Query("playlistId") long playlistId,
        @Query("name") String name,
        @Query("pageId") int pageId,
        @Query("pageSize") int pageSize,
        @Query("linked") int linked,
        @Query("appendResult") String appendResult);

    /**
     * Both person identifiers are sent together. A null exPersonId is dropped, while personId, a
     * primitive, is always present in the URL.
     */
    @GET("/api/person/detail/v1")
    void getPersonDetailMetaDO(
            @QueryMap Map<String,String> params,
            @Query("exPersonId") String exPersonId,
            @Query("personId") long personId,
            @Query("pageSize") int pageSize,
            @Query("appendResult") String appendResult,
            Callback<ResponseDataSingle<PersonDetailMetaDO>> callback);

    /**
     * Filmography pages come back as a list of BaseMetaDO. The released int is sent on every call,
     * and videoType is dropped when null.
     */
    @GET("/api/person/filmography/v1")
    void getPersonFilmographies(
            @QueryMap Map<String,String> params,
            @Query("personId") long personId,
            @Query("pageId") int pageId,
            @Query("pageSize") int pageSize,
            @Query("appendResult") String appendResult,
            @Query("videoType") String videoType,
            @Query("released") int released,
            Callback<ResponseDataList<BaseMetaDO>> callback);

    /**
     * Unlike getVideoDetail on the same path, this call takes no QueryMap and sends appVer, region
     * and language itself. videoId is a boxed Long, so a null leaves it out and the lookup rests
     * on exMetaSource and exMetaId alone. The body is parsed as VideoMetaDO.
     */
    @GET("/api/media/detail/v1")
    void getMovieInfoEx(
            @Query("appVer") int appVer,
            @Query("videoId") Long videoId,
            @Query("exMetaSource") EMetaSource exMetaSource,
            @Query("exMetaId") String exMetaId,
            @Query("region") String region,
            @Query("language") String language,
            @Query("excludeResult") String excludeResult,
            Callback<ResponseDataSingle<VideoMetaDO>> callback);

    /**
     * The Java argument seasonNo is sent under the key seasonId. seriesId and seasonNo are
     * primitives, so both are always present in the query.
     */
    @GET("/api/media/episode/v1")
    void getEpisodesInfoEx(
            @QueryMap Map<String,String> params,
            @Query("pageId") int pageId,
            @Query("pageSize") int pageSize,
            @Query("seriesId") long seriesId,
            @Query("seasonId") long seasonNo,
            @Query("episodeOrder") String episodeOrder,
            @Query("appendResult") String appendResult,
            Callback<ResponseDataList<VideoMetaDO>> callback);

    /**
     * Posts the LinkedSyncReq as the JSON body while the shared parameters travel in the URL. The
     * reply carries a single LinkedAcctDo.
     */
    @POST("/api/linked/sync/v1")
    Observable<ResponseDataSingle<LinkedAcctDo>> uploadLinkedRes(
        @QueryMap Map<String,String> params,
        @Body LinkedSyncReq request);

    /**
     * Version 2 of the sync, returning a LinkedSyncStatusDo. The body and map appear in the
     * reverse order from uploadLinkedRes, which does not matter because Retrofit binds by
     * annotation.
     */
    @POST("/api/linked/sync/v2")
    Observable<ResponseDataSingle<LinkedSyncStatusDo>> linkedSync(
            @Body LinkedSyncReqV2 request,
            @QueryMap Map<String,String> params);

    /**
     * Status lookup for a v2 sync. This call sends the shared context explicitly, not through a
     * QueryMap.
     */
    @GET("/api/linked/sync/status/v2")
    Observable<ResponseDataList<LinkedSyncStatusDo>> linkedSyncState(
            @Query("uid") String uid,
            @Query("batchNumber") long batchNumber,
            @Query("serialNumber") long serialNumber,
            @Query("appVer") int appVer,
            @Query("region") String region,
            @Query("language") String language);

    /**
     * A POST whose context travels as explicit appVer, region and language queries rather than a
     * map, with the LinkedCheckReq as its body.
     */
    @POST("/api/linked/check/v1")
    Observable<ResponseDataSingle<LinkedCheckRsp>> checkLinkedRes(
            @Query("appVer") int appVer,
            @Body LinkedCheckReq request,
            @Query("region") String region,
            @Query("language") String language);

    /**
     * detail is an int sent on every call. site and acct narrow the query and are left out of the
     * URL when null.
     */
    @GET("/api/linked/query/v1")
    Observable<ResponseDataList<LinkedAcctMetaDo>> getLinkedRes(
            @QueryMap Map<String,String> params,
            @Query("site") String site,
            @Query("acct") String acct,
            @Query("detail") int detail);

    /**
     * Deletion is issued as a GET on the delacct path, and only a ResponseStatus comes back, with
     * no data payload.
     */
    @GET("/api/linked/delacct/v1")
    Observable<ResponseStatus> removeLinkedAcct(
            @QueryMap Map<String,String> params,
            @Query("site") String site,
            @Query("acct") String acct);

    /**
     * Version 1 of the filter criteria yields one FilterCriteriaDo object for the given pid and
     * videoType.
     */
    @GET("/api/search/filter/criteria/v1")
    void getFilterCriteria(
            @QueryMap Map<String,String> params,
            @Query("pid") String pid,
            @Query("videoType") String videoType,
            Callback<ResponseDataSingle<FilterCriteriaDo>> callback);

    /**
     * Takes the same inputs as getFilterCriteria but uses another path and returns a list of
     * FilterDo instead of one criteria object, so the two calls are not interchangeable.
     */
    @GET("/api/search/filter/criteria/v2")
    void getFilterCriteria2(
            @QueryMap Map<String,String> params,
            @Query("pid") String pid,
            @Query("videoType") String videoType,
            Callback<ResponseDataList<FilterDo>> callback);

    /**
     * Shares its path with getMovieInfoEx but parses the reply as MediaMetaDo and also sends
     * appendResult. The EMetaSource enum goes into the query as its string form.
     */
    @GET("/api/media/detail/v1")
    void getVideoDetail(
            @QueryMap Map<String,String> params,
            @Query("videoId") long videoId,
            @Query("exMetaSource") EMetaSource exMetaSource,
            @Query("exMetaId") String exMetaId,
            @Query("appendResult") String appendResult,
            @Query("excludeResult") String excludeResult,
            Callback<ResponseDataSingle<MediaMetaDo>> callback);

    /**
     * Returns titles from the similar endpoint for a video identified by videoId or by the
     * external source and id pair, as BaseMetaDO entries.
     */
    @GET("/api/media/similar/v1")
    void getRecommendVideo(
        @QueryMap Map<String, String> params,
        @Query("videoId") long videoId,
        @Query("exMetaSource") EMetaSource exMetaSource,
        @Query("exMetaId") String exMetaId,
        @Query("appendResult") String appendResult,
        Callback<ResponseDataList<BaseMetaDO>> callback);

    /**
     * The path is the awards endpoint and each item is a MediaAwardDo, whatever the method name
     * says. language is sent on top of the map, so setting it in both places repeats the key.
     */
    @GET("/api/media/awards/v1")
    void getCriticReviews(
            @QueryMap Map<String,String> params,
            @Query("videoId") long videoId,
            @Query("language") String language,
            Callback<ResponseDataList<MediaAwardDo>> callback);

    /**
     * User reviews come back as a list keyed only by videoId, with no paging parameters in this
     * signature.
     */
    @GET("/api/media/userreview/v1")
    void getVideoUserReviews(
            @QueryMap Map<String,String> params,
            @Query("videoId") long videoId,
            Callback<ResponseDataList<UserReviewMetaDO>> callback);

    /**
     * Returns a single SynopsisMetaDO for the video.
     */
    @GET("/api/media/synopsis/v1")
    void getVideoSynopsis(
            @QueryMap Map<String,String> params,
            @Query("videoId") long videoId,
            Callback<ResponseDataSingle<SynopsisMetaDO>> callback);

    /**
     * filter is one string sent as-is, so any combining of several filter choices into it is done
     * by the caller. linked, pageId and pageSize are always sent.
     */
    @GET("/api/media/search/v1")
    void getVideoFilter(
            @QueryMap Map<String,String> params,
            @Query("videoType") String videoType,
            @Query("pid") String pid,
            @Query("filter") String filter,
            @Query("linked") int linked,
            @Query("pageId") int pageId,
            @Query("pageSize") int pageSize,
            @Query("appendResult") String appendResult,
            Callback<ResponseDataList<BaseMetaDO>> callback);

    /**
     * Here exMetaId comes before exMetaSource, the reverse of the neighbouring calls, so callers
     * passing arguments by position must watch the order.
     */
    @GET("/api/media/parentsGuide/v1")
    void queryParentGuide(
            @QueryMap Map<String, String> params,
            @Query("videoId") long videoId,
            @Query("exMetaId") String exMetaId,
            @Query("exMetaSource") EMetaSource exMetaSource,
            Callback<ResponseDataList<ParentsGuideDo>> callback);

    /**
     * Trailer list for a title identified the same way as the other media calls.
     */
    @GET("/api/media/trailer/v1")
    void queryTrailer(
            @QueryMap Map<String, String> params,
            @Query("videoId") long videoId,
            @Query("exMetaSource") EMetaSource exMetaSource,
            @Query("exMetaId") String exMetaId,
            Callback<ResponseDataList<TrailerDO>> callback);

    /**
     * maxDirectors and maxStars are primitives sent on every call alongside the identifiers, and
     * the reply is a single CastDO.
     */
    @GET("/api/media/cast/v1")
    void queryCast(
            @QueryMap Map<String, String> params,
            @Query("videoId") long videoId,
            @Query("exMetaSource") EMetaSource exMetaSource,
            @Query("exMetaId") String exMetaId,
            @Query("maxDirectors") int maxDirectors,
            @Query("maxStars") int maxStars,
            Callback<ResponseDataSingle<CastDO>> callback);

    /**
     * Artwork entries come back as a list of ArtworkDO for the identified title.
     */
    @GET("/api/media/artwork/v1")
    void queryArtwork(
            @QueryMap Map<String, String> params,
            @Query("videoId") long videoId,
            @Query("exMetaSource") EMetaSource exMetaSource,
            @Query("exMetaId") String exMetaId,
            Callback<ResponseDataList<ArtworkDO>> callback);

    /**
     * ids carries every requested id in one string, and idType is always sent. This is the
     * Observable twin of getBaseMetaByIds.
     */
    @GET("/api/media/baseInfo/v1")
    Observable<ResponseDataList<BaseMetaDO>> rxQueryBaseMetaByIds(
            @QueryMap Map<String, String> params,
            @Query("ids") String ids,
            @Query("idType") int idType,
            @Query("appendResult") String appendResult);

    /**
     * Callback twin of rxQueryBaseMetaByIds, with the same path and parameters.
     */
    @GET("/api/media/baseInfo/v1")
    void getBaseMetaByIds(
            @QueryMap Map<String, String> params,
            @Query("ids") String ids,
            @Query("idType") int idType,
            @Query("appendResult") String appendResult,
            Callback<ResponseDataList<BaseMetaDO>> callback);

    /**
     * seasonNo goes out as seasonId. It and episodeId are boxed Integers, so passing null omits
     * them from the URL.
     */
    @GET("/api/ops/setSubStatus/v1")
    void reportSubtitlesSetting(
            @QueryMap Map<String, String> params,
            @Query("metaId") String metaId,
            @Query("subLanguage") String subLanguage,
            @Query("seasonId") Integer seasonNo,
            @Query("episodeId") Integer episodeId,
            Callback<ResponseStatus> callback);

    /**
     * The reply is not wrapped in a typed response class. It arrives as a raw Gson JsonObject that
     * the caller must read field by field.
     */
    @GET("/api/ops/querySubStatus/v1")
    Observable<JsonObject> getSubtitlesStatus(
            @QueryMap Map<String, String> params,
            @Query("metaId") String metaId,
            @Query("seasonId") Integer seasonNo,
            @Query("episodeId") Integer episodeId);

    /**
     * Takes no QueryMap, so uid, appVer, language and region must be passed explicitly. seasonNo
     * and episodeId go out under the keys season and episode.
     */
    @GET("/api/media/playSource/v1")
    Observable<ResponseDataList<CloudPlaySourceDo>> rxPlaySource(
            @Query("videoId") long videoId,
            @Query("season") int seasonNo,
            @Query("episode") int episodeId,
            @Query("displayMode") String displayMode,
            @Query("uid") String uid,
            @Query("appVer") int appVer,
            @Query("language") String language,
            @Query("region") String region);

    /**
     * Callback form of the play source query. It relies on the map for shared context and adds st,
     * accountType and accountId, the last two always sent as primitives.
     */
    @GET("/api/media/playSource/v1")
    void getPlaySource(
            @QueryMap Map<String, String> params,
            @Query("videoId") long videoId,
            @Query("season") int seasonNo,
            @Query("episode") int episodeId,
            @Query("displayMode") String displayMode,
            @Query("st") String st,
            @Query("accountType") int accountType,
            @Query("accountId") long accountId,
            Callback<ResponseDataList<CloudPlaySourceDo>> callback);
    /**
     * Hot keywords come back as a list of HotKey entries, with every input supplied through the
     * map.
     */
    @GET("/api/search/hotKeyword/list")
    Observable<ResponseDataList<HotKey>> fetchHotKey(@QueryMap Map<String, String> params);
}
