/*
 * Schedules and runs refreshes of cloud accounts on a private HandlerThread and reports progress
 * to listeners as sticky CloudEvents on the event bus. Boot, half-hourly and fixed-time entry
 * points each build a list of accounts, from local data or from the server list, and pass it to
 * remoteSyncAccounts. That method gates the run on CloudNewManager.canRefresh, updates or removes
 * each account in turn while blocking until each finishes, and calls CloudNewManager.finish in a
 * finally block. The progress fields are shared by setProgress and both sync methods, which reset
 * them at the start of every run.
 */
package com.mm.c.cloud.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mm.c.cloud.CloudAccount;
import com.mm.c.cloud.CloudDataManager;
import com.mm.c.cloud.CloudUtil;
import com.mm.c.cloud.EnumCloudAcctStatus;
import com.mm.c.cloud.EnumCloudEventType;
import com.mm.c.cloud.R;
import com.mm.c.cloud.exception.CloudException;
import com.mm.c.cloud.help.CloudEvent;
import com.mm.c.cloud.help.Constant;
import com.mm.c.cloud.lib.api.ProgressDataWrapper;
import com.mm.c.cloud.lib.api.response.ResponseDataList;
import com.mm.c.cloud.lib.api.utils.RxUtils;
import com.mm.c.cloud.lib.common.preferences.UserPreferences;
import com.mm.c.cloud.lib.eventbus.BusProvider;
import com.mm.c.cloud.lib.eventbus.event.PreferencesChangeEvent;
import com.mm.c.cloud.lib.logger.LogUtils;
import com.mm.c.cloud.lib.logger.TimberUtils;
import com.mm.c.cloud.lib.misc.constant.PreferenceConstant;
import com.mm.c.cloud.lib.model.cloud.throwable.CloudRefreshRunningException;
import com.mm.c.cloud.manager.GlobalCloudManager;
import com.valor.mfc.vms.api.model.cloud.CloudAcctDo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;

import timber.log.Timber;

public class CloudRefreshManager {

	private static final String TAG = CloudRefreshManager.class.getSimpleName();

	/**
	 * Single instance created by init; later init calls keep the first instance and ignore their
	 * context.
	 */
	private static CloudRefreshManager sInstance;

	private Context context;
	/**
	 * progress holds the weighted share already earned by finished accounts, and subProgress holds
	 * the share of the account named by subTag (its id as a string); setProgress posts their sum.
	 */
	private int progress = 0, subProgress = 0;
	private String subTag;

	/**
	 * Both scheduled runnables are posted to this thread's looper, so they run one at a time and
	 * off the caller's thread.
	 */
	private HandlerThread refreshThread;

	private Handler refreshHandler;

	private SharedPreferences sp;

	private boolean mLastSyncChanged = false;
	/**
	 * One day in minutes (1440), matched against an account's refresh interval, which is also kept
	 * in minutes.
	 */
	private static final int INTERVAL_ONE_DAY = 24 * 60;
	/**
	 * Argument to CloudUtil.getDelayedTimeMillis for both the first and every later fixed-time
	 * post.
	 */
	private static final int FIX_REFRESH_TIME = 3;

	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, the gap between interval checks.
	 */
	private static final long REFRESH_INTERVAL = 30 * 60 * 1000;

