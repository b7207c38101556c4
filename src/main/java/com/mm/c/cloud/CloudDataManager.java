/*
 * Keeps an in-memory cache of cloud accounts together with the operations that change it. A
 * background handler thread runs a self-reposting refresh loop. On each pass it pulls accounts,
 * then either refreshes them directly or asks the service to refresh them, using settings read
 * from preferences on that pass. Public methods return lazy Observables that, on subscription, do
 * their work synchronously on the subscribing thread through CloudService, and update the cache
 * when the service reports progress 100. The cache list is guarded by one monitor, while a named
 * LockManager state lock keeps refreshes, pushes and removals from overlapping; a caller that
 * finds it held gets CloudServiceBusy.
 */
package com.mm.c.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Pair;

import com.mm.c.cloud.exception.CloudAccountNoFound;
import com.mm.c.cloud.exception.CloudServiceBusy;
import com.mm.c.cloud.exception.NoResourcePkgsFound;
import com.mm.c.cloud.exception.NoStorageException;
import com.mm.c.cloud.lib.api.ProgressDataWrapper;
import com.mm.c.cloud.lib.api.profile.model.HotKey;
import com.mm.c.cloud.lib.api.response.ResponseDataList;
import com.mm.c.cloud.lib.common.preferences.UserPreferences;
import com.mm.c.cloud.lib.misc.IAction;
import com.mm.c.cloud.lib.misc.ICallBack;
import com.mm.c.cloud.lib.misc.constant.PreferenceConstant;
import com.mm.c.cloud.lib.misc.lock.LockManager;
import com.mm.c.cloud.lib.misc.rx.SafeSubscriberUtil;
import com.mm.c.cloud.lib.misc.utils.GsonUtil;
import com.mm.c.cloud.lib.model.cloud.CloudRefreshAttr;
import com.mm.c.cloud.manager.GlobalCloudManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;

import timber.log.Timber;

public class CloudDataManager {

    /**
     * Dedicated looper thread for the refresh loop; it is started in the constructor and never
     * quit, so the loop lasts as long as the instance's process.
     */
    private final HandlerThread thread = new HandlerThread(CloudDataManager.class.getSimpleName());
    /**
     * Account cache; final so never null, mutated only inside synchronized (lock) blocks, and
     * replaced wholesale by setCloudAccounts.
     */
    private final List<CloudAccount> mCloudAccounts = new ArrayList<>();
    private final Object lock = new Object();

    private Handler    mHandler;

    /**
     * Name of the LockManager state lock taken by the loop's direct refresh and by push, refresh
     * and removal Observables, so only one of them works against the service at a time.
     */
    private final String Key_CloudOpLock = "cloud_refresh_lock";
    /**
     * Starts at defaults and is re-read from preferences at the top of every loop pass.
     */
    private CloudRefreshAttr mCloudRefreshAttr = new CloudRefreshAttr();

