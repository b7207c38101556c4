package com.mm.c.cloud.lib.api.profile.model;

import com.mm.c.cloud.lib.api.utils.KeepClassMember;

/**
 * A keyword that is searched often.
 */
public class HotKey implements KeepClassMember {
    private String keyword;

    public String getKeyword() {
        return keyword;
    }
}
