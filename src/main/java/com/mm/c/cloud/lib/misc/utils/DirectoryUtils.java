/*
 * Resolves storage paths through the callback registered on GlobalCloudManager, so setCallback
 * must have run before any call.
 */
package com.mm.c.cloud.lib.misc.utils;

import com.mm.c.cloud.manager.GlobalCloudManager;

import java.io.File;

/**
 * Android Directory工具类.
 * <p>
 *
 */
public class DirectoryUtils {

    /**
     * 获取外部存储路径
     */
    public static String getExternalDir(){
        return GlobalCloudManager.getInstance().getCallback().getExternalDir();
    }

    /**
     * 获取公共存储路径
     */
    public static String getPublicDir(){
        return GlobalCloudManager.getInstance().getCallback().getPublicDir();
    }

    /**
     * 获取公共存储路径下的cloud目录
     */
    public static String getCloudDir(){
        // Assumes getPublicDir ends with a separator, e.g. "/p/" gives "/p/cloud/".
        return getPublicDir() + "cloud" + File.separator;
    }
}
