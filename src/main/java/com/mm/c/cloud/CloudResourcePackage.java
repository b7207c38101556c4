package com.mm.c.cloud;

import java.io.File;

/**
 * A resource package file that can be imported: it names cloud accounts for the server to add.
 */
public class CloudResourcePackage {
    /** How a resource package file's name ends. */
    public static final String SUFFIX = ".respkg";

    private final String path;
    private final long size;

    public CloudResourcePackage(File file) {
        this.path = file.getAbsolutePath();
        this.size = file.length();
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }
}