    /**
     * Runs once through the singleton holder; starts the thread and posts the first loop pass
     * immediately.
     */
    public CloudDataManager() {
        thread.start();
        mHandler = new Handler(thread.getLooper());
        // periodic refresh loop; retries after a short pause while disabled or on failure
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Re-read each pass, so changed enable or interval settings take effect on the
                // next cycle.
                mCloudRefreshAttr = getCloudRefreshAttr();
                // Idle until startRefreshTask has set checkCb, the check returns true and refresh
                // is enabled; otherwise the else branch sleeps 5 s and reposts, giving a 5 s poll.
                if (checkCb != null && checkCb.get() && mCloudRefreshAttr.isEnable()) {
                    try {
                        // Pull failures are swallowed, so the refresh below still runs on whatever
                        // the cache already holds.
                        pullAccountsInternal();
                    } catch (Exception e) {
                    }
                    // The global callback chooses the mode: a direct refresh under the op lock, or
                    // only a refresh request to the service.
                    if (GlobalCloudManager.getInstance().getCallback().isHot()) {
                        try {
                            // If another operation holds the lock, CloudServiceBusy skips this
                            // refresh and the pass falls through to the normal interval delay.
                            opLockOn();
                            refreshAccountsInternal();
                            opLockOff();
                        } catch (CloudServiceBusy e1) {
                        } catch (Exception e) {
                            // Any other failure releases the op lock, pauses 5 s and retries at
                            // once instead of waiting a full interval.
                            opLockOff();
                            releaseCpuTmp();
                            mHandler.post(this);
                            return;
                        }
                    } else {
                        try {
                            // Request mode takes no op lock; a failure pauses 5 s and retries.
                            requestRefreshAccountsInternal();
                        } catch (Exception e) {
                            releaseCpuTmp();
                            mHandler.post(this);
                            return;
                        }
                    }
                    // After a success or a busy lock, the next pass waits the configured interval
                    // in seconds; an interval of 600 gives a 600000 ms delay.
                    mHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(mCloudRefreshAttr.getInterval()));
                } else {
                    releaseCpuTmp();
                    mHandler.post(this);
                }
            }
        });
    }

    /**
     * Blocks the calling thread, which in the loop is the handler thread, for 5 s; interruption is
     * ignored. Used before immediate reposts so a disabled or failing loop does not spin.
     */
    private void releaseCpuTmp() {
        try {
            Thread.sleep(5000);
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the full account list from CloudService and replaces the cache with it; exceptions
     * propagate to the caller.
     */
    private void pullAccountsInternal() throws Exception {
        List<CloudAccount> accounts = CloudService.pullCloudAccounts();
        setCloudAccounts(accounts);
    }

    /**
     * Holder idiom: class initialisation creates the instance, and with it the thread and loop,
     * once, on the first getInstance call.
     */
    static class SingletonInnerClass {
        static final CloudDataManager INSTANCE = new CloudDataManager();
    }

    public static CloudDataManager getInstance() {
        return SingletonInnerClass.INSTANCE;
    }

    /**
     * Login check read by the loop on its own thread at each pass; null until startRefreshTask
     * sets it.
     */
    private IAction<Boolean> checkCb;

    /**
     * Arms the refresh loop; until it is called the loop only polls every 5 s. A later call
     * replaces the check.
     */
    public void startRefreshTask(IAction<Boolean> loginCheckCb) {
        checkCb = loginCheckCb;
    }

    /**
     * Clones the cache under the lock so the service call runs without holding it, then replaces
     * the whole cache with the refreshed clones. An empty cache skips the service call.
     */
    private void refreshAccountsInternal() throws Exception {
        if (mCloudAccounts.isEmpty()) {
            return;
        }

        ArrayList<CloudAccount> tmp = new ArrayList<>();
        synchronized (lock) {
            for (CloudAccount account : mCloudAccounts) {
                tmp.add(CloudUtil.cloneAccount(account));
            }
        }
        CloudService.refreshCloudAccounts(tmp);
        setCloudAccounts(tmp);
    }

    /**
     * Same clone, call and replace sequence as refreshAccountsInternal, but uses the service's
     * request-refresh call; neither method takes the op lock itself.
     */
    private void requestRefreshAccountsInternal() throws Exception {
        if (mCloudAccounts.isEmpty()) {
            return;
        }

        ArrayList<CloudAccount> tmp = new ArrayList<>();
        synchronized (lock) {
            for (CloudAccount account : mCloudAccounts) {
                tmp.add(CloudUtil.cloneAccount(account));
            }
        }
        CloudService.requestRefreshCloudAccounts(tmp);
        setCloudAccounts(tmp);
    }

    /**
     * Throws CloudServiceBusy when the state lock is already held; callers that catch it do not
     * call opLockOff, since they never acquired the lock.
     */
    private void opLockOn() throws CloudServiceBusy {
        if (!LockManager.getInstance(null).acquireStateLock(Key_CloudOpLock)) {
            throw new CloudServiceBusy();
        }
    }

    private void opLockOff() {
        LockManager.getInstance(null).releaseStateLock(Key_CloudOpLock);
    }

    /**
     * Deep copy: each account is cloned under the lock, so callers can change the result without
     * touching the cache.
     */
    private List<CloudAccount> getCloudAccounts() {
        synchronized (lock) {
            List<CloudAccount> tmp = new ArrayList<>();
            for (CloudAccount acc : mCloudAccounts) {
                tmp.add(CloudUtil.cloneAccount(acc));
            }
            return tmp;
        }
    }

    public int getCloudAccountsSize() {
        if (null != mCloudAccounts) {
            return mCloudAccounts.size();
        }
        return 0;
    }

    /**
     * Returns a copy of the list taken under the lock, holding the cached accounts themselves, so a
     * refresh that clears and refills the cache does not change it under the caller. The field is
     * final and never null, so the pull fallback below is never reached.
     */
    public List<CloudAccount> getAllCloudAccounts() {
        if (null != mCloudAccounts) {
            synchronized (lock) {
                return new ArrayList<>(mCloudAccounts);
            }
        }
        try {
            pullAccountsInternal();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mCloudAccounts;
    }

    /**
     * Clear and addAll run under one lock so readers never see a half-filled list; the given
     * elements are stored as they are, not cloned.
     */
    private void setCloudAccounts(List<CloudAccount> accounts) {
        synchronized (lock) {
            mCloudAccounts.clear();
            mCloudAccounts.addAll(accounts);
        }
    }

    /**
     * Matches by id, removes the old entry and appends the new one at the end, so list order
     * changes; with no match nothing is added.
     */
    private void replaceCloudAccount(CloudAccount account) {
        synchronized (lock) {
            for (int i = 0; i < mCloudAccounts.size(); i++) {
                if (mCloudAccounts.get(i).getId() == account.getId()) {
                    mCloudAccounts.remove(i);
                    mCloudAccounts.add(account);
                    break;
                }
            }
        }
    }

    /**
     * Uses List.remove(Object), which matches through equals rather than by id.
     */
    private void removeCloudAccount(CloudAccount account) {
        synchronized (lock) {
            mCloudAccounts.remove(account);
        }
    }

    private void addCloudAccount(CloudAccount account) {
        synchronized (lock) {
            mCloudAccounts.add(account);
        }
    }

    public List<Pair<String, CloudResourcePackage>> importResPackFromUsb(Context context) throws NoStorageException, NoResourcePkgsFound {
        return CloudService.importResPackFromUsb(context);
    }

    public List<Pair<String, CloudResourcePackage>> importResPackFromFiles(Context context, List<File> files) throws NoStorageException, NoResourcePkgsFound {
        return CloudService.importResPackFromFiles(context, files);
    }

    /**
     * Searches by id under the lock and returns a clone; throws CloudAccountNoFound when no cached
     * account has that id, including when the cache is empty.
     */
    public CloudAccount findCloudAccount(long id) throws CloudAccountNoFound {
        synchronized (lock) {
            for (CloudAccount account : mCloudAccounts) {
                if (account.getId() == id) {
                    return CloudUtil.cloneAccount(account);
                }
            }
            throw new CloudAccountNoFound();
        }
    }

    /**
     * Probes the op lock by acquiring and immediately releasing it; the probe itself briefly holds
     * the lock, and the answer may change before the caller acts.
     */
    public boolean isBusy() {
        try {
            opLockOn();
            opLockOff();
            return false;
        } catch (CloudServiceBusy cloudServiceBusy) {
            return true;
        }
    }

    public String getCloudGuideHtmlUrl() {
        return CloudService.getCloudGuideHtmlUrl();
    }

    public void downloadResPkgs(Context context, String url, final long size, ICallBack<Integer> progressCb, ICallBack<File> completeCb, ICallBack<Throwable> errorCb) {
        CloudService.downloadResPkgs(context, url, size, progressCb, completeCb, errorCb);
    }

    /**
     * On subscription, takes the op lock and blocks on the service's push stream, relaying its
     * events. At progress 100 the cache is replaced by the accounts whose state is IMPORT_SUCCESS,
     * and the subscriber receives clones of those while other pairs pass through unchanged.
     */
    public Observable<ProgressDataWrapper<List<Pair<CloudAccount, ECloudImportState>>>> pushResPack(final Pair<String, CloudResourcePackage> pkg, final String activationCode) {
        return Observable.unsafeCreate(new Observable.OnSubscribe<ProgressDataWrapper<List<Pair<CloudAccount, ECloudImportState>>>>() {
            @Override
            public void call(final Subscriber<? super ProgressDataWrapper<List<Pair<CloudAccount, ECloudImportState>>>> s) {
                final Subscriber<? super ProgressDataWrapper<List<Pair<CloudAccount, ECloudImportState>>>> subscriber = SafeSubscriberUtil.subscriber(s);
                try {
                    opLockOn();
                    CloudService.pushResPack(pkg, activationCode).toBlocking().subscribe(new Observer<ProgressDataWrapper<List<Pair<CloudAccount, ECloudImportState>>>>() {
                        @Override
                        public void onCompleted() {
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onError(Throwable e) {
                            subscriber.onError(e);
                        }

                        @Override
                        public void onNext(ProgressDataWrapper<List<Pair<CloudAccount, ECloudImportState>>> info) {
                            if (info.getProgress() == 100) {
                                List<CloudAccount> successAcc = new ArrayList<>();
                                List<Pair<CloudAccount, ECloudImportState>> datasCopy = new ArrayList<>();
                                for (Pair<CloudAccount, ECloudImportState> item : info.getData()) {
                                    if (item.second == ECloudImportState.IMPORT_SUCCESS) {
                                        successAcc.add(item.first);
                                        datasCopy.add(new Pair<>(CloudUtil.cloneAccount(item.first), item.second));
                                    } else {
                                        datasCopy.add(item);
                                    }
                                }
                                // The cache keeps the service's own objects and only the emitted
                                // list holds clones; one IMPORT_SUCCESS pair plus one
                                // ALREADY_EXISTS pair leaves a cache of one account.
                                setCloudAccounts(successAcc);
                                subscriber.onNext(new ProgressDataWrapper<>(info.isCompleted(), info.getProgress(), info.getMessage(), datasCopy));
                            } else {
                                subscriber.onNext(info);
                            }
                        }
                    });
                    // Released only after the blocking subscribe returns, so the lock covers the
                    // whole push.
                    opLockOff();
                } catch (CloudServiceBusy e) {
                    subscriber.onError(e);
                } catch (Exception e) {
                    opLockOff();
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * On subscription, pulls from the service, replaces the cache and emits one deep-copied list
     * before completing; any failure goes to onError.
     */
    public Observable<List<CloudAccount>> pullCloudAccounts() {
        return Observable.unsafeCreate(new Observable.OnSubscribe<List<CloudAccount>>() {
            @Override
            public void call(Subscriber<? super List<CloudAccount>> subscriber) {
                try {
                    subscriber = SafeSubscriberUtil.subscriber(subscriber);
                    pullAccountsInternal();
                    subscriber.onNext(getCloudAccounts());
                    subscriber.onCompleted();
                } catch (Exception e) {
                    if (subscriber != null) {
                        subscriber.onError(e);
                    }
                }
            }
        });
    }

    /**
     * Sends a refresh request for clones of all cached accounts and stores the result in the
     * cache; completes without emitting an item, and with an empty cache completes without calling
     * the service.
     */
    public Observable<ProgressDataWrapper> requestRefreshCloudAccounts() {
        return Observable.unsafeCreate(new Observable.OnSubscribe<ProgressDataWrapper>() {
            @Override
            public void call(final Subscriber<? super ProgressDataWrapper> s) {
                final Subscriber<? super ProgressDataWrapper> subscriber = SafeSubscriberUtil.subscriber(s);
                try {
                    requestRefreshAccountsInternal();
                    subscriber.onCompleted();
                } catch (Exception e) {
                    if (subscriber != null) {
                        subscriber.onError(e);
                    }
                }
            }
        });
    }

    /**
     * Asks the service to refresh one account without touching the cache or the op lock; a null
     * account sends an empty list.
     */
    public Observable<ProgressDataWrapper> requestRefreshSingleAccount(final CloudAccount account) {
        return Observable.unsafeCreate(new Observable.OnSubscribe<ProgressDataWrapper>() {

            @Override
            public void call(final Subscriber<? super ProgressDataWrapper> s) {

                final Subscriber<? super ProgressDataWrapper> subscriber = SafeSubscriberUtil.subscriber(s);

                try {
                    List<CloudAccount> cloudAccounts = new ArrayList<>();
                    if (account != null) {
                        cloudAccounts.add(account);
                    }
                    CloudService.requestRefreshSingleCloudAccount(cloudAccounts);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    if (subscriber != null) {
                        subscriber.onError(e);
                    }
                }
            }
        });
    }

    /**
     * Refreshes all cached accounts under the op lock and emits a deep copy of the result; the
     * lock is released only after onCompleted returns.
     */
    public Observable<List<CloudAccount>> refreshCloudAccounts() {
        return Observable.unsafeCreate(new Observable.OnSubscribe<List<CloudAccount>>() {
            @Override
            public void call(Subscriber<? super List<CloudAccount>> subscriber) {
                try {
                    subscriber = SafeSubscriberUtil.subscriber(subscriber);
                    opLockOn();
                    refreshAccountsInternal();
                    subscriber.onNext(getCloudAccounts());
                    subscriber.onCompleted();
                    opLockOff();
                } catch (CloudServiceBusy e) {
                    if (subscriber != null) {
                        subscriber.onError(e);
                    }
                } catch (Exception e) {
                    opLockOff();
                    if (subscriber != null) {
                        subscriber.onError(e);
                    }
                }
            }
        });
    }

    /**
     * Under the op lock, relays the service's progress for one account; at progress 100 the cached
     * entry with the same id is replaced by a clone of the returned data before that event is
     * passed on.
     */
    public Observable<ProgressDataWrapper<CloudAccount>> refreshSingleAccount(final CloudAccount account) {
        return Observable.unsafeCreate(new Observable.OnSubscribe<ProgressDataWrapper<CloudAccount>>() {
            @Override
            public void call(final Subscriber<? super ProgressDataWrapper<CloudAccount>> s) {
                final Subscriber<? super ProgressDataWrapper<CloudAccount>> subscriber = SafeSubscriberUtil.subscriber(s);
                try {
                    opLockOn();
                    CloudService.refreshSingleCloudAccount(account).toBlocking().subscribe(new Observer<ProgressDataWrapper<CloudAccount>>() {
                        @Override
                        public void onCompleted() {
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onError(Throwable e) {
                            subscriber.onError(e);
                        }

                        @Override
                        public void onNext(ProgressDataWrapper<CloudAccount> info) {
                            if (info.getProgress() == 100) {
                                replaceCloudAccount(CloudUtil.cloneAccount(info.getData()));
                            }
                            subscriber.onNext(info);
                        }
                    });
                    opLockOff();
                } catch (CloudServiceBusy e) {
                    if (subscriber != null) {
                        subscriber.onError(e);
                    }
                } catch (Exception e) {
                    opLockOff();
                    if (subscriber != null) {
                        subscriber.onError(e);
                    }
                }
            }
        });
    }

    /**
     * Looks up the account eagerly, so CloudAccountNoFound is thrown by this call rather than
     * delivered to onError; the clone found is what the service removes and what is later dropped
     * from the cache.
     */
    public Observable<ProgressDataWrapper> removeSingleCloudAccount(final CloudAccount account) throws CloudAccountNoFound {
        final CloudAccount accountInternal = findCloudAccount(account.getId());
        return Observable.unsafeCreate(new Observable.OnSubscribe<ProgressDataWrapper>() {
            @Override
            public void call(final Subscriber<? super ProgressDataWrapper> s) {
                final Subscriber<? super ProgressDataWrapper> subscriber = SafeSubscriberUtil.subscriber(s);
                try {
                    opLockOn();
                    CloudService.removeSingleCloudAccount(accountInternal).toBlocking().subscribe(new Observer<ProgressDataWrapper>() {
                        @Override
                        public void onCompleted() {
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onError(Throwable e) {
                            subscriber.onError(e);
                        }

                        @Override
                        public void onNext(ProgressDataWrapper info) {
                            // Only the progress-100 event removes the cached entry; earlier events
                            // are relayed as they are.
                            if (info.getProgress() == 100) {
                                removeCloudAccount(accountInternal);
                            }
                            subscriber.onNext(info);
                        }
                    });
                    opLockOff();
                } catch (CloudServiceBusy e) {
                    if (subscriber != null) {
                        subscriber.onError(e);
                    }
                } catch (Exception e) {
                    opLockOff();
                    if (subscriber != null) {
                        subscriber.onError(e);
                    }
                }
            }
        });
    }

    /**
     * Under the op lock, relays the service's removal progress and empties the cache when progress
     * reaches 100.
     */
    public Observable<ProgressDataWrapper> removeAllCloudAccounts() {
        return Observable.unsafeCreate(new Observable.OnSubscribe<ProgressDataWrapper>() {
            @Override
            public void call(final Subscriber<? super ProgressDataWrapper> s) {
                final Subscriber<? super ProgressDataWrapper> subscriber = SafeSubscriberUtil.subscriber(s);
                try {
                    opLockOn();
                    CloudService.removeAllCloudAccounts().toBlocking().subscribe(new Observer<ProgressDataWrapper>() {
                        @Override
                        public void onCompleted() {
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onError(Throwable e) {
                            subscriber.onError(e);
                        }

                        @Override
                        public void onNext(ProgressDataWrapper info) {
                            if (info.getProgress() == 100) {
                                setCloudAccounts(new ArrayList<CloudAccount>());
                            }
                            subscriber.onNext(info);
                        }
                    });
                    opLockOff();
                } catch (CloudServiceBusy e) {
                    if (subscriber != null) {
                        subscriber.onError(e);
                    }
                } catch (Exception e) {
                    opLockOff();
                    if (subscriber != null) {
                        subscriber.onError(e);
                    }
                }
            }
        });
    }

    ////////////////////////////hot keys ///////////////////////////

    ArrayList<HotKey> mHotKey = new ArrayList<>();

    private void setPopularKeys(List<HotKey> keys) {
    }

    Observable<ResponseDataList<HotKey>> fetchHotKey() {
        return Observable.unsafeCreate(new Observable.OnSubscribe<ResponseDataList<HotKey>>() {
            @Override
            public void call(Subscriber<? super ResponseDataList<HotKey>> s) {
                final Subscriber<? super ResponseDataList<HotKey>> subscriber = SafeSubscriberUtil.subscriber(s);
                CloudService.fetchMostPopularKeys().toBlocking().subscribe(new rx.Subscriber<ResponseDataList<HotKey>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ResponseDataList<HotKey> hotKeyResponseDataList) {
                    }
                });
            }
        });
    }

    /**
     * Reads the refresh settings as JSON from user preferences; a missing or empty string or a
     * parse failure yields a default CloudRefreshAttr, so the result is never null. Logs the
     * settings on every call, which means every loop pass.
     */
    private CloudRefreshAttr getCloudRefreshAttr() {
        CloudRefreshAttr cloudRefreshAttr = null;
        try {
            String cloudRefreshStr = UserPreferences.getInstance().getString(PreferenceConstant.CLOUD_REFRESH_ATTR_KEY, null);
            if (!TextUtils.isEmpty(cloudRefreshStr)) {
                cloudRefreshAttr = GsonUtil.getGson().fromJson(cloudRefreshStr, CloudRefreshAttr.class);
            }
        } catch (Exception e) {
        }
        if (null == cloudRefreshAttr) {
            cloudRefreshAttr = new CloudRefreshAttr();
        }
        Timber.i("cloudRefreshAttr:%s", GsonUtil.getGson().toJson(cloudRefreshAttr));
        return cloudRefreshAttr;
    }

}
