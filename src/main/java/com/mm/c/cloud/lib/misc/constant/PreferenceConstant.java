/*
 * Collects the string names used as keys for stored settings and server-supplied configuration,
 * many paired with a default in a neighbouring field named with a _DEFAULT suffix or a DFT_
 * prefix. The class holds no instance state and defines no methods; everything is a static field
 * or a nested class of string constants. Fields initialised with a literal are compile-time
 * constants that Java copies into each reading class when it is compiled, so a changed value
 * reaches callers only after they are recompiled. Four defaults are static but not final and can
 * be reassigned while the app runs.
 */
package com.mm.c.cloud.lib.misc.constant;

import java.util.concurrent.TimeUnit;

/**
 * 描述：常量类
 */

public class PreferenceConstant {
    /**
     * Where these strings serve as storage keys, the value, not the field name, identifies the
     * entry: renaming a field changes nothing stored, while editing a value points readers at a
     * different entry.
     */
    public static final String SSO_UID = "sso_uid";
    public static final String SSO_ACCOUNTID = "sso_accountid";
    public static final String SSO_ACCOUNT_TYPE = "sso_account_type";
    public static final String SSO_USER_KEY = "sso_user_key";
    public static final String SSO_ACTIVATION_FLAG = "sso_activation_flag";
    public static final String USER_ACTIVATION_FLAG = "user_activation_flag";
    public static final String USER_ACTIVATION_ST = "user_activation_st";
    public static final String VIP_USER_PASSWORD = "vip_user_password";
    public static final String VIP_USER_AUTO_SAVE_PASSWORD = "vip_user_auto_save_password";

    /**
     * ACCT_LOGIN_TYPE holds a different string from ACCOUNT_LOGIN_TYPE below, so the two fields
     * address separate entries despite their similar names.
     */
    public static final String ACCT_LOGIN_TYPE = "acct_login_type";
    public static final String ACCT_SUB_ID = "acct_sub_id";
    public static final String ACCT_SUB_NAME = "acct_sub_name";
    public static final String ACCT_SUB_ISMASTER = "acct_sub_ismaster";

    public static final String ACCOUNT_LOGIN_TYPE = "account_login_type";
    public static final String ACCOUNT_SWITCH_LOGO = "account_switch_logo";
    public static final String ACCOUNT_PREPAID = "account_prepaid";
    /**
     * The _show and _list values extend the acct_login_type string with a suffix, so they are
     * separate entries rather than parts of that one.
     */
    public static final String ACCT_LOGIN_TYPE_SHOW = "acct_login_type_show";
    public static final String ACCT_LOGIN_TYPE_LIST = "acct_login_type_list";
    public static final String ACCT_NAME = "acct_name";
    public static final String ACCT_PASSWORD = "acct_password";
    public static final String ACCT_PASSWORD_TYPE = "acct_password_type";
    public static final String ACCT_SRC_PASSWORD = "acct_src_password";
    public static final String ACCT_VALID_FLAG = "acct_valid_flag";
    public static final String ACCT_DID_BOUND_FLAG = "acct_did_bound_flag";
    public static final String ACCT_IS_FREE_TRIAL_LOGO =  "acct_is_free_trail_logo";
    public static final String TRAILER_PARSE_GATEWAY = "trailer_parse_gateway";

    /* latest time to download user pref group */

    public static final String USER_PREF_GROUP_LAST_DOWNLOAD_TIME = "user_pref_group_last_update_time";

