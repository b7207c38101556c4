package com.mm.c.cloud.lib.dao.model;

import io.requery.Column;
import io.requery.Entity;
import io.requery.Index;
import io.requery.Key;

import java.util.Date;

/**
 * We use this entity class to track the checksum of the files under a certain folder.
 */
@Entity(
        stateless = true,
        cacheable = false)
public class BaseCloudFolder {
    @Key
    protected String id;

    /**
     * Indexed so folders can be looked up per account.
     */
    @Index(value = "idx_acct")
    @Column(index = true)
    protected String acctId;
    protected String path; // The folder path
    protected String changeChecksum; // The checksum key of the files under the folder.
    protected int fileCount;

    protected Date createDate;
    protected Date updateDate;
}
