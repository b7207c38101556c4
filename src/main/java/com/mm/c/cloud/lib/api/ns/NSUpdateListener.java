/*
 * Callback contract that receives a list of host strings through onUpdate.
 */
package com.mm.c.cloud.lib.api.ns;

import java.util.List;

public interface NSUpdateListener {
    void onUpdate(List<String> hosts);
}
