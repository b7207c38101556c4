/*
 * Mutable holder of one account's fields. A new account starts as INIT_PENDING with
 * refreshInterval -1. equals and hashCode use id alone, so two accounts whose id is still 0 are
 * equal. Changing an id after the account is put in a hash set or map loses the entry.
 */
package com.mm.c.cloud;

import java.util.Date;

/**
 * One cloud-storage account of the user, as the library keeps it. Two accounts are equal when
 * their ids are.
 */
public class CloudAccount {
    /**
     * The only field that equality and hashing use; it is 0 until set.
     */
    private long id;
    private String site;
    private String account;
    private String alias;
    private String cryptoPassword;
    /**
     * Accounts start waiting for their first refresh.
     */
    private EnumCloudAcctStatus status = EnumCloudAcctStatus.INIT_PENDING;
    private Date refreshDate;
    private Date updateDate;
    /**
     * Epoch milliseconds from the server; CloudUtil turns a positive value into refreshDate.
     */
    private long remoteRefreshTime;
    private int videoCount;
    private String cloudChecksum;
    /** Minutes between two refreshes; negative for the default, 0 for never. */
    private long refreshInterval = -1;
    /**
     * False unless set.
     */
    private boolean refreshOnBoot;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getCryptoPassword() {
        return cryptoPassword;
    }

    public void setCryptoPassword(String cryptoPassword) {
        this.cryptoPassword = cryptoPassword;
    }

    public EnumCloudAcctStatus getStatus() {
        return status;
    }

    public void setStatus(EnumCloudAcctStatus status) {
        this.status = status;
    }

    public Date getRefreshDate() {
        return refreshDate;
    }

    public void setRefreshDate(Date refreshDate) {
        this.refreshDate = refreshDate;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public long getRemoteRefreshTime() {
        return remoteRefreshTime;
    }

    public void setRemoteRefreshTime(long remoteRefreshTime) {
        this.remoteRefreshTime = remoteRefreshTime;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public String getCloudChecksum() {
        return cloudChecksum;
    }

    public void setCloudChecksum(String cloudChecksum) {
        this.cloudChecksum = cloudChecksum;
    }

    public long getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshInterval(long refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public boolean isRefreshOnBoot() {
        return refreshOnBoot;
    }

    public void setRefreshOnBoot(boolean refreshOnBoot) {
        this.refreshOnBoot = refreshOnBoot;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof makes null and other types unequal; subclasses compare by id too.
        return o instanceof CloudAccount && ((CloudAccount) o).id == id;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, which compares id alone.
        return Long.hashCode(id);
    }
}