    public static final String USER_PREF_LAST_UPLOAD_TIME = "user_pref_last_upload_time";
    public static final String MEGA_APP_KEY = "mega_app_key";
    /**
     * Each URL_ field names one host setting; only the key names live here, and no host values are
     * defined in this class.
     */
    public static final String URL_HOST = "url_host";
    public static final String URL_AUTHER_HOST = "url_auther_host";
    public static final String URL_FEEDBACK_HOST = "url_feedback_host";
    public static final String URL_IMAGE_HOST = "url_image_host";
    public static final String URL_IMAGE_HOST_ORIG = "url_image_host_orig";
    public static final String URL_FILESERVER_HOST = "url_fileserver_host";
    public static final String URL_APPWEB_HOST = "url_appweb_host";
    public static final String URL_CLOUDSYNC_HOST = "url_cloudsync_host";
    public static final String URL_REDBOXES_HOST = "url_redboxes_host";
    public static final String URL_OTA_HOST = "url_ota_host";
    public static final String URL_TRAILER_HOST = "url_trailer_host";
    public static final String URL_CLOUD_DELEGATE_HOST = "url_cloud_delegate_host";
    public static final String URL_NS_HOST = "url_ns_host";
    public static final String URL_PROFILE_HOST = "url_profile_host";
    public static final String URL_SYSMSG_HOST = "url_sysmsg_host"; // system message host
    public static final String USER_GROUP = "usergroup";
    public static final String UI_ADMIN_FLAG = "ui_admin_flag";

    /**
     * The value is_upload_production_info is worded differently from the field name, so search by
     * the string when tracing where this entry is used.
     */
    public static final String UPLOAD_PRODUCT_INFO = "is_upload_production_info";

    public static final String CLOUD_REFRESH_FIRST_BOOT_FLAG = "cloud_refresh_first_boot_flag";
    public static final String GUIDE_FINISHED_FLAG = "guide_finished_flag";

    public static final String UI_PLAY_SOURCE_ORDER = "ui_play_source_order";

    public static final String MPS_STREAMING_MODE = "mps_streaming_mode"; // 3d streaming mode setting
    public static final String UI_IS_LINKED_WITH_3D = "ui_is_link_with_3d";

    /**
     * Each of these four size keys is followed by an int default of 100 in the next field.
     */
    public static final String UI_PLAY_HISTORY_SIZE_KEY = "ui_play_history_size";
    public static final int UI_PLAY_HISTORY_SIZE_DEFAULT = 100;
    public static final String UI_WATCHLIST_SIZE_KEY = "ui_watchlist_size";
    public static final int UI_WATCHLIST_SIZE_DEFAULT = 100;
    public static final String UI_LOCAL_CACHE_SIZE_KEY = "ui_local_cache_size";
    public static final int UI_LOCAL_CACHE_SIZE_DEFAULT = 100;
    public static final String UI_FAVORITES_SIZE_KEY = "ui_favorites_size";
    public static final int UI_FAVORITES_SIZE_DEFAULT = 100;

    /**
     * The default 30 is a bare long with no unit stated here; check the code that reads it for its
     * unit before changing it.
     */
    public static final String CLOUD_REFRESH_INTERVAL_KEY = "cloud_refresh_interval";
    public static final long CLOUD_REFRESH_INTERVAL_DEFAULT = 30;

    public static final String CLOUD_REFRESH_ATTR_KEY = "cloud_refresh_attr";

    /**
     * A separate key name from CLOUD_REFRESH_INTERVAL_KEY, with no default value defined in this
     * class.
     */
    public static final String CLOUD_REFRESH_INTERVAL_DEFAULT_KEY = "cloud_refresh_interval_default";

    public static final String SPEED_TEST_URL_KEY = "speed_test_url_key";
    /**
     * The default is a complete URL with scheme and path, unlike the bare key names of the URL_
     * host entries above.
     */
    public static final String SPEED_TEST_URL_DEFAULT = "http://speedtest.fremont.linode.com/100MB-fremont.bin";

    public static final String SERVICE_EXPIRED_PROMPT_TIME = "service_expired_prompt_time";
    /**
     * Computed when the class loads: 7 days in milliseconds, 7 × 24 × 3600 × 1000 = 604,800,000.
     * Because it comes from a method call, it is not a compile-time constant and is read from this
     * class at run time.
     */
    public static final long SERVICE_EXPIRED_PROMPT_TIME_DEFAULT = TimeUnit.DAYS.toMillis(7);

