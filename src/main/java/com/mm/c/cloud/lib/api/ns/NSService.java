/*
 * Contract for fetching address info as an Rx Observable, given a checksum string.
 */
package com.mm.c.cloud.lib.api.ns;

import com.mm.c.cloud.lib.api.ns.model.INSInfo;

import rx.Observable;

public interface NSService {
    Observable<? extends INSInfo> getAddress(String checksum);
}
