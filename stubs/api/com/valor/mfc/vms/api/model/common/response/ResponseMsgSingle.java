/* Stand-in for the maker's API model library (not available): only the members this project calls. */
package com.valor.mfc.vms.api.model.common.response;

/** A server answer that carries one result. */
public class ResponseMsgSingle<T> {
    protected int retCode;
    protected int status;
    protected String message;
    protected T result;
    protected int count;
    protected int totalCount;
    protected int pageNo;
    protected long queryDuration;
    protected long queryTime;

    public void setStatus(int retCode, int status, String message) {
        this.retCode = retCode;
        this.status = status;
        this.message = message;
    }
}
