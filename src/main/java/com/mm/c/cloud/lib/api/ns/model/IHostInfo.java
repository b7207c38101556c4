/*
 * Read-only view of one host name paired with a port number.
 */
package com.mm.c.cloud.lib.api.ns.model;

public interface IHostInfo {
    String getHost();
    int getPort();
}
