/*
 * Holds the string names that app and SDK code pass to key-value preference stores, plus three int
 * codes for audio decoding modes. Some values name a store file and most name an entry inside one.
 * Interface fields are implicitly public static final, and Java copies such string constants into
 * the code that reads them. Changing a value therefore makes callers look data up under a new
 * name, so anything saved under the old one is no longer found, and callers must be rebuilt as
 * well.
 */
package com.ximalaya.ting.android.opensdk.constants;

/**
 * app当中preference使用的文件名和key。
 */
public interface PreferenceConstantsInOpenSdk {

    /** 请求包头中的country code 例如 86，852，853，61，1（中国，香港，澳门，澳大利亚，美国） */
    String TINGMAIN_KEY_SHARED_PRE_COUNTRY_CODE = "countryCode";
    /**
     * The plain and "_new" login-result values are different strings, so they address two separate
     * entries, and reading one never sees what was written under the other.
     */
    String TINGMAIN_KEY_SHARED_PRE_LOGIN_RESULT = "loginforesult";
    String TINGMAIN_KEY_SHARED_PRE_LOGIN_RESULT_NEW = "loginforesult_new";

    String TIMGMAIN_KEY_SHARED_PRE_LOGIN_WAY = "preloginway";

    String TIMGMAIN_KEY_WILL_GOTO_BIND_WAY = "bindBeforeWay";
    /**
     * Unlike its neighbours, this value is a one-character hyphen rather than an entry name.
     */
    String WILL_GOTO_BIND_KEY_SPILT = "-";

    String TINGMAIN_KEY_SHARED_PRE_LOGIN_ACCOUNT = "login_account";

    String TINGMAIN_KEY_SHARED_PRE_ACCOUNT = "account";

    String TINGMAIN_KEY_SHARED_PRE_PASSWORD = "password";

    String SINA_ACCESS_TOKEN = "sina_access_token";
    String TING_KEY_LAST_REFRESH_TOEKN_TIME = "last_refresh_token_time";

    // 欢迎图
    String AD_TINGMAIN_KEY_LOADING_LIST = "loadingAd_list";
    // 上一次加载的欢迎图
    String TINGMAIN_KEY_LOADING_REQUEST_FILE = "loading_request_file";
    // 服务器判断下一次用欢迎图
    String TINGMAIN_KEY_LOADING_NEXT_SDK_REQUEST_FILE = "next_sdk_request_file";
    // 首页底部广告
    String AD_HOME_BOTTOM = "home_bottom_ad";

    String TIMELINE = "timeline";

    // 首页pop广告
    String AD_TINGMAIN_KEY_HOME_POP = "home_pop";

    // 精品推荐pop广告
    String AD_TINGMAIN_KEY_JINGPIN_POP = "jingpin_pop";

    String TINGMAIN_FILENAME_RECOMMEND_FLOW_DATA = "recommend_flow_data";

    String KEY_ONLY_USE_PLAYER_SHARED_PREFERENCE = "key_only_use_player_shared_preference";

    String KEY_USE_FFMPEG_EXTENSION_DECODER = "key_use_ffmpeg_extension_decoder";
    // 保存最后一次屏蔽广告入口弹出的时间
    String KEY_SAVE_LAST_SHOW_REMOVE_AD_ENTRANCE_TIME = "key_save_last_show_remove_ad_entrance_time";
    //  标示哪天显示了 屏蔽广告动画，防止一天中重复要显示动画
    String KEY_REMOVE_AD_ANIMATOR_DATE = "key_remove_ad_animator_date";

    //  保存一共显示了几次，屏蔽广告动画 ,不考虑天数
    String KEY_SHOW_ALL_REMOVE_AD_ANIMATOR_NUM = "key_show_all_remove_ad_animator_num";

