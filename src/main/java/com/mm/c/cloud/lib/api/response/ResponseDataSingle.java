/*
 * Single-result response wrapper that exposes fields inherited from ResponseMsgSingle through
 * getters, with status set once by the constructor.
 */
package com.mm.c.cloud.lib.api.response;

import com.mm.c.cloud.lib.api.utils.KeepClassMember;
import com.valor.mfc.vms.api.model.common.response.ResponseMsgSingle;

public class ResponseDataSingle<T> extends ResponseMsgSingle<T> implements KeepClassMember {


    public ResponseDataSingle(int retCode, int status, String message) {
        setStatus(retCode, status, message);
    }


    public int getCount() {
        return count;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getPageNo() {
        return pageNo;
    }

    public long getQueryDuration() {
        return queryDuration;
    }

    public long getQueryTime() {
        return queryTime;
    }

    public T getResult() {
        return this.result;
    }

    /**
     * Returns retCode, the first constructor argument, not the status value.
     */
    public int getCode() {
        return retCode;
    }

    public String getMessage() {
        return message;
    }
}