	private CloudRefreshManager(Context context) {
		this.context = context;
		sp = context.getSharedPreferences(Constant.APP_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// The thread must be started before getLooper is called, or the handler has no looper to
		// post to.
		refreshThread = new HandlerThread("cloud refresh thread");
		refreshThread.start();
		refreshHandler = new Handler(refreshThread.getLooper());
		// Registration lets onPreferenceEvent receive PreferencesChangeEvent.
		BusProvider.getInstance().register(this);
	}

	public static void init(Context context){
		if (sInstance == null) {
			sInstance = new CloudRefreshManager(context);
		}
		LogUtils.i(TAG, "CloudRefreshManager, init total time : ms");
	}

	public static CloudRefreshManager getInstance() {
		if (sInstance == null) {
			synchronized (CloudRefreshManager.class) {
				// init repeats the null check inside this lock, so two racing callers still build
				// one instance.
				init(GlobalCloudManager.getInstance().getCallback().getApplication());
			}
		}
		return sInstance;
	}

	/**
	 * 首次开机
	 * 
	 * @throws Exception
	 */
	public void syncFirstBoot() throws Exception {
		// Because the flag is written only after the chosen sync returns, a first-boot sync that
		// throws is tried again as a first boot next time.
		boolean hasRefreshed = sp.getBoolean(PreferenceConstant.CLOUD_REFRESH_FIRST_BOOT_FLAG,
				false);
		if (hasRefreshed) {
			// 非第一次
			syncRefreshOnBoot();
		} else {
			// 第一次开机
			syncAllCloudAccounts();
		}
		sp.edit().putBoolean(PreferenceConstant.CLOUD_REFRESH_FIRST_BOOT_FLAG, true).apply();
	}

	/****
	 * 刷新用户每个云账号
	 * 
	 * @throws Exception
	 */
	public void syncAllCloudAccounts() throws Exception {
		// Fetches the server's account list and refreshes every account in it, whatever its
		// refresh settings.
		List<CloudAccount> accountAll = remoteSyncServerAccounts();
		remoteSyncAccounts(accountAll);
	}

	/**
	 * 定时刷新
	 * 
	 */
	public void syncInterval() {
		// The runnable reposts itself, so each call to this method starts one more repeating
		// chain.
		refreshHandler.postDelayed(syncIntervalRunnable, REFRESH_INTERVAL);
	}

	/**
	 * 固定时间刷新
	 */
	public void syncFixTime() {
		// Uptime now plus the delay gives the same timing as postDelayed with that delay.
		refreshHandler.postAtTime(fixTimeRunnable, SystemClock.uptimeMillis()
				+ CloudUtil.getDelayedTimeMillis(FIX_REFRESH_TIME));
	}

	/**
	 * Refreshes only accounts whose interval, or the default interval when the account's value is
	 * negative, is exactly one day. It then reposts itself only if the next delay is positive; a
	 * zero or negative delay ends the chain.
	 */
	private Runnable fixTimeRunnable = new Runnable() {

		@Override
		public void run() {
			Timber.i("cloud refresh fix time start");
			List<CloudAccount> accountAll = CloudDataManager.getInstance()
					.getAllCloudAccounts();
			final List<CloudAccount> toBeRefreshedList = new ArrayList<>();
			// Observable.from with no scheduler emits synchronously, so the list is full before
			// remoteSyncAccounts runs.
			Observable.from(accountAll)
					.filter(cloudAccount -> {
						long refreshInterval = cloudAccount.getRefreshInterval();
						if (refreshInterval < 0) {
							refreshInterval = getRefreshIntervalDefault();
						}
						return refreshInterval == INTERVAL_ONE_DAY;
					}).
					subscribe(cloudAccount -> toBeRefreshedList.add(cloudAccount));
			// Any failure, including the lock being held, is only logged, so the rescheduling
			// below still happens.
			try {
				remoteSyncAccounts(toBeRefreshedList);
			} catch (Exception e) {
				TimberUtils.e(e, "cloud refresh fix time error");
			}
			long waitTime = CloudUtil.getDelayedTimeMillis(FIX_REFRESH_TIME);
			if (waitTime > 0) {
				refreshHandler.postDelayed(fixTimeRunnable, waitTime);
			}
		}
	};

	/**
	 * Every 30 minutes, picks the local accounts that are due and refreshes them, then always
	 * reposts itself, even after a failure.
	 */
	private Runnable syncIntervalRunnable = new Runnable() {
		@Override
		public void run() {
			Timber.i("cloud refresh interval start");
			Date now = new Date();
			List<CloudAccount> toBeRefreshedList = new ArrayList<>();
			List<CloudAccount> accountAll = CloudDataManager.getInstance()
					.getAllCloudAccounts();
			// If at least one local account is DELETE_PENDING, the server list is fetched once
			// before selection; its result is discarded and errors are only printed.
			for (CloudAccount cloudAccount : accountAll) {
				if (cloudAccount.getStatus() == EnumCloudAcctStatus.DELETE_PENDING) {
					try {
						remoteSyncServerAccounts();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
			// INIT_PENDING accounts are always included; the others are chosen by their interval
			// and their last refresh date.
			for (CloudAccount acct : accountAll) {
				if (acct.getStatus() == EnumCloudAcctStatus.INIT_PENDING) {
					toBeRefreshedList.add(acct);
					continue;
				}
				// 刷新间隔，按分钟数计
				long refreshInterval = acct.getRefreshInterval();
				// 取默认间隔时间
				if (refreshInterval < 0) {
					refreshInterval = getRefreshIntervalDefault();
				}
				// 如果间隔==0，永不刷新
				if (refreshInterval == 0) {
					continue;
				}
				// 转换分钟数为毫秒
				refreshInterval = refreshInterval * 60 * 1000;
				Date refreshDate = acct.getRefreshDate();
				if (refreshDate == null) {
					Timber.i("account refresh date is null,add to refresh:[%s]",
							acct.getAlias());
					toBeRefreshedList.add(acct);
					continue;
				}

				// Example: with a 60-minute interval (3,600,000 ms), an account refreshed 45
				// minutes ago (2,700,000 ms) is skipped, and one refreshed 61 minutes ago is
				// included.
				long interval = now.getTime() - refreshDate.getTime();
				if (interval >= refreshInterval) {
					toBeRefreshedList.add(acct);
				}
			}
			try {
				remoteSyncAccounts(toBeRefreshedList);
			} catch (Exception e) {
				TimberUtils.e(e, "cloud refresh interval error");
			}
			refreshHandler.postDelayed(syncIntervalRunnable, REFRESH_INTERVAL);
		}
	};

	/**
	 * 开机刷新
	 * 
	 * @throws Exception
	 */
	private void syncRefreshOnBoot() throws Exception {
		// Works on the fresh server list rather than local data and keeps accounts marked
		// refresh-on-boot plus any still INIT_PENDING.
		List<CloudAccount> accountAll = remoteSyncServerAccounts();
		List<CloudAccount> toBeRefreshedList = new ArrayList<>();
		Observable.from(accountAll).filter(
				cloudAccount -> (cloudAccount.isRefreshOnBoot() || cloudAccount
						.getStatus() == EnumCloudAcctStatus.INIT_PENDING)).
				subscribe(cloudAccount -> toBeRefreshedList.add(cloudAccount));
		remoteSyncAccounts(toBeRefreshedList);
	}

	/**
	 * When the tag changes, the previous account's share is folded into progress before the new
	 * one starts. Example: weights 10 and 9 give shares of 10/19 and 9/19. The first account at
	 * 100 posts (int) 52.6 = 52; the second at 50 posts 52 + 23 = 75 and at 100 posts 52 + 47 =
	 * 99, because truncation can leave the total below 100.
	 */
	private void setProgress(String tag, String status, int statusProgress,
			double weightProgress) {
		if (subTag != null && !subTag.equals(tag)) {
			progress += subProgress;
			subProgress = 0;
		}
		subTag = tag;
		subProgress = (int) (statusProgress * weightProgress);
		BusProvider.getInstance().postSticky(
				new CloudEvent<>(EnumCloudEventType.REFRESHING, null, status,
						progress + subProgress));
	}

	/**
	 * Runs the accounts in list order on the calling thread and blocks until each one finishes. A
	 * null or empty list returns at once with no events. If canRefresh is false, this posts
	 * REFRESHING 0, then LOCKED, then throws CloudRefreshRunningException.
	 */
	public void remoteSyncAccounts(List<CloudAccount> accounts)
			throws Exception {
		if (accounts == null || accounts.size() == 0) {
			return;
		}
		Timber.i("CloudRefreshManager remoteSyncAccounts start. account number:%s", accounts.size());

		BusProvider.getInstance().postSticky(new CloudEvent<>(EnumCloudEventType.REFRESHING, null, 0));

		if (!CloudNewManager.getInstance().canRefresh()) {
			TimberUtils.e("Cloud Refresh: can't get the refresh lock");
			BusProvider.getInstance().postSticky(
					new CloudEvent<>(EnumCloudEventType.LOCKED, null));
			throw new CloudRefreshRunningException(
					"can't get the refresh lock");
		}
		// Reset only after the gate passes, so a refused call leaves the fields as they were.
		progress = 0;
		subProgress = 0;
		subTag = null;
		try {
			// 计算每一个云账户的进度权重
			int[] progressWeights = new int[accounts.size()];
			int progressWeightSum = 0;
			for (int i = 0; i < accounts.size(); i++) {
				CloudAccount cloudAccount = accounts.get(i);
				// Weights follow how much work each status implies. EXPIRED falls to the default
				// weight of 0, so its update below adds nothing to the bar.
				switch (cloudAccount.getStatus()) {
				case INIT_PENDING:
					progressWeights[i] = 10;
					break;
				case NORMAL:
				case CHECK_FAILED:
				case CHECK_PENDING:
					progressWeights[i] = 9;
					break;
				case DISABLE_PENDING:
				case DELETE_PENDING:
					progressWeights[i] = 3;
					break;
				case DISABLE:
					progressWeights[i] = 0;
					break;
				default:
					progressWeights[i] = 0;
					break;
				}
				progressWeightSum += progressWeights[i];
			}

			for (int i = 0; i < accounts.size(); i++) {
				CloudAccount cloudAccount = accounts.get(i);
				// When every weight is 0, each share is 0.0 instead of dividing by zero, and the
				// bar stays at 0.
				double progressWeight = progressWeightSum == 0 ? 0.0
						: 1.0 * progressWeights[i] / progressWeightSum;

				String tag = String.valueOf(cloudAccount.getId());
				String acct = cloudAccount.getAlias();

				setProgress(tag, context
						.getString(R.string.cloud_refresh_status_start) + ":"
						+ acct, 0, progressWeight);

				switch (cloudAccount.getStatus()) {
				case INIT_PENDING:
				case CHECK_PENDING:
				case CHECK_FAILED:
				case NORMAL:
				case EXPIRED:
					// The latch turns the asynchronous update into a blocking step. Both onError
					// and onCompleted count it down, so a failed account posts FAILED and the loop
					// moves on.
					CountDownLatch remoteUpdateLatch = new CountDownLatch(1);
					CloudNewManager
							.getInstance()
							.rxRemoteUpdateAcct(cloudAccount)
							.subscribe(
									progressInfo -> {
										setProgress(
												tag,
												progressInfo.getMessage()
														+ acct,
												progressInfo.getProgress(),
												progressWeight);
									},
									throwable -> {
										TimberUtils
												.e(throwable,
														"Cloud Refresh: login error account %s",
														acct);
										BusProvider
												.getInstance()
												.postSticky(
														new CloudEvent<>(
																EnumCloudEventType.FAILED,
																null));
										remoteUpdateLatch.countDown();
									},
									() -> remoteUpdateLatch.countDown());
					// A 10-minute timeout throws, which skips the remaining accounts and
					// UPDATE_COMPLETED; the finally block still runs.
					if (!remoteUpdateLatch.await(10, TimeUnit.MINUTES)) {
						// 超时了
						TimberUtils
								.e("Cloud Refresh: timeout account %s", acct);
						BusProvider.getInstance().postSticky(
								new CloudEvent<>(EnumCloudEventType.FAILED,
										null));
						throw new RuntimeException(
								"Cloud Refresh: timeout account: " + acct);
					}
					break;
				case DISABLE_PENDING:
					Timber.i("cloud account %s in DISABLE_PENDING,execute disable", cloudAccount.getId());
					// Rx last() rethrows any error and throws when nothing is emitted, so a failed
					// removal ends the whole run.
					CloudNewManager.getInstance()
							.rxRemoteRemoveAcct(cloudAccount, false)
							.toBlocking().last();
					break;
				case DELETE_PENDING:
					Timber.i("cloud account %s in DELETE_PENDING,execute delete", cloudAccount.getId());
					CloudNewManager.getInstance()
							.rxRemoteRemoveAcct(cloudAccount, true).toBlocking()
							.last();
					break;
				default:
					break;
				}
				// Forcing 100 means a failed account still counts its full share toward the total.
				setProgress(
						tag,
						context.getString(R.string.cloud_refresh_status_competed)
								+ acct, 100, progressWeight);
			}
			BusProvider.getInstance().postSticky(
					new CloudEvent<>(EnumCloudEventType.UPDATE_COMPLETED,
							null));
		} finally {
			// Called on every exit after canRefresh succeeded, whether the loop finished or threw.
			CloudNewManager.getInstance().finish();
		}
	}

	/**
	 * Sends one request with every account id and then returns. All callbacks are empty, so
	 * results are ignored and errors are swallowed instead of thrown.
	 */
	public void requestRemoteSyncAccountsNew(List<CloudAccount> accounts)
			throws Exception {
		ArrayList<Long> ids = new ArrayList<>();
		for (int i = 0; i < accounts.size(); i++) {
			// Adding at index i on a list that grows in step is the same as appending, so ids keep
			// the account order.
			ids.add(i, accounts.get(i).getId());
		}
		CloudNewManager
			.getInstance()
			.rxRequestRemoteUpdateAcctNew(ids)
			.subscribe(new Subscriber<ProgressDataWrapper>() {

				@Override
				public void onCompleted() {
					// doNothing
				}

				@Override
				public void onError(Throwable throwable) {
					// doNothing
				}

				@Override
				public void onNext(ProgressDataWrapper progressInfo) {
					//doNothing
				}
			});
	}

	/**
	 * Same weighting and progress reporting as remoteSyncAccounts, but it does not check
	 * canRefresh and has no null guard; an empty list posts REFRESHING 0 and then
	 * UPDATE_COMPLETED. Removals report errors instead of throwing. Successfully removed accounts
	 * are taken out of the caller's list, so that list must be modifiable.
	 */
	public void remoteSyncAccountsNew(List<CloudAccount> accounts)
			throws Exception {
		Timber.i("CloudRefreshManager remoteSyncAccounts start. account number:%s", accounts.size());

		BusProvider.getInstance().postSticky(new CloudEvent<>(EnumCloudEventType.REFRESHING, null, 0));
		progress = 0;
		subProgress = 0;
		subTag = null;
		final ArrayList<CloudAccount> removedAccount = new ArrayList<>();
		try {
			// 计算每一个云账户的进度权重
			int[] progressWeights = new int[accounts.size()];
			int progressWeightSum = 0;
			for (int i = 0; i < accounts.size(); i++) {
				CloudAccount cloudAccount = accounts.get(i);
				switch (cloudAccount.getStatus()) {
									case INIT_PENDING:
										progressWeights[i] = 10;
										break;
									case NORMAL:
									case CHECK_FAILED:
									case CHECK_PENDING:
										progressWeights[i] = 9;
										break;
									case DISABLE_PENDING:
									case DELETE_PENDING:
										progressWeights[i] = 3;
										break;
									case DISABLE:
										progressWeights[i] = 0;
										break;
									default:
										progressWeights[i] = 0;
										break;
				}
				progressWeightSum += progressWeights[i];
			}

			for (int i = 0; i < accounts.size(); i++) {
				final CloudAccount cloudAccount = accounts.get(i);
				// Assigned twice, so the variable is not effectively final; accountWeight below
				// copies it so the lambda can capture it.
				double progressWeight = 0.0;
				if (progressWeightSum != 0) {
					progressWeight = 1.0 * progressWeights[i] / progressWeightSum;
				}

				String tag = String.valueOf(cloudAccount.getId());
				String acct = cloudAccount.getAlias();

				setProgress(tag,
						context.getString(R.string.cloud_refresh_status_start) + ":"+ acct, 0, progressWeight);

				switch (cloudAccount.getStatus()) {
				case INIT_PENDING:
				case CHECK_PENDING:
				case CHECK_FAILED:
				case NORMAL:
				case EXPIRED:
					final double accountWeight = progressWeight;
					final CountDownLatch remoteUpdateLatch = new CountDownLatch(1);
					CloudNewManager
							.getInstance()
							.rxRemoteUpdateAcctNew(cloudAccount)
							.subscribe(
									progressInfo -> {
										setProgress(
												tag,
												progressInfo.getMessage()
														+ acct,
												progressInfo.getProgress(),
												accountWeight);
									},
									throwable -> {
										TimberUtils.e(throwable,"Cloud Refresh: login error account %s",acct);
										BusProvider.getInstance().postSticky(new CloudEvent<>(EnumCloudEventType.FAILED,null));
										remoteUpdateLatch.countDown();
									},
									() -> remoteUpdateLatch.countDown());
					if (!remoteUpdateLatch.await(10, TimeUnit.MINUTES)) {
						// 超时了
						TimberUtils.e("Cloud Refresh: timeout account %s",acct);
						BusProvider.getInstance().postSticky(
								new CloudEvent<>(EnumCloudEventType.FAILED,
										null));
						throw new RuntimeException("Cloud Refresh: timeout account: "+ acct);
					}
					break;
				case DISABLE_PENDING:
					Timber.i("cloud account %s in DISABLE_PENDING,execute disable",cloudAccount.getId());
										// Blocks until the removal ends; only a completed removal
										// is recorded, and an error posts FAILED while the loop
										// continues.
										CloudNewManager
												.getInstance()
												.rxRemoteRemoveAcctNew(cloudAccount, false)
												.toBlocking()
												.subscribe(
														new Subscriber<ProgressDataWrapper<CloudAccount>>() {

															@Override
															public void onCompleted() {
																removedAccount
																		.add(cloudAccount);
															}

															@Override
															public void onError(
																	Throwable throwable) {
																// Like a failed update, a failed removal is
																// reported and the account stays.
																TimberUtils.e(throwable, "Cloud Refresh: remove error account %s", acct);
																BusProvider.getInstance().postSticky(new CloudEvent<>(EnumCloudEventType.FAILED, null));
															}

															@Override
															public void onNext(
																	ProgressDataWrapper<CloudAccount> progressInfo) {
															}

														});
										break;
				case DELETE_PENDING:
					Timber.i("cloud account %s in DELETE_PENDING,execute delete",cloudAccount.getId());
										CloudNewManager
												.getInstance()
												.rxRemoteRemoveAcctNew(cloudAccount, true)
												.toBlocking()
												.subscribe(
														new Subscriber<ProgressDataWrapper<CloudAccount>>() {

															@Override
															public void onCompleted() {
																removedAccount
																		.add(cloudAccount);
															}

															@Override
															public void onError(
																	Throwable e) {
																// Like a failed update, a failed removal is
																// reported and the account stays.
																TimberUtils.e(e, "Cloud Refresh: remove error account %s", acct);
																BusProvider.getInstance().postSticky(new CloudEvent<>(EnumCloudEventType.FAILED, null));
															}

															@Override
															public void onNext(
																	ProgressDataWrapper<CloudAccount> progressInfo) {
															}

														});
										break;
				default:
					break;
				}
				setProgress(
						tag,
						context.getString(R.string.cloud_refresh_status_competed)
								+ acct,
						100, progressWeight);
			}
			// Uses CloudAccount's equals to drop the removed accounts from the list that was
			// passed in.
			accounts.removeAll(removedAccount);
			BusProvider.getInstance().postSticky(
					new CloudEvent<>(EnumCloudEventType.UPDATE_COMPLETED, null));
		} finally {
			CloudNewManager.getInstance().finish();
		}
	}

	

	/**
	 * Fetches the server's account list in a blocking call with a 2-minute timeout and retries set
	 * by RxUtils.retry(2, 3). A failed fetch, or more than one emitted response, is rethrown
	 * wrapped in CloudException. A null response or a null result gives an empty list; otherwise
	 * each entry is converted in order.
	 */
	public List<CloudAccount> remoteSyncServerAccounts() throws Exception {
		List<CloudAccount> cloudAccountList = new ArrayList<>();
		ResponseDataList<CloudAcctDo> responseAccounts = null;
		try {
			responseAccounts = CloudRefreshServer.getInstance().rxQueryList()
					.timeout(2, TimeUnit.MINUTES)
					.retryWhen(RxUtils.retry(2, 3)).toBlocking()
					.singleOrDefault(null);
		} catch (Exception ex) {
			TimberUtils.e("Error get meta server account,%s!"+ex.getMessage());
			throw new CloudException(ex);
		}
		if (null == responseAccounts) {
			return cloudAccountList;
		}
		List<CloudAcctDo> metaCloudAccounts = responseAccounts.getResult();
		if (null == metaCloudAccounts) {
			metaCloudAccounts = new ArrayList<>(0);
		}
		for (CloudAcctDo metaAccount : metaCloudAccounts) {
			cloudAccountList.add(CloudUtil.convertCloudAcctDo2CloudAccount(metaAccount));
		}
		return cloudAccountList;
	}
	
	/**
	 * The default interval is stored as a string preference; a value that does not parse, such as
	 * "abc", falls back to the built-in constant.
	 */
	private long getRefreshIntervalDefault() {
		String defaultIntervalStr = UserPreferences.getInstance().getString(
				PreferenceConstant.CLOUD_REFRESH_INTERVAL_DEFAULT_KEY,
				String.valueOf(PreferenceConstant.CLOUD_REFRESH_INTERVAL_DEFAULT));
		try {
			Timber.i("default refresh interval is:%s", defaultIntervalStr);
			return Long.valueOf(defaultIntervalStr);
		} catch (NumberFormatException e) {
			return PreferenceConstant.CLOUD_REFRESH_INTERVAL_DEFAULT;
		}
	}

	/**
	 * Performs the same steps and returns the same results as remoteSyncServerAccounts.
	 */
	public List<CloudAccount> remoteSyncServerAccountsNew() throws Exception {
		final List<CloudAccount> cloudAccountList = new ArrayList<>();
		ResponseDataList<CloudAcctDo> responseAccounts = null;
		try {
			responseAccounts = CloudRefreshServer.getInstance().rxQueryList().timeout(2, TimeUnit.MINUTES).retryWhen(RxUtils.retry(2, 3)).toBlocking().singleOrDefault(null);
		} catch (Exception ex) {
			TimberUtils.e("Error get meta server account,%s!"+ ex.getMessage());
			throw new CloudException(ex);
		}
		if (null == responseAccounts) {
			return cloudAccountList;
		}
		List<CloudAcctDo> metaCloudAccounts = responseAccounts.getResult();
		if (null == metaCloudAccounts) {
			metaCloudAccounts = new ArrayList<>(0);
		}
		for (CloudAcctDo metaAccount : metaCloudAccounts) {
			cloudAccountList.add(CloudUtil.convertCloudAcctDo2CloudAccount(metaAccount));
		}
		return cloudAccountList;
	}


	/**
	 * Runs on an EventBus background thread after any preference change and parses the per-account
	 * interval preference.
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onPreferenceEvent(PreferencesChangeEvent event) {
		try {
			String cloudRefreshInterval = UserPreferences.getInstance().getString(PreferenceConstant.CLOUD_REFRESH_INTERVAL_KEY, "");
			if (!TextUtils.isEmpty(cloudRefreshInterval)) {
				// StringUtils.split treats its second argument as a set of separator characters
				// and merges adjacent ones. For example, "7$$60###9$$0" yields ids 7 and 9 with
				// minutes 60 and 0.
				String[] entries = StringUtils.split(cloudRefreshInterval, "###");
				for (String str : entries) {
					String[] idAndMinutes = StringUtils.split(str, "$$");
					// An entry with a missing part or a non-number throws; the catch below logs it
					// and leaves the remaining entries unread.
					long cloudId = Long.valueOf(idAndMinutes[0]);
					long refreshInterval = Long.valueOf(idAndMinutes[1]);
				}
			}
		} catch (Exception e) {
			TimberUtils.e(e, "process cloud refresh interval preference error");
		}

	}

	public boolean isLastSyncChanged() {
		return mLastSyncChanged;
	}

}
