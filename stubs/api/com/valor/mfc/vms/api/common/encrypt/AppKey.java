/* Stand-in for the maker's API model library (not available): only the members this project calls. */
package com.valor.mfc.vms.api.common.encrypt;

/** An application key: when it was made, for which user and which device. */
public class AppKey {
    private Long timestamp;
    private Long userid;
    private String macaddr;

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public String getMacaddr() {
        return macaddr;
    }

    public void setMacaddr(String macaddr) {
        this.macaddr = macaddr;
    }

    /** The plain form, timestamp#userid#macaddr, with "null" for an unset user id. */
    public String encode2String() {
        return timestamp + "#" + userid + "#" + macaddr;
    }
}
