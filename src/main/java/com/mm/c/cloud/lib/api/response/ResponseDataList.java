/*
 * Exposes the list-typed result inherited from the single-result answer type; getResult and
 * getResults both return that same list object.
 */
package com.mm.c.cloud.lib.api.response;

import com.mm.c.cloud.lib.api.utils.KeepClassMember;
import com.valor.mfc.vms.api.model.common.response.ResponseMsgSingle;

import java.util.List;

/**
 * A server answer whose result is a list.
 */
public class ResponseDataList<T> extends ResponseMsgSingle<List<T>> implements KeepClassMember {

    public List<T> getResult() {
        return result;
    }

    public List<T> getResults() {
        return result;
    }
}
