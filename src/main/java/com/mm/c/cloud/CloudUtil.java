package com.mm.c.cloud;

import com.mm.c.cloud.help.CloudSite;
import com.valor.mfc.vms.api.model.cloud.CloudAcctDo;
import com.valor.mfc.vms.api.model.cloud.ECloudAcctStatus;

import java.util.Calendar;
import java.util.Date;

public class CloudUtil {

    /** A copy that shares nothing changeable with the original. */
    public static CloudAccount cloneAccount(CloudAccount account) {
        CloudAccount copy = new CloudAccount();
        copy.setId(account.getId());
        copy.setSite(account.getSite());
        copy.setAccount(account.getAccount());
        copy.setAlias(account.getAlias());
        copy.setCryptoPassword(account.getCryptoPassword());
        copy.setStatus(account.getStatus());
        copy.setRefreshDate(copyOf(account.getRefreshDate()));
        copy.setUpdateDate(copyOf(account.getUpdateDate()));
        copy.setRemoteRefreshTime(account.getRemoteRefreshTime());
        copy.setVideoCount(account.getVideoCount());
        copy.setCloudChecksum(account.getCloudChecksum());
        copy.setRefreshInterval(account.getRefreshInterval());
        copy.setRefreshOnBoot(account.isRefreshOnBoot());
        return copy;
    }

    private static Date copyOf(Date date) {
        return date == null ? null : new Date(date.getTime());
    }

    /** True when the site is the name of a {@link CloudSite}. */
    public static boolean isSupportedSite(String site) {
        for (CloudSite cloudSite : CloudSite.values()) {
            if (cloudSite.name().equals(site)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The server's account as the library keeps it. EXPIRED stays EXPIRED, REFRESH_SUCCESS is
     * NORMAL, an account only logged in waits for its first refresh (INIT_PENDING), one being
     * refreshed waits for the check (CHECK_PENDING), and any failure is CHECK_FAILED.
     */
    public static CloudAccount convertCloudAcctDo2CloudAccount(CloudAcctDo cloudAcctDo) {
        CloudAccount account = new CloudAccount();
        account.setId(cloudAcctDo.getCid());
        account.setSite(cloudAcctDo.getSite());
        account.setAccount(cloudAcctDo.getAcct());
        account.setAlias(cloudAcctDo.getAcctAlias());
        account.setRemoteRefreshTime(cloudAcctDo.getRefreshTime());
        account.setVideoCount(cloudAcctDo.getFileCount());
        account.setCloudChecksum(cloudAcctDo.getChecksum());
        if (cloudAcctDo.getRefreshTime() > 0) {
            account.setRefreshDate(new Date(cloudAcctDo.getRefreshTime()));
        }
        ECloudAcctStatus status = ECloudAcctStatus.valueOf(cloudAcctDo.getRefreshStatus());
        switch (status) {
            case EXPIRED:
                account.setStatus(EnumCloudAcctStatus.EXPIRED);
                break;
            case REFRESH_SUCCESS:
                account.setStatus(EnumCloudAcctStatus.NORMAL);
                break;
            case LOGIN_SUCCESS:
                account.setStatus(EnumCloudAcctStatus.INIT_PENDING);
                break;
            case WAIT_FOR_REFRESH:
            case REFRESHING:
                account.setStatus(EnumCloudAcctStatus.CHECK_PENDING);
                break;
            default:
                account.setStatus(EnumCloudAcctStatus.CHECK_FAILED);
                break;
        }
        return account;
    }

    /**
     * Milliseconds from now until the given hour of the day (0 to 23) next comes, at most one day.
     */
    public static long getDelayedTimeMillis(int hour) {
        Calendar now = Calendar.getInstance();
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, hour);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (!next.after(now)) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        return next.getTimeInMillis() - now.getTimeInMillis();
    }
}