    // 音频解码方式：默认、硬解、软解
    int TRACK_DECORDER_TYPE_DEFAULT = 0;
    /**
     * The three decoder codes are plain ints 0, 1 and 2, so the compiler does not limit a variable
     * meant to hold one of them to these three values.
     */
    int TRACK_DECORDER_TYPE_HARD = 1;
    int TRACK_DECORDER_TYPE_SOFT = 2;
    String ITEM_TRACK_DECODER_STRATEGY = "item_track_decoder_strategy";
    String ITEM_PRE_BUFFER_URL_ENABLE = "key_pre_buffer_url_enable";

    /**
     * This and KEY_USE_FFMPEG_EXTENSION_DECODER hold different strings, so they are independent
     * entries and setting one leaves the other unchanged.
     */
    String ITEM_USE_FFMEG_EXTENSION_STRATEGY = "item_use_ffmeg_extension_strategy";

    String KEY_USE_EXO_PLAYER = "use_exo_player";
    String KEY_USE_EXO_PLAYER_FROM_NET = "use_exo_player_from_net";

    String KEY_FILTER_OPPO_NO_PLAY_AD = "key_filter_oppo_no_play_ad";

    String KEY_PLAY_TEMPO_FOR_PLAY = "key_play_tempo_for_play";

    // 剪辑
    String KEY_XM_CLIP_FOR_PLAY = "xm_clip_for_play";

    // 十秒内的崩溃次数
    String OPENSDK_CRASH_TIMES_IN_TEN_SECOND = "crash_times_in_ten";
    //设置是否是长辈模式
    String KEY_IS_ELDERLY_MODE = "key_is_elderly_mode";

    String KEY_ELDERLY_MODE_CRASH_FLAG = "key_elderly_mode_crash_flag";
    //用于识别是否需要使用主进程的共享文件
    String KEY_ONLY_USE_MAIN_SHARED_PREFERENCE = "only_use_main_process_sp";

    String KEY_NOTIF_USE_THREAD = "key_notif_use_thread";
    String KEY_EXO_PLAYER_CAN_USE_CACHE = "key_exo_player_can_use_cache";

    String KEY_USE_AIDL_OPTIMIZATION = "key_use_aidl_optimization";
    String KEY_COMPLETE_OFFSET = "key_complete_offset";
    // 全局置灰的开关
    String KEY_GLOBAL_GRAY = "key_global_gray";
    String KEY_OPEN_SSL_CHECK = "key_open_ssl_check";
    String KEY_PAGE_MONITOR_IF_SHOW_INFO = "key_page_monitor_if_show_info";

