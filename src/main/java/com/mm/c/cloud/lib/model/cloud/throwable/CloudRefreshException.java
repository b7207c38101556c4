/*
 * Remote exception for cloud refresh failures; getMessage prefers the detailMessage field and
 * falls back to the message passed to RemoteException.
 */
package com.mm.c.cloud.lib.model.cloud.throwable;

import android.os.RemoteException;
import android.text.TextUtils;

/**
 * 云存储刷新错误.
 */

public class CloudRefreshException extends RemoteException {

    private String detailMessage;

    public CloudRefreshException(){

    }

    public CloudRefreshException(String detailMessage) {
        super(detailMessage);
    }

    public CloudRefreshException(String detailMessage, Throwable throwable) {
        super(detailMessage);
    }

    public CloudRefreshException(Throwable throwable) {
        // Only the cause's message is kept, and a null throwable throws NullPointerException here.
        super(throwable.getMessage());
    }

    @Override
    public String getMessage() {
        return TextUtils.isEmpty(detailMessage) ? super.getMessage() : detailMessage;
    }
}
