package com.mm.c.cloud.lib.api.ns.model;

/**
 * Host name and port of one server; port 0 when none is given.
 */
public class HostInfo implements IHostInfo {
    private String host;
    private int port;

    public HostInfo(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public int getPort() {
        return port;
    }
}