    //########防沉迷#########
    String KEY_SP_CHILD_PROTECT_IS_OPEN = "key_sp_child_protect_is_open";
    String KEY_SP_PLAY_FOLLOW_HEADER_COUNT = "key_sp_play_follow_header_count";
    String KEY_SP_PLAY_FOLLOW_HEADER_LAST_PLAY_TIME = "key_sp_play_follow_header_last_play_time";
    String KEY_TELECOM_AUTH_SIGNATURE = "key_telecom_auth_signature";
    String KEY_TELECOM_LISTEN_CARD_APP_SECRET = "key_telecom_listen_card_app_secret";
    // 免流相关状态
    String XFramework_KEY_PROXY_SERVER = "proxy_server";
    String XFramework_KEY_PROXY_SERVER_NEW = "proxy_server_new";
    String XFramework_KEY_PHONE_NUMBER = "phone_number";
    String XFramework_KEY_PHONE_NUMBER_ENCRYPT = "phone_number_encrypt";
    String XFramework_KEY_REMAINING_FLOW = "remaining_flow";
    String XFramework_KEY_UPDATE_ORDER_STATUS = "update_order_status";
    //历史播放记录
    String XFramework_KEY_HISTORY_PLAY_LIST = "history_play_list";
    String XFramework_KEY_HISTORY_PLAY_INDEX = "history_play_index";
    //移动联通用到的 IMSI 和 IMSI_encrypt
    String XFramework_KEY_PHONE_IMSI = "phone_imsi";
    String XFRAMEWORK_KEY_PHONE_IMSI_ENCRYPT = "phone_imsi_encrypt";
    //历史播放记录
    String OPENSDK_KEY_HISTORY_PLAY_LIST = "history_play_list";
    /**
     * These two OPENSDK keys hold the same strings as XFramework_KEY_HISTORY_PLAY_LIST and
     * XFramework_KEY_HISTORY_PLAY_INDEX, so within one store both prefixes read and write the very
     * same entries.
     */
    String OPENSDK_KEY_HISTORY_PLAY_INDEX = "history_play_index";
    // 播放记录
    String OPENSDK_FILENAME_PLAY_TRACK_HISTORY_RECORD = "play_track_history_record";
    /**
     * This differs from the track-record name above only by the missing "track_" part, so the two
     * values never address the same data.
     */
    String OPENSDK_FILENAME_PLAY_HISTORY_RECORD = "play_history_record";
    // 播放进度
    String OPENSDK_FILENAME_PLAY_TRACK_PROGRESS_SAVE_MMKV = "play_track_progress_save_mmkv";
    /**
     * 运营商免流用用到的key
     */
    String XFramework_KEY_CHOOSE_MOBILE_TYPE = "choose_mobile_type";
    String XFramework_KEY_ORDER_STATUS = "order_status";
    String XFramework_KEY_LISTEN_CARD_IMSI_ENCRYPT = "listen_card_imsi_encrypt";
    String XFramework_KEY_LISTEN_CARD_IMSI = "listen_card_imsi";
    String XFramework_KEY_USE_NEW_TELEPROXY = "tele_use_new_proxy";
    String XFramework__KEY_HAS_HIS_TRANSLATE = "has_his_translated";
    String XFramework_KEY_IMAGE_REPLACE_HOST = "image_replace_host";

    //移动免流伙伴id和token
    String XFramework_KEY_FREE_FLOW_PARTY_ID = "partyId";
    /**
     * "partyId" and "token" are short generic strings, and in a store shared with other code any
     * other key with the same text would use the same entry.
     */
    String XFramework_KEY_FREE_FLOW_TOKEN = "token";

    String KEY_FLOW_REMAINING_STATUS = "key_flow_remaining_status";
    // 是否显示过剩余流量的提示
    String KEY_FLOW_REMAINING_HINT_SHOWED = "key_flow_remaining_hint_show_ed";
    // 引导弹框的版本
    String KEY_SHOW_GUIDE_UNLOCK_SHOW_VERSION = "show_guide_unlock_show_version";

    // 保存代理Host
    String MAIN_SAVE_PROXY_HOST = "main_save_proxy_host";

    /**
     * The kids entry values all start with a "kids." prefix, which keeps them apart from the
     * unprefixed entries if they live in the same store.
     */
    String KIDS_MMKV_FILE_NAME = "Kids_mmkv_file_name";
    String KIDS_KEY_PLAY_TIME = "kids.play_time";
    String KIDS_KEY_PLAY_START_DAY = "kids.play_start_day";
    String KIDS_KEY_IS_IN_KIDS_MODE = "kids.is_in_kids_mode";

    String XFramework_FILENAME_PRIVATE_DATA = "ting_play_private_data";

    String OPENSDK_FILENAME_TOTAL_PLAY_SEC = "total_play_sec";
    String OPENSDK_FILENAME_USER_ONEDATE_DATA = "user_one_date_data";

    String OPENSDK_KEY_TOTAL_PLAY_MILLISEC = "opensdk_key_total_play_millisec";
    /**
     * Unlike most values here, these are upper-case, and keys match case-sensitively, so
     * "KEY_BREAKPOINT_RESUME" and "key_breakpoint_resume" would be different entries.
     */
    String OPENSDK_KEY_BREAKPOINT_RESUME = "KEY_BREAKPOINT_RESUME";

