/* Stand-in for the maker's API model library (not available): only the members this project calls. */
package com.valor.mfc.vms.api.model.cloud;

/** One cloud account as the account server keeps it. */
public class CloudAcctDo {
    private long cid;
    private String site;
    private String acct;
    private String acctAlias;
    private String refreshStatus;
    private long refreshTime;
    private int fileCount;
    private String checksum;

    public long getCid() {
        return cid;
    }

    public String getSite() {
        return site;
    }

    public String getAcct() {
        return acct;
    }

    public String getAcctAlias() {
        return acctAlias;
    }

    public String getRefreshStatus() {
        return refreshStatus;
    }

    public long getRefreshTime() {
        return refreshTime;
    }

    public int getFileCount() {
        return fileCount;
    }

    public String getChecksum() {
        return checksum;
    }
}
