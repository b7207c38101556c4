/*
 * Enum of eight constants with no fields, constructors or methods.
 */
package com.mm.c.cloud.help;

public enum CloudSite {
    MEGA,
    REDBOXES,
    GOOGLE_DRIVE,
    DROPBOX,
    MEDIAFIRE,
    AMAZON_DRIVE,
    PCLOUD,
    HUBIC;


}