    public static final String GENERIC_UPGRADE_CHECK_INTERVAL = "generic_upgrade_check_interval";
    /**
     * Two hours in seconds, 2 × 3600 = 7200; the unit differs from the millisecond prompt-time
     * default above, so the two cannot be compared directly.
     */
    public static final long GENERIC_UPGRADE_CHECK_INTERVAL_DEFAULT = TimeUnit.HOURS.toSeconds(2);

    public static final String GENERIC_UPGRADE_CHECK_DELAYED = "generic_upgrade_check_delayed";
    /**
     * Ten minutes in seconds, 10 × 60 = 600, in the same unit as the upgrade check interval.
     */
    public static final long GENERIC_UPGRADE_CHECK_DELAYED_DEFAULT = TimeUnit.MINUTES.toSeconds(10);

    public static final String SHOWALL_OR_CONNECTED = "showall_or_connected";
    /**
     * The default is the upper-case string CONNECTED, and Java string equality is case-sensitive,
     * so a lower-case comparison would not match it.
     */
    public static final String SHOWALL_OR_CONNECTED_DEFAULT = "CONNECTED";
    public static final String APP_LIST_ORDER_PRIORITY = "app_list_order_priority";
    /**
     * The default lists two package names separated by semicolons; splitting on ';' yields them in
     * order, and a further package would follow another semicolon.
     */
    public static final String APP_LIST_ORDER_PRIORITY_DEFAULT = "com.android.settings;com.android.email";
    public static final String APP_LIST_HIDDEN = "app_list_hidden";
    /**
     * Uses the same semicolon-separated package-name format as the order-priority default above.
     */
    public static final String APP_LIST_HIDDEN_DEFAULT = "com.android.gallery3d;com.hikeen.setupwizard";

    public static final String USER_TOKEN = "user_token";
    public static final String USER_TOKEN_BEGIN_TIME = "user_token_begin_time";
    public static final String USER_TOKEN_EXPIRE_TIME = "user_token_expire_time";
    public static final String AUTO_PLAY_NEXT = "auto_play_next";

    public static final String BUFFERING_ENABLE = "buffering_enable";

    public static final String EXTERNAL_ST_FILE = "st";
    public static final String HINT_USER_ACTIVATE_CS = "hint_user_activate_cs";

    public static final String API_METRIC_REPORT_FLAG = "api_metric_report_flag";

    public static final String DNS_EXTENDED_SERVER = "dns_extended_server";
    /**
     * The default packs five server addresses into one comma-separated string with no spaces, so
     * splitting on ',' gives five entries.
     */
    public static final String DNS_EXTENDED_SERVER_DEFAULT = "8.8.8.8,8.8.4.4,208.67.222.222,208.67.220.220,205.251.198.30";


    public static final String IF_CRASH_HAPPEND = "if_crash_happend";

    /**
     * True time sources: the SNTP server's host name and the page whose Date header is read.
     */
    public static final String SNTP_SERVER = "sntp_server";
    public static final String SNTP_SERVER_DEFAULT = "pool.ntp.org";
    public static final String WEB_TIME_URL = "web_time_url";
    /**
     * This default carries a scheme, while the SNTP default beside it is a bare host name, so the
     * two are not interchangeable values.
     */
    public static final String WEB_TIME_URL_DEFAULT = "http://www.bing.com";

    /* search/play source order demensions */

    public static final class PlaySourceOrderDemension {
        /**
         * Holds the literal 4, and four groups are nested below; the number does not follow the
         * groups if one is added or removed.
         */
        public static final int DEMENTIONS = 4;

        public static final class Source {
            /**
             * Source.MEGA and Site.MEGA hold the same string, so a bare value cannot tell which
             * group it came from; only the enclosing class name does.
             */
            public static final String MEGA = "mega";
            public static final String GITLAB = "gitlab";
        }

        public static final class Site {
            public static final String MEGA = "mega";
        }

