/*
 * Static entry points. The account calls forward to the CloudRefreshManager or CloudNewManager
 * singletons. The rest are handled here: finding .respkg files on external storage, building the
 * guide URL, fetching hot keys, and downloading a package. A download runs on its own thread and
 * resumes from whatever file is already present. Progress reaches the caller only when the whole
 * percent changes.
 */
package com.mm.c.cloud;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.mm.c.cloud.cloud.CloudNewManager;
import com.mm.c.cloud.cloud.CloudRefreshManager;
import com.mm.c.cloud.exception.NoResourcePkgsFound;
import com.mm.c.cloud.exception.NoStorageException;
import com.mm.c.cloud.help.RetrofitHelper;
import com.mm.c.cloud.interceptor.RequestParams;
import com.mm.c.cloud.lib.api.ProgressDataWrapper;
import com.mm.c.cloud.lib.api.profile.model.HotKey;
import com.mm.c.cloud.lib.api.response.ResponseDataList;
import com.mm.c.cloud.lib.api.service.MetaDataServerServiceAsync;
import com.mm.c.cloud.lib.common.preferences.UserPreferences;
import com.mm.c.cloud.lib.misc.ICallBack;
import com.mm.c.cloud.lib.misc.constant.PreferenceConstant;
import com.mm.c.cloud.lib.misc.utils.DirectoryUtils;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;

/**
 * The work behind {@link CloudDataManager}: each call is handed to the manager that does it.
 */
public class CloudService {

    /**
     * Returns the server's accounts as remoteSyncServerAccountsNew builds them.
     */
    public static List<CloudAccount> pullCloudAccounts() throws Exception {
        return CloudRefreshManager.getInstance().remoteSyncServerAccountsNew();
    }

    public static void refreshCloudAccounts(List<CloudAccount> accounts) throws Exception {
        CloudRefreshManager.getInstance().remoteSyncAccountsNew(accounts);
    }

    public static void requestRefreshCloudAccounts(List<CloudAccount> accounts) throws Exception {
        CloudRefreshManager.getInstance().requestRemoteSyncAccountsNew(accounts);
    }

    /**
     * Same call as requestRefreshCloudAccounts; the single-account case also takes a list.
     */
    public static void requestRefreshSingleCloudAccount(List<CloudAccount> accounts) throws Exception {
        CloudRefreshManager.getInstance().requestRemoteSyncAccountsNew(accounts);
    }

