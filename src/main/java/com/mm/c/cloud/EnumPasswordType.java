package com.mm.c.cloud;

/**
 * Says whether a supplied password is raw input or already hashed.
 */
public  enum EnumPasswordType {

    /*
        input passwd would be hashed。
     */
    ORIGINAL,
    /*
        input passwd is a hash value
     */
    HASH
}
