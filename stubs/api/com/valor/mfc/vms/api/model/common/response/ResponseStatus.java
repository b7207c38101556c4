/* Stand-in for the maker's API model library (not available): only the members this project calls. */
package com.valor.mfc.vms.api.model.common.response;

/** The status part of a server answer: 0 and 0 for success. */
public class ResponseStatus {
    protected int retCode;
    protected int errCode;
    protected String message;

    public int getRetCode() {
        return retCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
