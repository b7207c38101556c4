package com.mm.c.cloud;

/**
 * Sources a cloud import can come from.
 */
public enum ImportType {
    importCloudByInternet, // 从整合包下载
    importCloudByDisc,     // 从光盘文件添加
    importCloudByUSB,      // 从 USB 添加
    ;
}