    public static Observable<ProgressDataWrapper<CloudAccount>> refreshSingleCloudAccount(CloudAccount account) {
        return CloudNewManager.getInstance().rxRemoteUpdateAcctNew(account);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Observable<ProgressDataWrapper> removeSingleCloudAccount(CloudAccount account) {
        // The raw cast widens the typed observable to raw ProgressDataWrapper items.
        return (Observable) CloudNewManager.getInstance().rxRemoteRemoveAcctNew(account, true);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Observable<ProgressDataWrapper> removeAllCloudAccounts() {
        return (Observable) CloudNewManager.getInstance().rxRemoteRemoveAllAcctNew(true);
    }

    public static Observable<ProgressDataWrapper<List<Pair<CloudAccount, ECloudImportState>>>> pushResPack(
            Pair<String, CloudResourcePackage> pkg, String activationCode) {
        // Only the package's file path is sent; the name in the pair is not used here.
        return CloudNewManager.getInstance().rxImportCloudPackageNew(pkg.second.getPath(), activationCode);
    }

    /**
     * The resource packages at the top of the external storage.
     */
    public static List<Pair<String, CloudResourcePackage>> importResPackFromUsb(Context context) throws NoStorageException, NoResourcePkgsFound {
        String externalDir = DirectoryUtils.getExternalDir();
        // listFiles returns null for a folder that is missing or unreadable, so both that case and
        // an unset directory end as NoStorageException.
        File[] files = externalDir == null ? null : new File(externalDir).listFiles();
        if (files == null) {
            throw new NoStorageException();
        }
        return importResPackFromFiles(context, Arrays.asList(files));
    }

    /**
     * The resource packages among the given files, each with its file name.
     */
    public static List<Pair<String, CloudResourcePackage>> importResPackFromFiles(Context context, List<File> files) throws NoStorageException, NoResourcePkgsFound {
        // A null list means no storage; an empty list instead ends as NoResourcePkgsFound below.
        if (files == null) {
            throw new NoStorageException();
        }
        List<Pair<String, CloudResourcePackage>> packages = new ArrayList<>();
        for (File file : files) {
            // The suffix match ignores case, so "Movies.RESPKG" is taken; directories are skipped.
            if (file.isFile() && file.getName().toLowerCase().endsWith(CloudResourcePackage.SUFFIX)) {
                packages.add(new Pair<>(file.getName(), new CloudResourcePackage(file)));
            }
        }
        // An empty result throws instead of returning an empty list.
        if (packages.isEmpty()) {
            throw new NoResourcePkgsFound();
        }
        return packages;
    }

    public static String getCloudGuideHtmlUrl() {
        // With no web host preference stored, the result is just "/cloud/guide.html".
        return UserPreferences.getInstance().getString(PreferenceConstant.URL_APPWEB_HOST, "") + "/cloud/guide.html";
    }

    /**
     * Downloads a resource package into the cloud folder on a background thread, going on from
     * what an earlier try left there. Progress (percent of size), the file and any error are
     * called back on the main thread.
     */
    public static void downloadResPkgs(Context context, final String url, final long size, final ICallBack<Integer> progressCb,
                                       final ICallBack<File> completeCb, final ICallBack<Throwable> errorCb) {
        // Every call starts its own thread; the results are delivered through inUIThread.
        new Thread(() -> {
            try {
                completeCb.inUIThread().call(download(url, size, progressCb));
            } catch (Exception e) {
                errorCb.inUIThread().call(e);
            }
        }, "res-pkg-download").start();
    }

    private static File download(String url, long size, ICallBack<Integer> progressCb) throws IOException {
        File dir = new File(DirectoryUtils.getCloudDir());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new NoStorageException();
        }
        // The local file is named after the URL's last path segment.
        File target = new File(dir, Uri.parse(url).getLastPathSegment());
        // Resumes from the existing file's length when the size is unknown or the file is shorter.
        // For example, with size 1000, a 400-byte file gives 400, while a 1000-byte file gives -1.
        long startPos = target.isFile() && (size <= 0 || target.length() < size) ? target.length() : -1;
        Response response = CloudNewManager.getInstance().executeRealRequest(url, startPos);
        try {
            // Only 206 (partial) and 200 (whole) are accepted.
            if (response.code() != HttpURLConnection.HTTP_PARTIAL && response.code() != HttpURLConnection.HTTP_OK) {
                throw new IOException("download failed with HTTP " + response.code() + ": " + url);
            }
            boolean partial = response.code() == HttpURLConnection.HTTP_PARTIAL;
            // A 200 answer is the whole file, so counting restarts at 0 and the file is
            // overwritten rather than appended.
            if (!partial) {
                startPos = 0;
            }
            // Uses the caller's size when known; otherwise the bytes already held plus the body
            // length.
            long total = size > 0 ? size : startPos + response.body().contentLength();
            InputStream in = response.body().byteStream();
            // the answer starts at a multiple of 16 at or before startPos
            long skip = partial ? startPos % 16 : 0;
            while (skip > 0) {
                long skipped = in.skip(skip);
                // A skip that makes no progress is treated as the stream ending early.
                if (skipped <= 0) {
                    throw new IOException("download ended early: " + url);
                }
                skip -= skipped;
            }
            long written = startPos;
            int lastPercent = -1;
            byte[] buffer = new byte[8192];
            // Appends only for a partial answer.
            try (OutputStream out = new FileOutputStream(target, partial)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    written += n;
                    // Capped at 100, and 0 when the total is unknown; 250 bytes of 1000 gives 25.
                    int percent = total > 0 ? (int) Math.min(100, written * 100 / total) : 0;
                    // Calls back only when the percent changes, so at most once per whole percent.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        progressCb.inUIThread().call(percent);
                    }
                }
            }
            return target;
        } finally {
            // The body is closed on every path, including the HTTP error throw.
            response.body().close();
        }
    }

    public static Observable<ResponseDataList<HotKey>> fetchMostPopularKeys() {
        return RetrofitHelper.create(PreferenceConstant.URL_HOST, MetaDataServerServiceAsync.class)
                .fetchHotKey(RequestParams.getCommonParams());
    }
}
