/*
 * Wraps the cloud-account server calls of CloudRefreshServer in RxJava Observables that stream
 * ProgressDataWrapper steps to the caller. These cover registering a new account, refreshing one
 * or several accounts, removing one or all accounts, and importing a resource package. Register
 * and refresh flows can ping the server through the GlobalCloudManager callback first. When a
 * refresh is still pending, they poll the account status in a blocking loop until it reaches a
 * final status or the configured query limit. Results are written back into the caller's
 * CloudAccount objects, which are changed in place while the stream runs. A single lazily built
 * instance holds the application context, canRefresh and finish take and release one named state
 * lock, and a separate helper runs a ranged HTTP GET.
 */
package com.mm.c.cloud.cloud;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.mm.c.cloud.CloudAccount;
import com.mm.c.cloud.CloudUtil;
import com.mm.c.cloud.ECloudImportState;
import com.mm.c.cloud.EnumCloudAcctStatus;
import com.mm.c.cloud.R;
import com.mm.c.cloud.exception.CloudException;
import com.mm.c.cloud.exception.NoCloudAccountImport;
import com.mm.c.cloud.exception.RemoveCloudFail;
import com.mm.c.cloud.help.RetrofitHelper;
import com.mm.c.cloud.lib.api.ProgressDataWrapper;
import com.mm.c.cloud.lib.api.response.ResponseDataList;
import com.mm.c.cloud.lib.api.utils.RetrofitUtils;
import com.mm.c.cloud.lib.common.preferences.UserPreferences;
import com.mm.c.cloud.lib.logger.LogUtils;
import com.mm.c.cloud.lib.logger.TimberUtils;
import com.mm.c.cloud.lib.misc.constant.PreferenceConstant;
import com.mm.c.cloud.lib.misc.lock.LockManager;
import com.mm.c.cloud.lib.misc.utils.GsonUtil;
import com.mm.c.cloud.lib.misc.utils.ProgressUtils;
import com.mm.c.cloud.lib.model.cloud.CloudRefreshAttr;
import com.mm.c.cloud.lib.model.cloud.throwable.CloudRefreshException;
import com.mm.c.cloud.manager.GlobalCloudManager;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.valor.mfc.vms.api.model.cloud.CloudAcctDo;
import com.valor.mfc.vms.api.model.cloud.ECloudAcctStatus;
import com.valor.mfc.vms.api.model.cloud.ELoginType;
import com.valor.mfc.vms.api.model.common.response.ResponseStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

import timber.log.Timber;

/**
 * The Observable-returning methods build cold streams with Observable.create. No server call
 * happens until subscription, and each new subscription runs the whole flow again, including its
 * ping and its request.
 */
public class CloudNewManager {
    private static final String TAG = CloudNewManager.class.getSimpleName();
    /**
     * Stays null until the first init or getInstance call, and is set only once after that.
     */
    private static CloudNewManager instance = null;
    /**
     * Key passed to LockManager by both canRefresh and finish. Any other code that uses the same
     * string shares this lock.
     */
    public static final String CLOUD_REFRESH_LOCK = "cloud_refresh_lock";
    /**
     * Application context taken at construction. Every user-visible progress and error message in
     * this class is resolved through it.
     */
    private Context context;

    /**
     * Starts as a default object and is replaced by getCloudRefreshAttr each time a poll starts.
     * Because the class is a singleton, concurrent polls share and overwrite this one field.
     */
    private CloudRefreshAttr mCloudRefreshAttr = new CloudRefreshAttr();

    /**
     * Builds the instance only while it is null, so later calls have no effect.
     */
    public static void init() {
        if (null == instance) {
            instance = new CloudNewManager();
        }
    }

    /**
     * Reads the application from the GlobalCloudManager callback, so that callback has to be
     * available before the first init or getInstance call.
     */
    private CloudNewManager() {
        context = GlobalCloudManager.getInstance().getCallback().getApplication();

    }

    /**
     * Takes the class lock only while no instance exists, then delegates to init. After the first
     * call, it returns the same object without locking.
     */
    public static CloudNewManager getInstance() {
        if (null == instance) {
            synchronized (CloudNewManager.class) {
                init();
            }
        }

        return instance;
    }

    /**
     * Convenience overload that always pings the server before sending the refresh request.
     */
    public Observable<ProgressDataWrapper> rxRequestRemoteUpdateAcctNew(final ArrayList<Long> cloudAccountIds) {
        return rxRequestRemoteUpdateAcctNew(cloudAccountIds, true);
    }

    /**
     * The handler runs on subscription, on whatever thread subscribes, with the subscriber that
     * Observable.create hands in.
     */
    public Observable<ProgressDataWrapper> rxRequestRemoteUpdateAcctNew(final ArrayList<Long> cloudAccountIds, final boolean withServerCheck) {
        return Observable.create(subscriber -> handleRequestRemoteUpdateNew(cloudAccountIds, subscriber, withServerCheck));
    }

    /**
     * Asks the server to refresh the given account ids as a single request. The subscriber
     * completes only when both retCode and errCode are 0; any other status, including null, ends
     * in a CloudRefreshException. Any error from the request is passed through unchanged.
     */
    private void handleRequestRemoteUpdateNew(final ArrayList<Long> cloudAccountIds, Subscriber<? super ProgressDataWrapper> subscriber,
                                           boolean withServerCheck) {

        // Any exception from the ping is replaced by a RuntimeException with the
        // server_unreachable text, so the original cause is not passed on and no refresh request
        // is sent.
        try {
            if (withServerCheck) {
                GlobalCloudManager.getInstance().getCallback().doAutherServerPing();
            }
        } catch (Exception e) {
            subscriber.onError(new RuntimeException(context.getString(R.string.server_unreachable)));
            return;
        }

        // No onNext item is ever emitted here, so subscribers get only a completion or an error
        // and no progress steps.
        CloudRefreshServer.getInstance().rxRequestCloudRefresh(cloudAccountIds,"")
                .subscribe(new Action1<ResponseStatus>() {
                    @Override
                    public void call(ResponseStatus responseStatus) {
                        if (responseStatus != null && responseStatus.getRetCode() == 0 && responseStatus.getErrCode() == 0){
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new CloudRefreshException(context.getString(R.string.cloud_remote_synchronizing_failed)));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        subscriber.onError(throwable);
                    }
                });
    }

