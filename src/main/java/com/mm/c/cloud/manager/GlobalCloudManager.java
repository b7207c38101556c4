/*
 * Lazy singleton holding the CloudCallback that DirectoryUtils and PermissionUtils call into;
 * getCallback returns null until setCallback runs.
 */
package com.mm.c.cloud.manager;

/**
 * 基础模块外部依赖的全局导出类.
 * <p>
 *
 */

public class GlobalCloudManager {

    private static Object lock = new Object();

    private static GlobalCloudManager mInstance;

    public static GlobalCloudManager getInstance(){
        // Checks again inside the lock so two threads racing here create only one instance.
        if(mInstance == null){
            synchronized (lock){
                if(mInstance == null){
                    mInstance = new GlobalCloudManager();
                }
            }
        }
        return mInstance;
    }

    private GlobalCloudManager(){
    }

    private CloudCallback mCloudCallback;

    public void setCallback(CloudCallback cloudCallback){
        this.mCloudCallback = cloudCallback;
    }

    public CloudCallback getCallback(){
        return this.mCloudCallback;
    }
}
