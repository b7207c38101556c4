package com.mm.c.cloud.lib.dao.model;

import io.requery.Entity;
import io.requery.Generated;
import io.requery.Key;

import java.util.Date;

@Entity(
        stateless = true,
        cacheable = false)
public class BaseAlbum {
    @Key
    @Generated
    public long id;

    public long accountId;
    public long subAccountId;
    public String did;
    public int accountType;

    public long metaId;
    public String imdbId;
    public String tmdbId;
    public String metaId2;
    public long currentPlaySeason;
    public long currentPlayEpisode;
    public long currentPlaySeasonId;
    public long currentPlayEpisodeId;
    public String currentPlayEpisodeTitle;
    public String currentPlayId;
    public String currentPlaySourceType;
    public String currentPlaySourceId;

    public int collectionTime;
    public int inFavorite;
    public int inWatchlist;
    public int inCache;
    public int linked;
    public int played;
    public String navType;
    public String videoType;
    public String title;
    public String pic;
    public String backDrop;
    public String cacheFilePath;

    public Date linkedDate;
    public long playedTime;
    public long inCacheTime;
    public long inWatchlistTime;
    public long inFavoriteTime;

    public int duration;
    public int watchlistSync;
    public int favoriteSync;
    public int historySync;
}