        public static final class ContentFeature {
            /**
             * Besides the two yes/no values, UNDEFINED supplies a third state spelled undef.
             */
            public static final String IS3D = "is3d";
            public static final String NOT3D = "not3d";
            public static final String UNDEFINED = "undef";

        }

        public static final class DisplayMode {
            /**
             * Only two display modes exist, and unlike ContentFeature there is no undefined value.
             */
            public static final String SHOW3D = "show3d";
            public static final String HIDE3D = "hide3d";
        }
    }

    public static final String STREAM_CDN = "stream_cdn";
    public static final String DEVICE_MAC = "device_mac";

    /**
     * Below is for product feedback trace
     */
    public static final String DEVICE_METRIC_POST = "device_metric_new_post";
    public static final String DEVICE_HARDWARE_CHECKSUM = "device_hardware_checksum";
    public static final String DEVICE_BUILD_CHECKSUM = "device_build_checksum";

    /**
     * Cloud stream server api version.
     */
    public static final String CLOUD_STREAM_API_VERSION = "cloud_stream_api_ver";
    public static final String ZULU_KEY = "zulu_key";

    public static final String DATA_STATUS_INTERVAL = "data_status_interval";
    public static final long DATA_STATUS_INTERVAL_DEFAULT = 120;
    public static final String MSG_STATUS_TIME_STAMP_KEY = "msg_status_refresh_time_stamp";

    /**
     * 
     * Remote refresh query from server cfg
     * 
     */
    public static final String REMOTE_REFRESH_STATE_QUERY_INTERVAL = "remote_refresh_state_query_interval";
    /**
     * 5 × 1000 = 5000; the combined CFG default below is built from this value.
     */
    public static final long REMOTE_REFRESH_STATE_QUERY_INTERVAL_DEFAULT = 5 * 1000;

    public static final String REMOTE_REFRESH_STATE_QUERY_TIMES = "remote_refresh_state_query_times";
    /**
     * The count default of 60 is joined with the interval above to form the CFG default string.
     */
    public static final long REMOTE_REFRESH_STATE_QUERY_TIMES_DEFAULT = 60;

    public static final String REMOTE_REFRESH_STATE_QUERY_CFG = "remote_refresh_state_query_cfg";//轮询配置，格式为 间隔|次数
    /**
     * Joining two long constants around a pipe yields the string 5000|60; since every operand is a
     * constant, the result is itself a compile-time constant. The interval comes first and the
     * count second, and String.split needs the pipe escaped because a bare '|' is regex
     * alternation.
     */
    public static final String REMOTE_REFRESH_STATE_QUERY_CFG_DEFAULT = REMOTE_REFRESH_STATE_QUERY_INTERVAL_DEFAULT + "|"
            + REMOTE_REFRESH_STATE_QUERY_TIMES_DEFAULT;


    /**
     * player type config
     */
    public static final String AUTO_SELECT_PLAYER_TYPE = "auto_select_player_type";
    /**
     * Static but not final: any code can reassign this default while running and later readers see
     * the new value. It is also not copied into callers at compile time.
     */
    public static boolean AUTO_SELECT_PLAYER_TYPE_DEFAULT = true;

    public static final String PLAYER_TYPE = "player_type";
    /**
     * Reassignable at run time, like the flag above.
     */
    public static int PLAYER_TYPE_DEFAULT = 1;

    /**
     * MRT -- metric config
     */
    public static final String MRT_METRIC_POST_INTERVAL = "mrt_metric_post_interval";
    /**
     * Ten minutes in milliseconds, 10 × 60 × 1000 = 600,000, and reassignable since it is not
     * final; the millisecond unit differs from the second-based upgrade intervals above.
     */
    public static long MRT_METRIC_POST_INTERVAL_DEFAULT = TimeUnit.MINUTES.toMillis(10);

    public static final String MRT_METRIC_POST_BY_THRESHOLD = "mrt_metric_post_by_threshold";
    /**
     * Reassignable boolean default, true unless some code changes it at run time.
     */
    public static boolean DFT_MRT_METRIC_POST_BY_THRESHOLD = true;