    String OPENSDK_KEY_USE_TRACK_HIGH_BITRATE = "KEY_USE_TRACK_HIGH_BITRATE";
    String OPENSDK_KEY_USE_RADIO_HIGH_BITRATE = "KEY_USE_RADIO_HIGH_BITRATE";

    // 下载大小
    String OPENSDK_FILENAME_DOWNLOAD_SIZE = "downloadedSize";

    /**
     * This holds the same string as OPENSDK_FILENAME_DOWNLOAD_SIZE, so any use of either constant
     * reaches the name "downloadedSize".
     */
    String OPENSDK_KEY_DOWNLOAD_SIZE = "downloadedSize";

    String OPENSDK_FILENAME_XMPLAYER_CONFIG = "xmplayer_config";
    String OPENSDK_FILENAME_TING_DATA = "ting_data";
    String OPENSDK_KEY_STATUS_BAR_HEIGHT = "status_bar_height";

    String OPENSDK_FILENAME_PLAY_TRACK_HAS_OVER_40 = "play_track_has_over_40";
    String OPENSDK_KEY_HAS_POP_APPRAISED = "has_pop_appraised";
    String OPENSDK_KEY_IS_TIME_TO_APPRAISED = "is_time_to_appraised";
    /**
     * This value is camel-case, unlike the snake-case neighbours in its group, so lookups must use
     * this exact spelling.
     */
    String OPENSDK_KEY_LISTENED_TIME_BEFORE_APPRAISED = "listenedTimeBeforeAppraised";

    String OPENSDK_KEY_MEDIA_SESSION_BG_VIEW_SHOW = "OPENSDK_KEY_MEDIA_SESSION_BG_VIEW_SHOW";

    /**
     * 推送设置
     */
    String TINGMAIN_KEY_IS_SET_PUSH_TIME = "isPush";

    String TINGMAIN_KEY_IS_PUSH_ALL = "is_push_all_v2";
    // 评论
    String TINGMAIN_KEY_PUSH_COMMENT = "pushComment";
    // 专属
    String TINGMAIN_KEY_PUSH_EXCLUSIVE = "exclusivePush";
    // 官方小编
    String TINGMAIN_KEY_PUSH_EDITOR = "editorPush";
    // 私信
    String TINGMAIN_KEY_PUSH_PRIVATE_MSG = "pushPrivateMsg";
    // 订阅
    String TINGMAIN_KEY_PUSH_SUBSCRIBE = "pushSubscribe";
    // 问答
    String TINGMAIN_KEY_PUSH_QURA = "pushQura";
    // 直播
    String TINGMAIN_KEY_PUSH_LIVE = "pushLive";

    /**
     * 记录隐私版本信息
     */
    // 记录上一次隐私政策的版本
    String TINGMAIN_KEY_PRIVACY_POLICY_LAST_VERSION = "privacy_policy_last_version";
    // 记录隐私政策同意状态
    String TINGMAIN_KEY_PRIVACY_POLICY_AGREED = "privacy_policy_agreed";
    // 记录隐私政策同意状态
    String TINGMAIN_KEY_PRIVACY_POLICY_AGREED_NEW = "key_privacy_policy_agreed_new";
    String TINGMAIN_KEY_PRIVACY_POLICY_DISABLED = "privacy_policy_disabled";

    /**
     * 音量均衡
     */
    String TINGMAIN_KEY_PLAY_VOLUMN_BALANCE = "play_volumn_balance";

    /**
     * 使用检查广告内容的功能
     */
    String TINGMAIN_KEY_USE_CHECK_AD_CONTENT = "check_ad_content";

    /**
     * 待发布的动态列表
     */
    String TINGMAIN_KEY_WILL_POST_DYNAMIC_LIST = "will_post_dynamic_list";

    String TINGMAIN_KEY_APP_START_COUNT = "app_start_count";

    /**
     * teambition用的key
     */
    String TEAMBITION_ACCESS_TOKEN = "teambition_access_token";
    String TEAMBITION_LAST_SELECT_STATUS = "teambition_last_select_status";

}
