package com.mm.c.cloud.lib.api;

/** 提供请求链接. */
public interface UrlProvider {
    /** 请求链接. */
    String url();

    /**
     * 当前链接请求失败时,提供下一个链接
     * @param currentUrl 当前链接
     * @return 下个链接
     */
    String nextUrl(String currentUrl);
}