    /**
     * Emits a 50% step first, then a final 100% step only when the delete-all request succeeds.
     */
    public Observable<ProgressDataWrapper<CloudAccount>> rxRemoteRemoveAllAcctNew(final boolean delFlag) {
        return Observable.create(new Observable.OnSubscribe<ProgressDataWrapper<CloudAccount>>() {
            @Override
            public void call(Subscriber<? super ProgressDataWrapper<CloudAccount>> subscriber) {
                subscriber.onNext(new ProgressDataWrapper<>(false, 50, context.getString(R.string.cloud_remove_process)));
                CloudRefreshServer.getInstance().rxCloudDelAll().subscribe(new Action1<ResponseStatus>() {
                    @Override
                    public void call(ResponseStatus responseStatus) {
                        // Success needs a non-null status whose retCode and errCode are both 0.
                        // Anything else ends in RemoveCloudFail without the 100% item.
                        if (responseStatus != null && responseStatus.getRetCode() == 0 && responseStatus.getErrCode() == 0){
                            subscriber.onNext(new ProgressDataWrapper<>(true, 100, context.getString(R.string.cloud_remove_completed)));
                            subscriber.onCompleted();
                        }else {
                            subscriber.onError(new RemoveCloudFail());
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        subscriber.onError(throwable);
                        LogUtils.i(TAG,throwable.getMessage());

                        if (throwable instanceof RetrofitError){
                            subscriber.onNext(new ProgressDataWrapper<>(true, 100, context.getString(R.string.cloud_remove_failed)));
                        } else {
                            subscriber.onNext(new ProgressDataWrapper<>(true, 100, context.getString(R.string.cloud_remove_partial)));
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns the result of acquireStateLock for CLOUD_REFRESH_LOCK. Together with finish, it
     * brackets a refresh so that only the holder of the lock proceeds.
     */
    public boolean canRefresh() {
        return LockManager.getInstance(GlobalCloudManager.getInstance().getCallback().getApplication())
                .acquireStateLock(CLOUD_REFRESH_LOCK);
    }

    /**
     * Releases the same named lock taken by canRefresh and returns what releaseStateLock reports.
     */
    public boolean finish() {
        return LockManager.getInstance(GlobalCloudManager.getInstance().getCallback().getApplication()).releaseStateLock(CLOUD_REFRESH_LOCK);
    }

    /**
     * Registers a new account and then refreshes it, reporting 5, 10, 20 and 30 before handing the
     * rest of the range to rxRemoteUpdateAcct. The two checks below run when this method is
     * called, not on subscription, so a rejected account gets an error Observable straight away.
     */
    public Observable<ProgressDataWrapper<CloudAccount>> rxRemoteAddAndUpdateAcct(final CloudAccount cloudAccount) {
        // TextUtils.isEmpty treats null and "" alike, so an account with no crypto password is
        // refused here before any server call.
        if (TextUtils.isEmpty(cloudAccount.getCryptoPassword())) {
            return Observable.error(new CloudRefreshException("Invalid new cloud account!"));
        }

        if (!CloudUtil.isSupportedSite(cloudAccount.getSite())) {
            return Observable.error(new CloudRefreshException(context.getString(R.string.cloud_site_not_supported)));
        }

        // Account and alias are read before registration, because the success branch overwrites
        // the account field with the server's value.
        final String account = cloudAccount.getAccount();
        final String accountAlias = cloudAccount.getAlias();
        return Observable.create(subscriber -> {
            // This first step carries the account object. Every later step in this chain also
            // carries the same, increasingly updated instance.
            subscriber.onNext(new ProgressDataWrapper<CloudAccount>(false, 5,
                    context.getString(R.string.cloud_verifying_account), cloudAccount));

            try {
                // Unlike the refresh flows, registration always pings and has no flag to skip it.
                // A failed ping ends the stream with the server_unreachable text.
                GlobalCloudManager.getInstance().getCallback().doAutherServerPing();
            } catch (Exception e) {
                subscriber.onError(new RuntimeException(context.getString(R.string.server_unreachable)));
                return;
            }

            subscriber.onNext(new ProgressDataWrapper<CloudAccount>(false, 10,
                    context.getString(R.string.cloud_verifying_account), cloudAccount));

            // The registration sends the site, the account, the alias and the crypto password,
            // with login type UNENCRYPTED. Its reply drives the rest of the chain.
            Observable<ProgressDataWrapper<CloudAccount>> observable = CloudRefreshServer
                    .getInstance()
                    .rxCloudReg(cloudAccount.getSite(), account, accountAlias, ELoginType.UNENCRYPTED, account,cloudAccount.getCryptoPassword())
                    .flatMap(responseDataSingle -> {
                        subscriber.onNext(new ProgressDataWrapper<CloudAccount>(false, 20,
                                context.getString(R.string.cloud_account_saving), cloudAccount));
                        // A null reply or a reply without a result ends the stream with the
                        // login-failed text, without the 30% step.
                        if (responseDataSingle != null && responseDataSingle.getResult() != null) {
                            CloudAcctDo cloudAcctDo = responseDataSingle.getResult();
                            // ECloudAcctStatus.valueOf throws IllegalArgumentException for a
                            // status string that is not an enum constant. Rx turns this into an
                            // error, as it does for the explicit throw below. Any known status
                            // other than LOGIN_SUCCESS emits a 30% step and then fails with
                            // "CloudLoginFailed".
                            if (ECloudAcctStatus.valueOf(cloudAcctDo.getRefreshStatus()) != ECloudAcctStatus.LOGIN_SUCCESS) {
                                subscriber.onNext(new ProgressDataWrapper<CloudAccount>(false, 30,
                                        context.getString(R.string.taskstate_login_failed), cloudAccount));
                                throw new RuntimeException("CloudLoginFailed");
                            } else {
                                // The id and account name come from the server's record, so the
                                // following refresh uses the server-assigned id.
                                cloudAccount.setId(cloudAcctDo.getCid());
                                cloudAccount.setAccount(cloudAcctDo.getAcct());
                                cloudAccount.setAlias(cloudAccount.getAlias());

                                // Clearing the password means that calling
                                // rxRemoteAddAndUpdateAcct again with the same object fails the
                                // empty-password check at once.
                                cloudAccount.setCryptoPassword("");

                                Log.i(TAG, "current threadId :" + Thread.currentThread().getId());
                                return Observable.just(cloudAccount);
                            }
                        } else {
                            throw new RuntimeException(context.getString(R.string.taskstate_login_failed));
                        }
                    })
                    .flatMap(acct -> {
                        subscriber.onNext(new ProgressDataWrapper<CloudAccount>(false, 30,
                                context.getString(R.string.cloud_remote_synchronizing), cloudAccount));

                        // The chained refresh reports within 30..100, and withServerCheck is
                        // true, so the server is pinged a second time.
                        return rxRemoteUpdateAcct(cloudAccount, true, 30, 100);
                    });

            // Forwards every event of the chain to the outer subscriber. Completion of the chained
            // refresh therefore completes this stream, and an error at any stage ends it.
            observable.subscribe(subscriber::onNext, subscriber::onError, subscriber::onCompleted);

        });
    }

    /**
     * Refreshes over the full 0..100 range and always pings first.
     */
    public Observable<ProgressDataWrapper<CloudAccount>> rxRemoteUpdateAcct(final CloudAccount cloudAccount) {
        return rxRemoteUpdateAcct(cloudAccount, true, 0, 100);
    }

    /**
     * fromProgress and toProgress set the window the refresh reports in. The fixed steps 10, 30,
     * 90 and 100 are passed with them to ProgressUtils.relativeProgress.
     */
    public Observable<ProgressDataWrapper<CloudAccount>> rxRemoteUpdateAcct(final CloudAccount cloudAccount, final boolean withServerCheck,
                                                                            final int fromProgress, final int toProgress) {

        return Observable.create(new Observable.OnSubscribe<ProgressDataWrapper<CloudAccount>>() {
            @Override
            public void call(Subscriber<? super ProgressDataWrapper<CloudAccount>> subscriber) {
                handleRemoteUpdate(cloudAccount, subscriber, withServerCheck, fromProgress, toProgress);
            }
        });
    }

    /**
     * Runs one account refresh and writes the outcome into cloudAccount. Errors here leave the
     * account's fields untouched, unlike handleRemoteUpdateNew.
     */
    private void handleRemoteUpdate(CloudAccount cloudAccount, Subscriber<? super ProgressDataWrapper<CloudAccount>> subscriber,
                                    boolean withServerCheck, int fromProgress, int toProgress) {

        // Captured once for the log lines in the final callbacks.
        final String accountAlias = cloudAccount.getAlias();

        // The start step is emitted before the site check, so an unsupported site still yields one
        // progress item before its error.
        subscriber.onNext(new ProgressDataWrapper<CloudAccount>(false, fromProgress,
                context.getString(R.string.cloud_remote_synchronizing), cloudAccount));

        // check whether cloud site is supported; if not, error out
        if (!CloudUtil.isSupportedSite(cloudAccount.getSite())) {
            subscriber.onError(new RuntimeException(context.getString(R.string.cloud_site_not_supported)));
            return;
        }

        // With withServerCheck false the ping is skipped. Otherwise, any ping exception ends the
        // stream with the server_unreachable text, and no refresh request is sent.
        try {
            if (withServerCheck) {
                GlobalCloudManager.getInstance().getCallback().doAutherServerPing();
            }
        } catch (Exception e) {
            subscriber.onError(new RuntimeException(context.getString(R.string.server_unreachable)));
            return;
        }

        subscriber.onNext(new ProgressDataWrapper<CloudAccount>(false,
                ProgressUtils.relativeProgress(fromProgress, toProgress, 10),
                context.getString(R.string.cloud_remote_synchronizing), cloudAccount));
        // The refresh reply decides whether the result is final at once or has to be polled for.
        CloudRefreshServer.getInstance()
                .rxCloudRefresh(cloudAccount.getSite(), cloudAccount.getId(),"")
                .flatMap(responseDataSingle -> {
                    subscriber.onNext(new ProgressDataWrapper<CloudAccount>(false,
                            ProgressUtils.relativeProgress(fromProgress, toProgress, 30),
                            context.getString(R.string.cloud_remote_synchronizing), cloudAccount));
                    // A null result makes getResult().getRefreshStatus() throw, and an unknown
                    // status string makes valueOf throw; both reach the error callback.
                    // REFRESH_SUCCESS passes the record straight through, reported one point below
                    // the 90 step.
                    if (ECloudAcctStatus.valueOf(responseDataSingle.getResult().getRefreshStatus()) == ECloudAcctStatus.REFRESH_SUCCESS) {
                        subscriber.onNext(new ProgressDataWrapper<CloudAccount>(false,
                                ProgressUtils.relativeProgress(fromProgress, toProgress, 90) - 1,
                                context.getString(R.string.cloud_remote_synchronizing), cloudAccount));
                        // Passing the record through as-is sends it directly to the subscribe
                        // callback, which derives the account status.
                        return Observable.just(responseDataSingle.getResult());
                    } else if (ECloudAcctStatus.valueOf(responseDataSingle.getResult().getRefreshStatus()) == ECloudAcctStatus.LOGIN_FAILED
                            || ECloudAcctStatus.valueOf(responseDataSingle.getResult().getRefreshStatus()) == ECloudAcctStatus.REFRESH_FAILED
                            || ECloudAcctStatus.valueOf(responseDataSingle.getResult().getRefreshStatus()) == ECloudAcctStatus.NOT_REG
                            || ECloudAcctStatus.valueOf(responseDataSingle.getResult().getRefreshStatus()) == ECloudAcctStatus.PASSWORD_INVALID) {
                        //添加刷新结束的情况
                        subscriber.onNext(new ProgressDataWrapper<CloudAccount>(false,
                                ProgressUtils.relativeProgress(fromProgress, toProgress, 90) - 1,
                                context.getString(R.string.cloud_remote_synchronizing), cloudAccount));
                        return Observable.just(responseDataSingle.getResult());
                    } else {
                        // Any status not listed above, such as REFRESHING, WAIT_FOR_REFRESH or
                        // EXPIRED, is polled for. The poll is handed this subscriber so that it
                        // reports progress between the 30 and 90 steps.
                        return waitRemoteRefreshData(cloudAccount,
                                ProgressUtils.relativeProgress(fromProgress, toProgress, 30),
                                ProgressUtils.relativeProgress(fromProgress, toProgress, 90),
                                subscriber);


                    }

                })
                .subscribe(cloudAcctDo -> {
                            // Both dates get the same instant, and they are set only when a record
                            // arrives, whatever its status.
                            Date now = new Date();
                            cloudAccount.setRefreshDate(now);
                            cloudAccount.setUpdateDate(now);
                            cloudAccount.setRemoteRefreshTime(cloudAcctDo.getRefreshTime());
                            cloudAccount.setVideoCount(cloudAcctDo.getFileCount());
                            // Only EXPIRED and REFRESH_SUCCESS map to their own local status;
                            // everything else becomes CHECK_FAILED. For example, PASSWORD_INVALID
                            // passes through the flatMap, ends as CHECK_FAILED and still completes
                            // normally with a done item.
                            if (cloudAcctDo.getRefreshStatus().equalsIgnoreCase(ECloudAcctStatus.EXPIRED.name())) {
                                cloudAccount.setStatus(EnumCloudAcctStatus.EXPIRED);
                            } else if (cloudAcctDo.getRefreshStatus().equalsIgnoreCase(ECloudAcctStatus.REFRESH_SUCCESS.name())) {
                                cloudAccount.setStatus(EnumCloudAcctStatus.NORMAL);
                            } else {
                                cloudAccount.setStatus(EnumCloudAcctStatus.CHECK_FAILED);
                            }
                            cloudAccount.setCloudChecksum(cloudAcctDo.getChecksum());

                            Timber.d("refresh complete, account:[%s]", accountAlias);

                            // The done flag is true only on this final item, which carries the
                            // updated account.
                            subscriber.onNext(new ProgressDataWrapper<CloudAccount>(true,
                                    ProgressUtils.relativeProgress(fromProgress, toProgress, 100),
                                    context.getString(R.string.cloud_synchronize_completed), cloudAccount));
                            subscriber.onCompleted();
                        }, throwable -> {
                            // The error is logged and forwarded as-is; the account keeps its
                            // earlier dates and status.
                            TimberUtils.e(throwable, "refresh error:[%s]", accountAlias);
                            subscriber.onError(throwable);
                        }
                );
    }

    /**
     * wait remote refresh process for the given cloud account, and refresh cloud account only after success
     *
     * @param cloudAccount     cloud account to wait for
     * @param baseProgress     base progress to wait
     * @param maxProgress      maximum progress to wait
     * @param progressSubscriber  progressSubscriber to pass progress events
     */
    private Observable<CloudAcctDo> waitRemoteRefreshData(final CloudAccount cloudAccount, int baseProgress,
                                                         int maxProgress, final Subscriber<? super ProgressDataWrapper<CloudAccount>> progressSubscriber) {
        // Reloads the polling settings on each call, so a changed preference takes effect at the
        // next wait.
        mCloudRefreshAttr = getCloudRefreshAttr();

        // The query interval is stored in seconds; for example, 3 becomes 3000 ms. The same value
        // is used both for the sleep and for the latch timeout.
        final long queryIntervalMillis = TimeUnit.SECONDS.toMillis(mCloudRefreshAttr.getQueryInterval());
        final long queryTimes = mCloudRefreshAttr.getQueryTimes();

        // poll the remote sync status until it finishes or the query limit is reached
        return Observable.create(subscriber -> {
                            // isCompleted is a one-element array because the reply lambdas cannot
                            // assign a captured local variable, but they can change an array
                            // element.
                            int queryCnt = 0;
                            final boolean[] isCompleted = new boolean[]{false};
                            // Each pending round moves progress 5 points from baseProgress, capped
                            // at maxProgress. With base 30 and max 90, rounds 1, 2 and 3 report
                            // 35, 40 and 45, and round 12 onward reports 90.
                            int eachProgress = 5;
                            while ((queryCnt < queryTimes) && !isCompleted[0]) {
                                ++queryCnt;
                                // The sleep comes before the query, so even the first status check
                                // waits one full interval after the refresh reply.
                                SystemClock.sleep(queryIntervalMillis);

                                // A per-round copy of the counter, because the lambdas can capture
                                // only effectively final values.
                                final int finalQueryCnt = queryCnt;
                                // The latch lets the loop wait for this round's reply. A round can
                                // therefore take up to two intervals: the sleep plus the bounded
                                // await.
                                final CountDownLatch latch = new CountDownLatch(1);
                                CloudRefreshServer.getInstance().rxQueryListWithAccount(cloudAccount.getSite(), cloudAccount.getId(),
                                        "", false)
                                        .subscribe(
                                                responseDataList -> {
                                                    // Only the first record of the returned list is
                                                    // examined.
                                                    if (responseDataList != null && responseDataList.getResult() != null
                                                            && !responseDataList.getResult().isEmpty()) {
                                                        CloudAcctDo cloudStatusDo = responseDataList.getResult().get(0);
                                                        ECloudAcctStatus acctStatus = ECloudAcctStatus.valueOf(cloudStatusDo.getRefreshStatus());
                                                        // REFRESH_SUCCESS and EXPIRED end the wait. The
                                                        // progress subscriber gets maxProgress minus one,
                                                        // and then the record is emitted and completed,
                                                        // which feeds the caller's final callback.
                                                        if (acctStatus == ECloudAcctStatus.REFRESH_SUCCESS ||
                                                                acctStatus == ECloudAcctStatus.EXPIRED) {
                                                            isCompleted[0] = true;
                                                            if (progressSubscriber != null) {
                                                                progressSubscriber.onNext(new ProgressDataWrapper<CloudAccount>(false,
                                                                        maxProgress - 1, context.getString(R.string.cloud_remote_synchronizing),
                                                                        cloudAccount));
                                                            }

                                                            subscriber.onNext(cloudStatusDo);
                                                            subscriber.onCompleted();
                                                        } else if (acctStatus == ECloudAcctStatus.REFRESHING ||
                                                                acctStatus == ECloudAcctStatus.WAIT_FOR_REFRESH) {
                                                            ProgressDataWrapper<CloudAccount> progressInfo =
                                                                    new ProgressDataWrapper<>(false,
                                                                            Math.min(baseProgress + eachProgress * finalQueryCnt, maxProgress),
                                                                            context.getString(R.string.cloud_remote_synchronizing));
                                                            if (progressSubscriber != null) {
                                                                progressSubscriber.onNext(progressInfo);
                                                            }
                                                        } else {
                                                            TimberUtils.e("remote synchronization failed");
                                                            isCompleted[0] = true;
                                                            subscriber.onError(new CloudRefreshException(
                                                                    context.getString(R.string.cloud_remote_synchronizing_failed)));
                                                        }
                                                        latch.countDown();
                                                    } else {
                                                        ProgressDataWrapper<CloudAccount> progressInfo =
                                                                new ProgressDataWrapper<>(false,
                                                                        Math.min(baseProgress + eachProgress * finalQueryCnt, maxProgress),
                                                                        context.getString(R.string.cloud_remote_synchronizing));
                                                        if (progressSubscriber != null) {
                                                            progressSubscriber.onNext(progressInfo);
                                                        }
                                                        latch.countDown();
                                                    }
                                                }, throwable -> {
                                                    TimberUtils.e(throwable, "request remote cloud refresh error");
                                                    ProgressDataWrapper<CloudAccount> progressInfo =
                                                            new ProgressDataWrapper<>(false,
                                                                    Math.min(baseProgress + eachProgress * finalQueryCnt, maxProgress),
                                                                    context.getString(R.string.cloud_remote_synchronizing));
                                                    if (progressSubscriber != null) {
                                                        progressSubscriber.onNext(progressInfo);
                                                    }
                                                    latch.countDown();
                                                }, latch::countDown);

                                // If the reply does not come within one interval, the loop moves
                                // on anyway. An interrupt is only logged, and the next round still
                                // runs.
                                try {
                                    latch.await(queryIntervalMillis, TimeUnit.MILLISECONDS);
                                } catch (InterruptedException e) {
                                    TimberUtils.e(e, "waitRemoteRefreshData count down latch await error");
                                }
                            }

                            // If the query limit runs out without a terminal status, the result is
                            // a timeout error. A getQueryTimes() of 0 or less means no query is
                            // made and this error comes at once. A terminal status has already
                            // ended the stream in the reply callback.
                            if (!isCompleted[0]) {
                                TimberUtils.e("remote synchronization timeout");
                                subscriber.onError(new CloudRefreshException("RemoteSynchronizationTimeout"));
                            }
                        });
    }

    /**
     * Returns the polling settings stored as JSON in user preferences, or a no-argument
     * CloudRefreshAttr when none can be read.
     */
    private CloudRefreshAttr getCloudRefreshAttr() {
        CloudRefreshAttr cloudRefreshAttr = null;
        try {
            // A missing key yields null here, which skips parsing and leads to the default below.
            String cloudRefreshStr = UserPreferences.getInstance().getString(PreferenceConstant.CLOUD_REFRESH_ATTR_KEY, null);
            if (!TextUtils.isEmpty(cloudRefreshStr)) {
                // A parse failure is swallowed by the empty catch, so malformed JSON also falls
                // back to the default object.
                cloudRefreshAttr = GsonUtil.getGson().fromJson(cloudRefreshStr, CloudRefreshAttr.class);
            }
        } catch (Exception e) {
        }

        if (null == cloudRefreshAttr) {
            cloudRefreshAttr = new CloudRefreshAttr();
        }

        // Logs the settings actually in use, including when the default object is used.
        Timber.i("cloudRefreshAttr:%s", GsonUtil.getGson().toJson(cloudRefreshAttr));

        return cloudRefreshAttr;
    }

    /**
     * Removes one account on the server and, on success, also its related download records. This
     * stream completes normally on both outcomes.
     */
    public Observable<ProgressDataWrapper<CloudAccount>> rxRemoteRemoveAcctNew(final CloudAccount cloudAccount, final boolean delFlag) {
        return Observable.create(subscriber -> {
            // The 50% step carries no account object.
            subscriber.onNext(new ProgressDataWrapper<>(false, 50,
                    context.getString(R.string.cloud_remove_process)));

            // toBlocking waits on the subscribing thread for the first status. A stream that ends
            // without one gives null, which counts as a failure below.
            ResponseStatus removeResult = CloudRefreshServer.getInstance().rxCloudDel(cloudAccount.getSite(), cloudAccount.getId(), "")
                    .toBlocking().firstOrDefault(null);

            // Only retCode is checked here, and download records are removed only on success.
            if (removeResult != null && removeResult.getRetCode() == 0) {
                /**需要使用SDK将对应关联的下载记录删除*/
                GlobalCloudManager.getInstance().getCallback().deleteAccountDownload(cloudAccount.getSite(), cloudAccount.getAccount());
                subscriber.onNext(new ProgressDataWrapper<>(true, 100,
                        context.getString(R.string.cloud_remove_completed)));
            } else {
                // Failure is reported through the partial-removal text on a done item rather than
                // through onError, so subscribers tell the outcomes apart only by the message.
                subscriber.onNext(new ProgressDataWrapper<>(true, 100,
                        context.getString(R.string.cloud_remove_partial)));
            }

            subscriber.onCompleted();
        });
    }

    /**
     * Refreshes over the full 0..100 range with a ping first, using the variant that marks failed
     * accounts.
     */
    public Observable<ProgressDataWrapper<CloudAccount>> rxRemoteUpdateAcctNew(final CloudAccount cloudAccount) {
        return rxRemoteUpdateAcctNew(cloudAccount, true, 0, 100);
    }

    public Observable<ProgressDataWrapper<CloudAccount>> rxRemoteUpdateAcctNew(final CloudAccount cloudAccount, final boolean withServerCheck,
                                                                     final int fromProgress, final int toProgress) {

        return Observable.create(subscriber -> handleRemoteUpdateNew(cloudAccount, subscriber, withServerCheck, fromProgress, toProgress));
    }

    /**
     * Follows the same refresh and polling path as handleRemoteUpdate. On error, it also stamps
     * the account as CHECK_FAILED unless ignoreRefreshError accepts the error.
     */
    private void handleRemoteUpdateNew(CloudAccount cloudAccount, Subscriber<? super ProgressDataWrapper<CloudAccount>> subscriber,
                                    boolean withServerCheck, int fromProgress, int toProgress) {

        final String accountAlias = cloudAccount.getAlias();

        subscriber.onNext(new ProgressDataWrapper<CloudAccount>(false, fromProgress,
                context.getString(R.string.cloud_remote_synchronizing), cloudAccount));

        // check whether cloud site is supported; if not, error out
        if (!CloudUtil.isSupportedSite(cloudAccount.getSite())) {
            subscriber.onError(new RuntimeException(context.getString(R.string.cloud_site_not_supported)));
            return;
        }

        try {
            if (withServerCheck) {
                GlobalCloudManager.getInstance().getCallback().doAutherServerPing();
            }
        } catch (Exception e) {
            subscriber.onError(new RuntimeException(context.getString(R.string.server_unreachable)));
            return;
        }

        // Same 10, 30 and 90 steps as the other refresh path, mapped through relativeProgress.
        subscriber.onNext(new ProgressDataWrapper<CloudAccount>(false,
                ProgressUtils.relativeProgress(fromProgress, toProgress, 10),
                context.getString(R.string.cloud_remote_synchronizing), cloudAccount));
        CloudRefreshServer.getInstance()
                .rxCloudRefresh(cloudAccount.getSite(), cloudAccount.getId(),"")
                .flatMap(responseDataSingle ->{
                    subscriber.onNext(new ProgressDataWrapper<CloudAccount>(false,
                            ProgressUtils.relativeProgress(fromProgress, toProgress, 30),
                            context.getString(R.string.cloud_remote_synchronizing), cloudAccount));
                    // The same three-way choice as in handleRemoteUpdate: immediate success, an
                    // immediate final failure, or a poll for anything else.
                    if(ECloudAcctStatus.valueOf(responseDataSingle.getResult().getRefreshStatus()) == ECloudAcctStatus.REFRESH_SUCCESS){
                        subscriber.onNext(new ProgressDataWrapper<CloudAccount>(false,
                                ProgressUtils.relativeProgress(fromProgress, toProgress, 90) - 1,
                                context.getString(R.string.cloud_remote_synchronizing), cloudAccount));
                        return Observable.just(responseDataSingle.getResult());
                    }else if(ECloudAcctStatus.valueOf(responseDataSingle.getResult().getRefreshStatus()) == ECloudAcctStatus.LOGIN_FAILED
                            || ECloudAcctStatus.valueOf(responseDataSingle.getResult().getRefreshStatus()) == ECloudAcctStatus.REFRESH_FAILED
                            || ECloudAcctStatus.valueOf(responseDataSingle.getResult().getRefreshStatus()) == ECloudAcctStatus.NOT_REG
                            || ECloudAcctStatus.valueOf(responseDataSingle.getResult().getRefreshStatus()) == ECloudAcctStatus.PASSWORD_INVALID){
                        //添加刷新结束的情况
                        subscriber.onNext(new ProgressDataWrapper<CloudAccount>(false,
                                ProgressUtils.relativeProgress(fromProgress, toProgress, 90) - 1,
                                context.getString(R.string.cloud_remote_synchronizing), cloudAccount));
                        return Observable.just(responseDataSingle.getResult());
                    }else {
                        // Pending statuses are polled, and a poll timeout or poll failure reaches
                        // the error callback below.
                        return waitRemoteRefreshData(cloudAccount,
                                ProgressUtils.relativeProgress(fromProgress, toProgress, 30),
                                ProgressUtils.relativeProgress(fromProgress, toProgress, 90),
                                subscriber);


                    }

                })
                .subscribe(cloudAcctDo -> {
                    // A record that arrives, including a final failure status, is handled exactly
                    // as in handleRemoteUpdate and completes the stream.
                    Date now = new Date();
                    cloudAccount.setRefreshDate(now);
                    cloudAccount.setUpdateDate(now);
                    cloudAccount.setRemoteRefreshTime(cloudAcctDo.getRefreshTime());
                    cloudAccount.setVideoCount(cloudAcctDo.getFileCount());
                    if (cloudAcctDo.getRefreshStatus().equalsIgnoreCase(ECloudAcctStatus.EXPIRED.name())) {
                        cloudAccount.setStatus(EnumCloudAcctStatus.EXPIRED);
                    } else if (cloudAcctDo.getRefreshStatus().equalsIgnoreCase(ECloudAcctStatus.REFRESH_SUCCESS.name())) {
                        cloudAccount.setStatus(EnumCloudAcctStatus.NORMAL);
                    } else {
                        cloudAccount.setStatus(EnumCloudAcctStatus.CHECK_FAILED);
                    }
                    cloudAccount.setCloudChecksum(cloudAcctDo.getChecksum());

                    Timber.d("refresh complete, account:[%s]", accountAlias);

                    subscriber.onNext(new ProgressDataWrapper<CloudAccount>(true,
                            ProgressUtils.relativeProgress(fromProgress, toProgress, 100),
                            context.getString(R.string.cloud_synchronize_completed), cloudAccount));
                    subscriber.onCompleted();
                }, throwable -> {
                    TimberUtils.e(throwable, "refresh error:[%s]", accountAlias);
                    // Every error except HTTP 506 marks the account, including a poll timeout or a
                    // ping failure. For example, a RemoteSynchronizationTimeout sets both dates to
                    // now and the status to CHECK_FAILED before the error is forwarded.
                    if (!ignoreRefreshError(throwable)) {
                        Date now = new Date();
                        cloudAccount.setRefreshDate(now);
                        cloudAccount.setUpdateDate(now);
                        cloudAccount.setStatus(EnumCloudAcctStatus.CHECK_FAILED);
                    }

                    subscriber.onError(throwable);
                }
        );
    }

    /**
     * 是否忽略资源刷新错误
     *
     * 如果服务器资源刷新返回HttpStatus为506,则忽略本次刷新错误,不更新本地刷新时间和状态;
     * @param throwable
     * @return
     */
    private boolean ignoreRefreshError(final Throwable throwable) {
        final int HTTP_REFRESH_DONE = 506;  // refresh done with server, ignore detail error
        // Only the exact code 506, as reported by RetrofitHelper, is ignored; any other code, for
        // example 500, still updates the account.
        return (RetrofitHelper.getRetrofitApiHttpCode(throwable) == HTTP_REFRESH_DONE);
    }

    // import cloud resource package
    public Observable<ProgressDataWrapper<List<Pair<CloudAccount, ECloudImportState>>>> rxImportCloudPackage(
            final String filePath, final String actCode, final List<Pair<CloudAccount, ECloudImportState>> impAccounts) {
        // A null list returns null instead of an Observable, so callers have to check for it. A
        // non-null list is appended to in place, not cleared.
        if (impAccounts == null) {
            return null;
        }

        return Observable.create(new Observable.OnSubscribe<ProgressDataWrapper<List<Pair<CloudAccount, ECloudImportState>>>>() {
            @Override
            public void call(Subscriber<? super ProgressDataWrapper<List<Pair<CloudAccount, ECloudImportState>>>> subscriber) {
                handleImportCloudPackage(filePath, actCode, impAccounts, subscriber);
            }
        });
    }

    /**
     * Fills the caller's impAccounts with one pair per imported account, reporting 5, 40 and 100.
     * Each item holds the same list reference, so a subscriber sees the list grow.
     */
    private void handleImportCloudPackage(
            final String filePath, final String actCode, final List<Pair<CloudAccount, ECloudImportState>> impAccounts,
            final Subscriber<? super ProgressDataWrapper<List<Pair<CloudAccount, ECloudImportState>>>> subscriber) {

        subscriber.onNext(new ProgressDataWrapper<List<Pair<CloudAccount, ECloudImportState>>>(
                false, 5, context.getString(R.string.cloud_pack_imp_import), impAccounts));

        Timber.i("start import cloud resource package");

        // The mapping runs once, on the import reply, and any exception thrown inside it goes to
        // the error callback below.
        CloudRefreshServer.getInstance().rxImportResPkg(filePath, actCode).map
                (data -> {
                            // A null reply and a null result list end with the cloud_pack_imp_none
                            // text, and so does an empty list below.
                            if ((data != null) && (data.getResults() != null)) {
                                subscriber.onNext(new ProgressDataWrapper<List<Pair<CloudAccount, ECloudImportState>>>(
                                        false, 40, context.getString(R.string.cloud_pack_imp_import), impAccounts));

                                List<CloudAcctDo> cloudAcctDos = data.getResults();
                                if (cloudAcctDos.isEmpty()) {
                                    throw new RuntimeException(GlobalCloudManager.getInstance().getCallback().getApplication().
                                            getString(R.string.cloud_pack_imp_none));
                                }
                                // The first matching rule decides each pair. The site check comes
                                // first, so an unsupported account is NOT_SUPPORTED_SITE whatever
                                // its status.
                                for (CloudAcctDo cloudAcctDo : cloudAcctDos) {
                                    CloudAccount cloudAccount = CloudUtil.convertCloudAcctDo2CloudAccount(cloudAcctDo);

                                    // record the import state of each account according to its site and refresh status
                                    if (!CloudUtil.isSupportedSite(cloudAcctDo.getSite())) {
                                        TimberUtils.e("import encounter a unsupported account:[%d]", cloudAcctDo.getCid());
                                        impAccounts.add(new Pair<>(
                                                cloudAccount, ECloudImportState.NOT_SUPPORTED_SITE));
                                    } else if (cloudAcctDo.getRefreshStatus().equalsIgnoreCase(ECloudAcctStatus.LOGIN_SUCCESS.name())) {
                                        impAccounts.add(new Pair<>(
                                                cloudAccount, ECloudImportState.IMPORT_SUCCESS));
                                    } else if (cloudAcctDo.getRefreshStatus().equalsIgnoreCase(ECloudAcctStatus.EXPIRED.name())) {
                                        // An expired account still counts as imported, but its
                                        // local status is set to EXPIRED.
                                        impAccounts.add(new Pair<>(
                                                cloudAccount, ECloudImportState.IMPORT_SUCCESS));
                                        cloudAccount.setStatus(EnumCloudAcctStatus.EXPIRED);
                                    } else {
                                        // Only LOGIN_SUCCESS and EXPIRED count as success here;
                                        // any other status, including REFRESH_SUCCESS, gives
                                        // IMPORT_FAILED.
                                        impAccounts.add(new Pair<>(
                                                cloudAccount, ECloudImportState.IMPORT_FAILED));
                                    }
                                }

                                subscriber.onNext(new ProgressDataWrapper<List<Pair<CloudAccount, ECloudImportState>>>(
                                        false, 100, context.getString(R.string.cloud_pack_imp_import), impAccounts));
                                // The returned list is not read by the subscriber, which only
                                // completes. Results reach the caller through impAccounts and the
                                // progress items.
                                return impAccounts;
                            } else {
                                throw new RuntimeException(GlobalCloudManager.getInstance().getCallback().getApplication().
                                        getString(R.string.cloud_pack_imp_none));
                            }
                        }).subscribe(items -> {
                                    subscriber.onCompleted();
                                },
                        throwable -> {
                                    // Every failure is wrapped in a CloudException carrying only a
                                    // message. For a RetrofitError, that message comes from
                                    // RetrofitUtils.
                                    TimberUtils.e(throwable, "import cloud resource package error");
                                    String errorMsg;
                                    if (throwable instanceof RetrofitError) {
                                        errorMsg = RetrofitUtils.getRetrofitErrorMesg((RetrofitError) throwable);
                                    } else {
                                        errorMsg = throwable.getMessage();
                                    }
                                    subscriber.onError(new CloudException(errorMsg));
                                }
                        );
    }

    /**
     * Unlike rxImportCloudPackage, this variant owns its result list and sends progress items
     * without message text.
     */
    public Observable<ProgressDataWrapper<List<Pair<CloudAccount, ECloudImportState>>>> rxImportCloudPackageNew(
            final String filePath, final String actCode) {

        return Observable.create(new Observable.OnSubscribe<ProgressDataWrapper<List<Pair<CloudAccount, ECloudImportState>>>>() {
            @Override
            public void call(Subscriber<? super ProgressDataWrapper<List<Pair<CloudAccount, ECloudImportState>>>> subscriber) {
                handleImportCloudPackageNew(filePath, actCode,  subscriber);
            }
        });
    }

    private void handleImportCloudPackageNew(
            final String filePath, final String actCode,
            final Subscriber<? super ProgressDataWrapper<List<Pair<CloudAccount, ECloudImportState>>>> subscriber) {

        // A new list is made on each subscription, so subscribing again starts from an empty
        // result.
        final List<Pair<CloudAccount, ECloudImportState>> impAccounts = new ArrayList<>();
        subscriber.onNext(new ProgressDataWrapper<>(false, 5, null, impAccounts));

        Timber.i("start import cloud resource package");

        CloudRefreshServer.getInstance().rxImportResPkg(filePath, actCode)
                .map(new Func1<ResponseDataList<CloudAcctDo>, List<Pair<CloudAccount, ECloudImportState>>>() {
                    @Override
                    public List<Pair<CloudAccount, ECloudImportState>> call(ResponseDataList<CloudAcctDo> data) {
                        if ((data != null) && (data.getResults() != null)) {
                            subscriber.onNext(new ProgressDataWrapper<List<Pair<CloudAccount, ECloudImportState>>>(
                                    false, 40, null, impAccounts));

                            List<CloudAcctDo> cloudAcctDos = data.getResults();
                            if (cloudAcctDos.isEmpty()) {
                                // An empty result list and a null reply both throw
                                // NoCloudAccountImport. The error callback then rewraps it, so
                                // subscribers receive a CloudException with its message, not this
                                // type.
                                throw new NoCloudAccountImport();
                            }

                            for (CloudAcctDo cloudAcctDo : cloudAcctDos) {
                                CloudAccount cloudAccount = CloudUtil.convertCloudAcctDo2CloudAccount(cloudAcctDo);

                                // record the import state of each account according to its site and refresh status
                                if (!CloudUtil.isSupportedSite(cloudAcctDo.getSite())) {
                                    TimberUtils.e("import encounter a unsupported account:[%d]", cloudAcctDo.getCid());
                                    impAccounts.add(new Pair<>(
                                            cloudAccount, ECloudImportState.NOT_SUPPORTED_SITE));
                                } else if (cloudAcctDo.getRefreshStatus().equalsIgnoreCase(ECloudAcctStatus.LOGIN_SUCCESS.name())) {
                                    impAccounts.add(new Pair<>(
                                            cloudAccount, ECloudImportState.IMPORT_SUCCESS));
                                } else if (cloudAcctDo.getRefreshStatus().equalsIgnoreCase(ECloudAcctStatus.EXPIRED.name())) {
                                    impAccounts.add(new Pair<>(
                                            cloudAccount, ECloudImportState.IMPORT_SUCCESS));
                                    // Same classification as the older import: expired accounts
                                    // count as imported and are marked EXPIRED locally.
                                    cloudAccount.setStatus(EnumCloudAcctStatus.EXPIRED);
                                } else {
                                    impAccounts.add(new Pair<>(
                                            cloudAccount, ECloudImportState.IMPORT_FAILED));
                                }
                            }

                            subscriber.onNext(new ProgressDataWrapper<List<Pair<CloudAccount, ECloudImportState>>>(
                                    false, 100, null, impAccounts));
                            return impAccounts;
                        } else {
                            throw new NoCloudAccountImport();
                        }
                    }
                }).subscribe(items -> subscriber.onCompleted(),
                throwable -> {
                    TimberUtils.e(throwable, "import cloud resource package error");
                    String errorMsg;
                    if (throwable instanceof RetrofitError) {
                        errorMsg = RetrofitUtils.getRetrofitErrorMesg((RetrofitError) throwable);
                    } else {
                        errorMsg = throwable.getMessage();
                    }
                    // Whatever the cause, the subscriber sees a CloudException; the original
                    // exception type is not passed on.
                    subscriber.onError(new CloudException(errorMsg));
                }
        );
    }

    /**
     * Same blocking delete as rxRemoteRemoveAcctNew, but without removing download records. Both
     * outcomes complete normally and differ only in their message.
     */
    public Observable<ProgressDataWrapper<CloudAccount>> rxRemoteRemoveAcct(final CloudAccount cloudAccount, final boolean delFlag) {
        return Observable.create(subscriber -> {
            subscriber.onNext(new ProgressDataWrapper<>(false, 50,
                    context.getString(R.string.cloud_remove_process)));

            ResponseStatus removeResult = CloudRefreshServer.getInstance().rxCloudDel(cloudAccount.getSite(), cloudAccount.getId(), "")
                    .toBlocking().firstOrDefault(null);

            if (removeResult != null && removeResult.getRetCode() == 0) {
                subscriber.onNext(new ProgressDataWrapper<>(true, 100,
                        context.getString(R.string.cloud_remove_completed)));
            } else {
                subscriber.onNext(new ProgressDataWrapper<>(true, 100,
                        context.getString(R.string.cloud_remove_partial)));
            }
            subscriber.onCompleted();
        });
    }
    /**
     * Rounds the start offset down to a multiple of 16 for the Range header. For example, startPos
     * 100 gives 100 % 16 = 4 and a begin of 96, so the header is bytes=96-.
     */
    private Headers.Builder buildRemoteHeaders(long startPos) {
        long streamSyncSize = startPos % 16;
        long httpBeginPos = startPos - streamSyncSize;

        Headers.Builder builder = new Headers.Builder();
        // A fixed desktop-browser User-Agent and a keep-alive Connection header are sent with
        // every request.
        builder = builder.add("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53" +
                ".0.2785.116 Safari/537.36").add("Connection", "Keep-Alive");

        // A negative startPos sends no Range header at all, so the whole resource is requested; 0
        // sends bytes=0-.
        if (startPos >= 0) {
            builder = builder.add("Range", String.format("bytes=%d-", httpBeginPos));
        }

        return builder;
    }

    /**
     * Runs a synchronous GET on the calling thread and returns the raw response. The caller owns
     * it and has to close its body.
     */
    public Response executeRealRequest(String fileUrl, long startPos) throws IOException {
        Headers headers = buildRemoteHeaders(startPos).build();

        Request request = new Request.Builder().url(fileUrl).headers(headers).build();
        // A new client is made on each call, with 30-second read and connect timeouts; execute
        // blocks until the headers arrive or an IOException is thrown.
        OkHttpClient client = new OkHttpClient();
        client.setReadTimeout(30000, TimeUnit.MILLISECONDS);
        client.setConnectTimeout(30000, TimeUnit.MILLISECONDS);
        return client.newCall(request).execute();
    }
}
