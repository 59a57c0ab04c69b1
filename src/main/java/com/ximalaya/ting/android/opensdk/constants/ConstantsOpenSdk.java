/*
 * Holds SDK-wide constants: build and debug switches, action strings, setting keys, and integer
 * codes tagging where playback was started from. None of it has behaviour. Some fields are static
 * final compile-time constants, while others are plain mutable statics that code can change at
 * runtime.
 */
package com.ximalaya.ting.android.opensdk.constants;

public class ConstantsOpenSdk {

    /**
     * A static final boolean constant, so javac inlines its value wherever it is read.
     */
    public static final boolean isBundleDevelopMode = false;
    /**
     * These switches are not final, so their values can be changed at runtime and readers see the
     * current value.
     */
    public static boolean isDebug = true;
    public static boolean isLogToFile = false;
    public static boolean isSmallApk = false;
    public static boolean isBundleFrameWork = true;




    /**
     * A fully qualified class name held as a plain string rather than a class reference.
     */
    public static final String MAIN_COMMONREQUESTM = "com.ximalaya.ting.android.host.manager.request.CommonRequestM";


    /**
     * String keys grouped under the PLAN_PLAY_STOP prefix; their values are fixed literals
     * unrelated to the constant names.
     */
    public static final String PLAN_PLAY_STOP_SWITCH = "isOnForPlan";
    public static final String PLAN_PLAY_STOP_TIME = "plan_play_stop_time";
    public static final String PLAN_PLAY_STOP_SELECTED_INDEX = "delay_minutes_index";

    /**
     * Action strings that share the "com.ximalaya.ting.android.ACTION_" prefix.
     */
    public static final String STATE_COMPLETE_ACTION = "com.ximalaya.ting.android.ACTION_COMPLETE";

    public static final String START_PLAYER_ACTION = "com.ximalaya.ting.android.ACTION_PLAY_START";
    public static final String PAUSE_PLAYER_ACTION = "com.ximalaya.ting.android.ACTION_PLAY_PAUSE";
    public static final String UI_INIT_ACTION = "com.ximalaya.ting.android.ACTION_INIT_UI";
    /**
     * Play-source codes. Every value is distinct but the set is not contiguous: it has gaps below
     * 34 and separate groups such as 5003, 7001, 7002 and 8001. A new code needs a value not
     * already taken.
     */
    public static final int PLAY_FROM_NONE = 0;
    public static final int PLAY_FROM_FEED_RECOMMEND = 1;
    public static final int PLAY_FROM_BARRAGE = 2;
    public static final int PLAY_FROM_PAY2LISTEN = 3;
    public static final int PLAY_FROM_FEED = 6;
    public static final int PLAY_FROM_NOVELTY = 8;
    public static final int PLAY_FROM_SEARCH = 9;
    public static final int PLAY_FROM_FIND_CLASSIFICATION = 10;
    public static final int PLAY_FROM_FIND_FOCUS_MAP = 11;
    public static final int PLAY_FROM_FIND_ANCHOR = 12;
    public static final int PLAY_FROM_RANK = 13;
    public static final int PLAY_FROM_LISTEN_LIST = 14;
    public static final int PLAY_FROM_FIND_RECOMMEND = 15;
    public static final int PLAY_FROM_DOWNLOAD_ALBUM = 16;
    public static final int PLAY_FROM_DOWNLOAD_SOUND = 17;
    public static final int PLAY_FROM_PLAY_HISTORY = 18;
    public static final int PLAY_FROM_ACTIVITY = 19;
    public static final int PLAY_FROM_PUSH = 21;
    public static final int PLAY_FROM_ALBUM_RECOMMEND = 22;
    public static final int PLAY_FROM_TAB_SOUND = 23;
    public static final int PLAY_FROM_TAB_ALBUM = 24;
    public static final int PLAY_FROM_FIND_GUESS_YOU_LIKE = 26;

    public static final int PLAY_FROM_ENJOY_MODE = 8001;
    public static final int PLAY_FROM_KID_MODE_TRACK = 7001;
    public static final int PLAY_FROM_KID_MODE_PICTURE_BOOK = 7002;
    public static final int PLAY_FROM_ONE_KEY_PLAY = 31;
    public static final int PLAY_FROM_LISTEN_HEAD_LINE = 32;
    public static final int PLAY_FROM_HICAR = 33;
    public static final int PLAY_FROM_LISTEN_SCENE = 34;
    public static final int PLAY_FROM_PLAY_CARD = 5003;
    public static final int PLAY_FROM_OTHER = 99;

    /**
     * Final true constants like these let javac fold away branches that test them.
     */
    public static final boolean isDnsCache = true;
    public static final boolean isNormal = true;

    /**
     * Unlike most strings here these keys are not final, so they can be reassigned at runtime.
     */
    public static String ONE_KEY_LISTEN_REC_TRACK = "oneKeyTrack";
    public static String NEW_ONE_KEY_LISTEN_REC_TRACK = "newOneKeyTrack";

    public static final boolean DEFALUT_USE_NEW_PLAY_FRA = true;

    public static final int CHANNEL_TYPE_DAILY_NEWS = 1;

    /**
     * Also non-final, so the open-app action string can be replaced at runtime.
     */
    public static String OPEN_APP_ACTION = "iting://open";
}
