/*
 * Keeps per-service server address lists from a remote name service, caches them in shared
 * preferences and pushes them to registered listeners. The lazily built singleton starts a remote
 * fetch when it is first created. Each successful response is converted, saved as the last cache
 * time, cache hours, checksum and Gson JSON, and then merged with each listener's default servers
 * before being delivered. Each fetch that reaches the response handlers or the error handler
 * schedules the next one on a Timer, so polling continues. New listeners get the cached servers at
 * once, with their defaults as the fallback. Cache age is judged by comparing the server time
 * saved with the cache to the HTTP Date header of public web pages.
 */
package com.mm.c.cloud.help;

import android.content.Context;

import com.google.gson.Gson;
import com.mm.c.cloud.api.NSServerApi;
import com.mm.c.cloud.lib.api.ns.DefaultNSPersistence;
import com.mm.c.cloud.lib.api.ns.NSPersistence;
import com.mm.c.cloud.lib.api.ns.NSUpdateListener;
import com.mm.c.cloud.lib.api.ns.model.HostInfo;
import com.mm.c.cloud.lib.api.ns.model.IHostInfo;
import com.mm.c.cloud.lib.api.ns.model.INSInfo;
import com.mm.c.cloud.lib.api.ns.model.NSInfo;
import com.mm.c.cloud.lib.logger.TimberUtils;
import com.mm.c.cloud.manager.GlobalCloudManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class NSManager {

    private static final String TAG = NSManager.class.getSimpleName();

    private static final String DEFAULT_STR = "yyyy-MM-dd HH:mm:ss";
    /**
     * Parses the string timestamps in the string overload of isExpired and in interval, using the
     * device's default time zone.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat(DEFAULT_STR, Locale.CHINA);

    /**
     * Only the HTTP Date response header of these pages is used; getWebTime() tries them in a
     * fixed order.
     */
    private static final String BAIDU_URL = "http://www.baidu.com";
    private static final String BING_URL = "http://www.bing.com";
    private static final String GOOGLE_URL = "http://www.google.com";

    /**
     * Preference keys: the server's currentTime from the last good response, the Gson JSON of that
     * response, the cache hours written with US number format, and the checksum sent with
     * requests.
     */
    private static final String LAST_NS_INFO_CACHE_TIME = "last_ns_info_cache_time";
    private static final String CACHE_NS_INFO = "cache_ns_info";
    private static final String CACHE_DURATION = "cache_duration";
    private static final String CACHE_CHECKSUM = "cache_checksum";

    /**
     * Used when no duration is stored or the stored one is not positive.
     */
    private static final double DEFAULT_CACHE_HOURS = 24.0;

    private double cacheHours = DEFAULT_CACHE_HOURS;
    /**
     * Loaded once in the constructor and passed to getAddress on every remote request.
     */
    private String checksum = "";

    private static NSManager instance = null;

    /**
     * The JVM runs this static block once, on the first getInstance() call, so the instance and
     * its first remote fetch are created lazily.
     */
    private static class SingletonHolder {
        final static NSManager INSTANCE;

        static {
            // The global callback and its application must already be set when getInstance() is
            // first called, or this block throws.
            final Context context = GlobalCloudManager.getInstance().getCallback().getApplication();
            final NSPersistence nsPersistence = new DefaultNSPersistence(context.getSharedPreferences(Constant.APP_PREFERENCE_NAME, Context.MODE_PRIVATE));
            INSTANCE = new NSManager(nsPersistence);
            // Starts the asynchronous fetch whose handlers reschedule the next one through
            // setRemoteNSInfoSyncTimer.
            INSTANCE.getRemoteHostInfo();
        }
    }

    private NSPersistence nsPersistence;
    /**
     * Maps a service name to its (listener, default servers) pairs; changed and read only while
     * holding this manager's monitor.
     */
    private Map<String, List<Pair<NSUpdateListener, List<String>>>> listeners = new HashMap<>();
    /**
     * In-memory copy of the name-service data: replaced by each good remote response and otherwise
     * filled lazily from the cached JSON.
     */
    private NSInfo nsInfo;
    /**
     * Holds the one pending fetch; every reschedule cancels it and creates a new Timer.
     */
    private Timer timer;

    /**
     * Restores the checksum and cache hours. Hours are parsed with the US locale to match
     * setCacheHours, so "12.5" gives 12.5; a blank, unparseable or non-positive value leaves the
     * 24-hour default.
     */
    private NSManager(NSPersistence nsPersistence) {
        this.nsPersistence = nsPersistence;
        checksum = nsPersistence.getString(CACHE_CHECKSUM, "");
        String storedCacheHours = nsPersistence.getString(CACHE_DURATION, "");
        if (!"".equalsIgnoreCase(storedCacheHours)) {
            try {
                double hours = NumberFormat.getInstance(Locale.US).parse(storedCacheHours).doubleValue();
                if (hours > 0) {
                    this.cacheHours = hours;
                }
            } catch (Exception e) {
                TimberUtils.e(e, e.getMessage());
            }
        }
    }

    public static NSManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Registers a listener for a service and then delivers cached servers to it asynchronously. A
     * null listener is ignored and null defaults become an empty list.
     */
    public synchronized void addNSListener(final String service, final NSUpdateListener nsUpdateListener, final List<String> defaultServers) {

        if (nsUpdateListener == null) {
            return;
        }
        List<String> servers = new ArrayList<>();
        // Removes duplicates while keeping first-seen order: [a, b, a] becomes [a, b].
        if (defaultServers != null) {
            for (String server : defaultServers) {
                if (servers.contains(server)) continue;
                servers.add(server);
            }
        }
        List<Pair<NSUpdateListener, List<String>>> list = this.listeners.get(service);
        if (list == null) {
            list = new ArrayList<>();
            this.listeners.put(service, list);
        }
        // The same listener (by equals) added again for a service keeps its one entry and only
        // gets the new defaults.
        Pair<NSUpdateListener, List<String>> pair = null;
        for (Pair<NSUpdateListener, List<String>> p : list) {
            if (p.first.equals(nsUpdateListener)) {
                pair = p;
                break;
            }
        }
        if (pair == null) {
            pair = new Pair<>(nsUpdateListener, servers);
            list.add(pair);
        } else {
            pair.second = servers;
        }
        // Sends an update even when the listener was already registered, so re-adding refreshes it
        // from the cache.
        loadCacheNSInfo(service, pair);

    }

    /**
     * Drops every listener for the service; the polling timer keeps running.
     */
    public synchronized void removeNSListener(String service) {
        this.listeners.remove(service);
    }

    /**
     * The second field is mutable so that re-registration can replace a listener's defaults in
     * place.
     */
    private class Pair<L, R> {
        private L first;
        private R second;

        Pair(L first, R second) {
            this.first = first;
            this.second = second;
        }
    }


    /**
     * Fetches the address data, passing the stored checksum. If getAddress throws before an
     * observable exists, no follow-up fetch is scheduled.
     */
    private void getRemoteHostInfo() {
        Observable<? extends INSInfo> observable;
        try {
            observable = NSServerApi.getInstance().getAddress(this.checksum);
        } catch (Exception e) {
            TimberUtils.e(e, e.getMessage());
            return;
        }
        observable.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Action1<INSInfo>() {
                    @Override
                    public void call(INSInfo info) {
                        try {
                            // A null response returns before the timer call below, so no next
                            // fetch is scheduled from here.
                            if (info == null) {
                                Timber.i("--ns remote ns ifo is null");
                                return;
                            }
                            NSInfo nsInfo = toNSInfo(info);
                            // Only status 0 updates the cache and notifies listeners; any other
                            // status goes straight to scheduling the next fetch.
                            if (nsInfo.getStatus() == 0) {
                                //NS返回正常，则更新缓存
                                nsPersistence.putString(LAST_NS_INFO_CACHE_TIME, Long.toString(nsInfo.getCurrentTime()));
                                // Milliseconds to hours: 86,400,000 ms / 3,600,000 gives 24.0;
                                // setCacheHours ignores results of zero or less.
                                double hours = nsInfo.getCacheDurationMills() / (1000.0d * 60 * 60);
                                setCacheHours(hours);
                                if (nsInfo.getChecksum() != null) {
                                    nsPersistence.putString(CACHE_CHECKSUM, nsInfo.getChecksum());
                                }
                                // The in-memory copy is replaced before the JSON is written, so
                                // later getCacheNSInfo calls see the new data first.
                                setNSInfo(nsInfo, true);
                                nsPersistence.putString(CACHE_NS_INFO, new Gson().toJson(nsInfo));

                                final Map<String, List<HostInfo>> hostInfoMap = nsInfo.getHostInfoMap();
                                // The listeners are read under the lock that add and remove take.
                                synchronized (NSManager.this) {
                                    // Services missing from the response, or with empty host lists
                                    // dropped by toNSInfo, get no callback.
                                    if (hostInfoMap != null && !hostInfoMap.isEmpty()) {
                                        for (Map.Entry<String, List<HostInfo>> entry : hostInfoMap.entrySet()) {
                                            List<String> servers = getServers(entry.getValue());
                                            List<Pair<NSUpdateListener, List<String>>> list = listeners.get(entry.getKey());
                                            if (list == null)
                                                continue;
                                            for (Pair<NSUpdateListener, List<String>> pair : list) {
                                                List<String> newServers = new ArrayList<>(servers);
                                                for (String server : pair.second) {
                                                    if (!newServers.contains(server)) {
                                                        newServers.add(server);
                                                    }
                                                }
                                                // Callbacks run on an RxJava io thread while this
                                                // manager's lock is held.
                                                pair.first.onUpdate(newServers);
                                            }
                                        }
                                    }
                                }
                            }
                            // The next fetch uses the server's cache duration regardless of
                            // status; if schedule throws on a negative value, the catch below
                            // reschedules with the computed interval.
                            setRemoteNSInfoSyncTimer(nsInfo.getCacheDurationMills());
                            Timber.i("--ns NS process complete.");
                        } catch (Throwable throwable) {
                            TimberUtils.e(throwable, "--ns NS process error");
                            setRemoteNSInfoSyncTimer(getRemoteNSInfoSyncInterval());
                        }
                    }

                    // Copies the response into a concrete NSInfo, leaving out services whose host
                    // list is null or empty.
                    private NSInfo toNSInfo(INSInfo info) {
                        NSInfo nsInfo = new NSInfo();
                        nsInfo.setStatus(info.getStatus());
                        nsInfo.setChecksum(info.getChecksum());
                        nsInfo.setCacheDurationMills(info.getCacheDurationMills());
                        nsInfo.setCurrentTime(info.getCurrentTime());
                        Map<String, ? extends List<? extends IHostInfo>> hostMap = info.getHostInfoMap();
                        Map<String, List<HostInfo>> map = new HashMap<>();
                        if (hostMap != null) {
                            for (Map.Entry<String, ? extends List<? extends IHostInfo>> entry : hostMap.entrySet()) {
                                List<? extends IHostInfo> iHostInfos = entry.getValue();
                                if (iHostInfos == null || iHostInfos.isEmpty()) {
                                    continue;
                                }
                                List<HostInfo> hostInfos = new ArrayList<>();
                                for (IHostInfo host : iHostInfos) {
                                    hostInfos.add(getHostInfo(entry.getKey(), host));
                                }
                                map.put(entry.getKey(), hostInfos);
                            }
                        }
                        nsInfo.setHostInfoMap(map);
                        return nsInfo;
                    }

                    // Reuses the cached HostInfo that has the same host string and port, so state
                    // held on that object carries over; otherwise builds a new one. Each call goes
                    // through getCacheNSInfo, including its web-time requests.
                    private HostInfo getHostInfo(String service, IHostInfo host) {
                        try {
                            NSInfo nsInfo = getCacheNSInfo();
                            if (nsInfo != null) {
                                List<HostInfo> hostInfos = nsInfo.getHostInfoMap().get(service);
                                for (HostInfo hInfo : hostInfos) {
                                    if (hInfo.getHost().equals(host.getHost()) && hInfo.getPort() == host.getPort()) {
                                        return hInfo;
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        // Also reached when there is no cache, the service is not cached, or the
                        // lookup throws.
                        return new HostInfo(host.getHost(), host.getPort());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed request is retried after getRemoteNSInfoSyncInterval().
                        TimberUtils.e(throwable, "--ns NS request error");
                        setRemoteNSInfoSyncTimer(getRemoteNSInfoSyncInterval());
                    }
                });
    }


    /**
     * Delivers cached servers for one listener, merged with its defaults. If the cache read fails,
     * only the defaults are sent. A watchdog thread sends the defaults if neither handler finishes
     * within two seconds, since the web-time lookups on the cache path can each take up to 30
     * seconds.
     */
    private void loadCacheNSInfo(final String service, final Pair<NSUpdateListener, List<String>> pair) {
        final CountDownLatch latch = new CountDownLatch(1);
        getCachedServers(service).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Action1<List<String>>() {
                    @Override
                    public void call(List<String> cacheServers) {
                        // Cached servers come first, then defaults that are not among them;
                        // defaults were already de-duplicated in addNSListener.
                        List<String> newServers = new ArrayList<>(cacheServers);
                        for (String server : pair.second) {
                            if (!cacheServers.contains(server)) {
                                newServers.add(server);
                            }
                        }
                        pair.first.onUpdate(newServers);
                        latch.countDown();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        TimberUtils.e(throwable, "--ns get cache servers error:%s", throwable.getMessage());
                        pair.first.onUpdate(pair.second);
                        latch.countDown();
                    }
                });

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // await returns false on timeout; the result arrives later on the io thread if
                    // the cache read completes.
                    if (!latch.await(2, TimeUnit.SECONDS)) {
                        pair.first.onUpdate(pair.second);
                    }
                } catch (Exception ignored) {
                    pair.first.onUpdate(pair.second);
                }
            }
        }).start();
    }

    /**
     * Emits the server strings cached for the service, or an empty list when the cache is missing,
     * expired, has a non-zero status or has no host map. Exceptions are passed to onError.
     */
    private Observable<List<String>> getCachedServers(final String service) {
        return Observable.create(new Observable.OnSubscribe<List<String>>() {
            @Override
            public void call(Subscriber<? super List<String>> subscriber) {
                subscriber.onStart();
                List<String> hosts = new ArrayList<>();
                try {
                    NSInfo nsInfo = getCacheNSInfo();
                    if (nsInfo == null) {
                        subscriber.onNext(hosts);
                        return;
                    }
                    if (nsInfo.getStatus() != 0) {
                        subscriber.onNext(hosts);
                        return;
                    }
                    if (nsInfo.getHostInfoMap() == null) {
                        subscriber.onNext(hosts);
                        return;
                    }
                    List<HostInfo> list = nsInfo.getHostInfoMap().get(service);
                    subscriber.onNext(list == null ? hosts : getServers(list));
                } catch (Exception e) {
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                    subscriber.unsubscribe();
                }
            }
        });
    }


    /**
     * Written with US number format so the constructor can parse it back: 0.5 is stored as "0.5".
     */
    private void setCacheHours(double hours) {
        if (hours > 0) {
            this.cacheHours = hours;
            nsPersistence.putString(CACHE_DURATION, NumberFormat.getInstance(Locale.US).format(hours));
        }
    }

    /**
     * Picks the delay before the next fetch. The base is a random value from 30 s up to, but not
     * including, one hour. When both times are known and the web time is later, the time left
     * before the cache expires is used instead, but only if it is not negative and not above the
     * random base.
     */
    private long getRemoteNSInfoSyncInterval() {
        long webTime = getWebTime();
        long lastCacheTime = getLastCacheTime();
        long initial = RandomUtils.nextLong(30 * 1000, 60 * 60 * 1000);
        long interval = initial;
        if (webTime != 0L && lastCacheTime != 0L && webTime > lastCacheTime) {
            // Time left before the cached info expires: with cacheHours 24 and 20 hours since the
            // last cache, this is 4 hours (14,400,000 ms). A negative value means the cache is
            // already stale, and the random delay is used instead, as a timer takes no negative
            // delay.
            interval = (long) (cacheHours * (1000 * 60 * 60) - (webTime - lastCacheTime));
        }
        // With 4 hours left and a random base of 20 minutes, the 20 minutes win. A result between
        // 0 and the base, such as 5 s left, stays as it is.
        if (interval > initial || interval < 0) {
            interval = initial;
        }
        return interval;
    }

    /**
     * Cancels any pending fetch so that only one is scheduled; the new Timer's thread runs
     * getRemoteHostInfo when the delay ends.
     */
    private void setRemoteNSInfoSyncTimer(final long interval) {

        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        timer = new Timer();
        Timber.i("--ns will start remoteNSInfoSyncTimer after [%dms]", interval);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Timber.i("--ns start remoteNSInfoSyncTimer now. interval is [%dms]", interval);
                getRemoteHostInfo();
            }
        }, interval);
    }

    /**
     * Returns the HTTP Date header in epoch milliseconds, which HttpURLConnection reports as 0
     * when the header is absent. Any failure also returns 0. The body is never read.
     */
    private long getWebTime(final String urlString) {
        long webTime = 0L;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urlString).openConnection();
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.connect();
            InputStream is = connection.getInputStream();
            webTime = connection.getDate();
            if (is != null) {
                is.close();
            }
            connection.disconnect();
        } catch (Exception e) {
            TimberUtils.e(e, "--sn get web time error:%s", e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return webTime;
    }


    /**
     * The first non-zero result wins; when every request fails, the three attempts can each take
     * up to their 30-second connect and read timeouts.
     */
    private long getWebTime() {
        long result = getWebTime(BING_URL);
        if (result == 0L) {
            result = getWebTime(GOOGLE_URL);
        }
        if (result == 0L) {
            result = getWebTime(BAIDU_URL);
        }
        return result;
    }

    /**
     * Returns 0 when the stored server time is missing or not a number; callers then skip the age
     * comparison.
     */
    private long getLastCacheTime() {
        String lastCacheTime = nsPersistence.getString(LAST_NS_INFO_CACHE_TIME, "");
        if (StringUtils.isEmpty(lastCacheTime)) {
            Timber.i("--ns last cache time is empty");
            return 0L;
        }
        try {
            return Long.parseLong(lastCacheTime);
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Checks age first: when both times are known and the cache is at least cacheHours old, this
     * returns null even if data is held in memory. When either time is unknown, age is not
     * checked. It then returns the in-memory copy, or loads the JSON from preferences.
     */
    private NSInfo getCacheNSInfo() throws Exception {
        long webTime = getWebTime();
        long lastCacheTime = getLastCacheTime();
        if (webTime != 0L && lastCacheTime != 0L) {
            if (isExpired(webTime, lastCacheTime, cacheHours)) {
                Timber.w("--ns last cache is expired( > %f hours )", cacheHours);
                return null;
            }
        }
        if (nsInfo != null) {
            return nsInfo;
        }
        String cacheInfo = nsPersistence.getString(CACHE_NS_INFO, "");
        if (StringUtils.isEmpty(cacheInfo)) {
            Timber.i("--ns cache ns info is empty");
            return null;
        }
        try {
            // Not forced, so data that a remote response set in the meantime is kept; a parse
            // failure leaves nsInfo as it was.
            setNSInfo(new Gson().fromJson(cacheInfo, NSInfo.class), false);
        } catch (Exception e) {
            TimberUtils.e(e, "--ns parse ns info error");
        }
        return nsInfo;
    }

    /**
     * Synchronized so that a forced set and a lazy load cannot interleave on the field.
     */
    private synchronized void setNSInfo(NSInfo nsInfo, boolean forceSet) {
        if (nsInfo == null) {
            return;
        }
        if (forceSet) {
            this.nsInfo = nsInfo;
        } else if (this.nsInfo == null) {
            this.nsInfo = nsInfo;
        }
    }

    private static List<String> getServers(List<HostInfo> hostInfos) {
        List<String> servers = new ArrayList<>();
        String schemeSeparator = "://";
        for (HostInfo info : hostInfos) {
            String hostString = StringUtils.trimToEmpty(info.getHost());
            if (hostString.isEmpty())
                continue;
            int port = info.getPort();
            int schemeIndex = hostString.indexOf(schemeSeparator);
            // Looks for a port colon after the scheme separator; when there is no "://", schemeIndex is
            // -1 and the search starts at position 2.
            int portColonIndex = hostString.indexOf(":", schemeIndex + schemeSeparator.length());
            if (schemeIndex > 0 && portColonIndex > schemeIndex) {
                servers.add(hostString);
            } else {
                if (schemeIndex > 0) {
                    String server = hostString;
                    if (port > 0) {
                        server += (":" + port);
                    }
                    servers.add(server);
                } else {
                    if (portColonIndex > 0) {
                        String server = "http" + schemeSeparator + hostString;
                        servers.add(server);
                    } else {
                        String server = "http" + schemeSeparator + hostString;
                        if (port > 0) {
                            server += (":" + port);
                        }
                        servers.add(server);
                    }
                }

            }

        }
        return servers;
    }

    /**
     * Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss" in the GMT+08 zone, using a fresh
     * formatter on each call.
     */
    private static String getGTM8Time(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_STR, Locale.CHINA);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return sdf.format(new Date(date));
    }

    /**
     * 测试时间是否过期
     *
     * @param newDate 毫秒时间戳
     * @param oldDate 毫秒时间戳
     * @param hours   (正数)超过多少小时就算过期
     */
    private static boolean isExpired(long newDate, long oldDate, double hours) {
        // 90,000,000 ms / 3,600,000 = 25 hours, which is at least 24, so the cache is expired;
        // exactly 24 hours also counts. A negative difference is never expired.
        long diff = newDate - oldDate;
        return (diff * 1.0d) / (1000 * 60 * 60) >= hours;
    }


    /**
     * 测试时间是否过期
     *
     * @param newDate 字符串时间
     * @param oldDate 字符串时间
     * @param hours   (正数)超过多少小时就算过期
     */
    private static boolean isExpired(String newDate, String oldDate, double hours) {
        // Both strings are parsed with the shared FORMAT; a parse failure is treated as not
        // expired.
        try {
            long diff = FORMAT.parse(newDate).getTime()
                    - FORMAT.parse(oldDate).getTime();
            return (diff * 1.0d) / (1000 * 60 * 60) >= hours;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 测试时间间隔
     */
    private static long interval(String newDate, String oldDate) {
        // Returns the difference in milliseconds; 0 means either equal times or a parse failure.
        try {
            return FORMAT.parse(newDate).getTime() - FORMAT.parse(oldDate).getTime();
        } catch (Exception ignored) {
        }
        return 0L;
    }
}
