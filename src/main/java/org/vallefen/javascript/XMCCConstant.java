/*
 * Holds the shared string keys and codes used to launch the engine activity and send it messages.
 * The ACTION_* values must match what AppActivity registers in its intent filter, and senders must
 * use the KEY_* names for extras. AppActivity reads KEY_CC_COCOS for its CocosBean, along with
 * KEY_JS_STRING, KEY_SCREEN_ORIENTATION and KEY_DOWNLOAD_PROGRESS_VALUE.
 */
package org.vallefen.javascript;

public class XMCCConstant {

    /**
     * The receiver matches each action with equals, so a sender's action string must be identical.
     */
    public static final String ACTION_EVAL_JS = "ACTION_EVAL_JS";
    public static final String ACTION_HIDE_LOADING = "ACTION_HIDE_LOADING";
    public static final String ACTION_SET_ORIENTATION = "ACTION_SET_ORIENTATION";
    public static final String ACTION_EXIT = "ACTION_EXIT";
    public static final String ACTION_DOWNLOAD_PROGRESS = "ACTION_DOWNLOAD_PROGRESS";

    public static final String KEY_JS_STRING = "KEY_JS_STRING";
    public static final String KEY_SCREEN_ORIENTATION = "orientation";
    public static final String KEY_PRELOAD_UNZIP_CONFIG = "key_preload_unzip_config";
    public static final String KEY_CC_COCOS = "cc_coscos_json_key";
    public static final String KEY_DOWNLOAD_PROGRESS_CONFIG = "key_download_progress_config";
    public static final String KEY_DOWNLOAD_PROGRESS_VALUE = "key_preload_download_progress";
    public static final String KEY_PRE_LOAD_TEMP_DIR = "pre_load_cctemp";

    public static final String KEY_HOT_UPDATE_PRELOAD_ENABLE = "key_hot_update_preload_enable";
    public static final String KEY_HOT_UPDATE_CONFIG_CACHE = "key_hot_update_config_cache";
    public static final String KEY_HOT_UPDATE_ZIP_CACHE = "key_hot_update_zip_cache";

    public static final String CC_SP_NAME = "ccspdata";
    public static final String CC_RES_VERSION_KEY = "ccresversion";

    public static final String CC_DEFAULT_BUNDLE_NAME = "cocoskidort";
    public static final String CC_LIB_BUNDLE_NAME = "cocoslib";

    public static final String CC_LIB_NAME = "libxmccjs.so";
    public static final String CC_CHECKUPDATE_URL = "http://mobile.appserver.example/dog-portal/check/14/";
    public static final String CC_CHECKUPDATE_TEST_URL = "http://mobile.test.appserver.example/dog-portal/check/14/";
    public static final String CC_CHECKUPDATE_UAT_URL = "http://mobile.uat.appserver.example/dog-portal/check/14/";
    /**
     * Environment codes read from CocosBean.getEvn and passed to XMCCHotUpdate.setEnv; AppActivity
     * defaults to CC_ENV_PROD.
     */
    public static final int CC_ENV_PROD = 0;
    public static final int CC_ENV_TEST = 1;
    public static final int CC_ENV_UAT = 2;

    public static final String CC_LIB_PACKAGE_NAME = "com.ximalaya.cc.lib";

    public static final String CC_LIB_DIR = "cclib";
    /**
     * AppActivity.getDefaultSearchPath joins this directory with the bundle name.
     */
    public static final String CC_CACHE_DIR = "cccache";
    public static final String CC_TEMP_DIR = "cctemp";

    // 下载状态：running_download 中,   ok 下载成功 fail 下载失败
    public static final int STATE_DOWNLOAD_RUNNING = 1;
    public static final int STATE_DOWNLOAD_OK = 2;
    public static final int STATE_DOWNLOAD_FAIL = 3;

    // 异常捕获上报
    public static final String CC_LOG_CLASS_NAME = "org.vallefen.xmccengine.XMCCLogHelper";
    /**
     * XMCCExceptionHelper keeps its own private copies of this class and method name and uses
     * those.
     */
    public static final String CC_LOG_METHOD_NAME = "handleSeExceptionCallback";


}