    public static final String MRT_METRIC_POST_THRESHOLD_AVG = "mrt_metric_post_threshold_avg";
    /**
     * The average threshold of 30 and the maximum of 60 below are plain ints with no unit given;
     * the maximum is twice the average.
     */
    public static final int DFT_MRT_METRIC_POST_THRESHOLD_AVG = 30;

    public static final String MRT_METRIC_POST_THRESHOLD_MAX = "mrt_metric_post_threshold_max";
    public static final int DFT_MRT_METRIC_POST_THRESHOLD_MAX = 60;

    public static final String MRT_METRIC_POST_METHOD = "mrt_metric_post_method";
    public static final String MRT_METRIC_POST_METHOD_METRIC = "metric"; // use metric channel
    public static final String MRT_METRIC_POST_METHOD_FB = "feedback"; // use feedback channel

    /**
     * Resolves to the string feedback through MRT_METRIC_POST_METHOD_FB, so changing that constant
     * also changes this default.
     */
    public static final String DFT_MRT_METRIC_POST_METHOD = MRT_METRIC_POST_METHOD_FB;

    /**
     * Player picker strategy
     */
    public static final String PLAYER_PICKER_STRATEGY = "player_picker_strategy";

    /**
     * Player picker strategy default value
     */
    public static final String PLAYER_PICKER_STRATEGY_DEFAULT = "";

    /**
     * Go to settings edit service expired notify dialog content 1
     */
    public static final String UI_SERVICE_EXPIRED_PROMPT1_KEY = "ui_service_expired_prompt1";
    public static final String UI_SERVICE_EXPIRED_PROMPT1_DEFAULT_VALUE = "";

    /**
     * Go to settings edit service expired notify dialog content 2
     */
    public static final String UI_SERVICE_EXPIRED_PROMPT2_KEY = "ui_service_expired_prompt2";
    public static final String UI_SERVICE_EXPIRED_PROMPT2_DEFAULT_VALUE = "";

    /**
     * Go to settings edit service will expired notify dialog content 1
     */
    public static final String UI_SERVICE_WILL_EXPIRED_PROMPT1_KEY = "ui_service_will_expired_prompt1";
    public static final String UI_SERVICE_WILL_EXPIRED_PROMPT1_DEFAULT_VALUE = "";

    /**
     * Go to settings edit service will expired notify dialog content 2
     */
    public static final String UI_SERVICE_WILL_EXPIRED_PROMPT2_KEY = "ui_service_will_expired_prompt2";
    public static final String UI_SERVICE_WILL_EXPIRED_PROMPT2_DEFAULT_VALUE = "";

    /**
     * Go settings edit play prompt content when service expired
     */
    public static final String UI_SERVICE_EXPIRED_PLAY_PROMPT_KEY = "ui_service_expired_play_prompt";
    public static final String UI_SERVICE_EXPIRED_PLAY_PROMPT_DEFAULT_VALUE = "";

    /**
     * User activate hint content key
     */
    public static final String UI_USER_ACTIVATE_HINT_CS_KEY = "ui_user_activate_cs";

    /**
     * User activate hint content value
     */
    public static final String UI_USER_ACTIVATE_HINT_CS_DEFAULT_VALUE = "";

    /**
     * 游客模式提示文案的key
     */
    public static final String UI_ACCT_NOT_LOGGED_IN_DESC_KEY = "ui_acct_not_logged_in_desc";
    /**
     * 游客模式提示文案的默认值
     */
    public static final String UI_ACCT_NOT_LOGGED_IN_DESC_DEFAULT_VALUE = "";
    /**
     * 登录按钮提示文案的key
     */

    public static final String UI_ACCT_LOGIN_HINT_KEY = "ui_acct_login_hint";
    /**
     * 登录按钮提示文案的默认值
     */

    public static final String UI_ACCT_LOGIN_HINT_DEFAULT_VALUE = "";
    /**
     * 注册提示文案的key
     */
    public static final String UI_REGISTER_TIPS_KEY = "register.tips";

