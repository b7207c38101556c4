/*
 * Holds fixed action-name strings that label app metric records, with no state or methods. Sixteen
 * of the eighteen values share the mfc_app_ prefix, and most also end in _action. Values are plain
 * lower-case identifiers, all distinct, so each one alone identifies its action.
 */
package com.mm.c.cloud.lib.metric.model;

/**
 * App metric actions
 *
 */

public class MetricAction {

    // MFC App action
    public static final String MFC_APP_CLOUD_SEARCH= "mfc_app_cloud_search";
    /**
     * Every value in this class is distinct, so a value can be matched back to exactly one field.
     */
    public static final String MFC_APP_EMAIL_ACTION= "mfc_app_email_action";
    public static final String MFC_APP_CLOUD_ACTION = "mfc_app_cloud_action";
    public static final String MFC_APP_NEWCLOUD_ACTION = "mfc_app_new_cloud_action";
    public static final String MFC_APP_PLAY_ACTION = "mfc_app_play_action";
    public static final String MFC_APP_CONFIRMSOURCE_ACTION = "mfc_app_confirmsource_action";
    public static final String MFC_APP_SEARCH_ACTION = "mfc_app_search_action";
    public static final String MFC_APP_CACHE_ACTION = "mfc_app_cache_action";
    public static final String MFC_APP_PAGE_ACTION ="mfc_app_page_action";
    /**
     * Unlike most neighbours, this value and the renew page-in value below lack the _action
     * suffix.
     */
    public static final String MFC_APP_DEVICE_INFO_ACTION = "mfc_app_device_info";
    public static final String MFC_APP_RENEW_PAGEIN_ACTION = "mfc_app_renew_pagein";
    public static final String MFC_APP_CRASH_ACTION = "mfc_app_crash_action";
    public static final String MFC_APP_NETWORK_STATUS_ACTION ="mfc_app_network_status_action";
    public static final String MFC_APP_PLAY_PRELOAD_ACTION ="mfc_app_play_preload_action";
    public static final String MFC_APP_INPUT_ACTIVATE_ACTION ="mfc_app_input_activate_action";
    /**
     * This value and the next drop the mfc_app_ prefix that the other sixteen share, so a filter
     * on that prefix would not match them.
     */
    public static final String MFC_APP_PM_ENGINE_ACTION = "mfc_pm_engine_action";
    public static final String NFC_APP_PM_BUFFERING_ACTION = "mfc_prt_engine_buffering_action_log";
    public static final String MFC_APP_PLAY_TRAILER_ACTION = "mfc_app_play_trailer_action";
}