    /**
     * 忘记密码提示文案的key
     */

    public static final String UI_FORGET_PWD_TIPS_KEY = "forget.pwd.tips";
    /**
     * 激活提示文案的key
     */

    public static final String UI_ACTIVATE_ACCOUNT_TIPS_KEY = "activate.account.tips";

    /**
     * The value goto_mycloud_key drops the ui_ and dialog parts of the field name, so trace stored
     * data by the string rather than the field name.
     */
    public static final String UI_GOTO_MYCLOUD_DIALOG_KEY = "goto_mycloud_key";


    public static final String HAS_UPLOAD_INSTALL_ACTION = "has_upload_install_action";
    /**
     *   第三方UI类型:
     *   KEY_DETECTED_COUNTRY_CODE 检测国家代码（网站域名使用）
     *   KEY_SHOW_LOGIN_BTN,  是否显示登陆按钮
     *   KEY_SHOW_LOGOUT_BTN,  是否显示登出按钮
     *
     *   KEY_SHOW_RECHARGE_BTN,   是否显示充值按钮
     *   KEY_SHOW_QR_CODE ,  是否显示二维码
     *
     *   KEY_SHOW_BINDEMAIL_BTN ,  是否显示邮箱绑定按钮
     *   KEY_SHOW_RECHARGE_PAGE ,是否显示充值页面 （左右两个按钮一起）
     *
     *   KEY_SHOW_RENEW_WHENPLAY （是否在播放页面检测用户是否需要续费）
     *   KEY_SHOW_RENEW_WHENPLAY_TIMEDELTA （是否在播放页面检测用户是否需要续费,提前多久检测）
     */
    public static final String KEY_DETECTED_COUNTRY_CODE = "KEY_DETECTED_COUNTRY_CODE";
    /**
     * Like the country-code key above, each value in this block is spelled exactly as its field
     * name in upper case, unlike the lower-case keys elsewhere.
     */
    public static final String KEY_SHOW_LOGIN_BTN = "KEY_SHOW_LOGIN_BTN";
    public static final String KEY_SHOW_LOGOUT_BTN = "KEY_SHOW_LOGOUT_BTN";
    public static final String KEY_SHOW_RECHARGE_BTN = "KEY_SHOW_RECHARGE_BTN";
    public static final String KEY_SHOW_QR_CODE = "KEY_SHOW_QR_CODE";
    public static final String KEY_SHOW_BINDEMAIL_BTN = "KEY_SHOW_BINDEMAIL_BTN";
    public static final String KEY_SHOW_RECHARGE_PAGE = "KEY_SHOW_RECHARGE_PAGE";
    public static final String KEY_SHOW_RENEW_WHENPLAY = "KEY_SHOW_RENEW_WHENPLAY";
    public static final String KEY_SHOW_RENEW_WHENPLAY_TIMEDELTA = "KEY_SHOW_RENEW_WHENPLAY_TIMEDELTA";

    /**
     * 多媒体相关变量
     */
    public static final String KEY_PM_TR = "KEY_PM_TR";
    /**
     * Only the key name is defined for this multimedia value; no default exists in this class.
     */
    public static final String KEY_PM_PORT = "KEY_PM_PORT";


    /**
     * 更新so后存储的app版本
     */
    public static final String KEY_SO_UPDATE_APP_VERSION = "key_so_update_app_version";

    /**
     * jar 包和asset包，及so包更新后，上次存储的 jar包
     */
    public static final String KEY_YB_DEX_UPDATE_APP_VERSION = "KEY_YB_DEX_UPDATE_APP_VERSION";


    /**
     * jar 包和asset包，及so包更新后，上次存储的 jar包文件名
     */
    public static final String KEY_YB_DEX_FILENAME = "KEY_YB_DEX_FILENAME";

    /**
     * The value is lower case, unlike the upper-case KEY_ entries just above; both styles coexist
     * here, so check the actual string before reusing one.
     */
    public static final String PM_CONFIG_KEY = "pm_config_key";
}
