/*
 * Manages Cocos bundles: it launches and controls their activity, builds hot-update check
 * requests, and keeps versions, cached config, zip paths, preload flags and download progress in
 * an MMKV store. init must run first, because it sets the context, environment number and store
 * that most instance methods read. Static helpers act on the live activity from
 * AppActivity.getContext; when there is none, they send a broadcast with a named action instead.
 * Network work goes through a caller-supplied XMCCNetworkInterface, and this class only builds
 * URLs and parameters and decodes the JSON reply with Gson.
 */
package com.ximalaya.ting.android.xmccmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;
import com.ximalaya.ting.android.xmccmanager.bean.CocosBean;
import com.ximalaya.ting.android.xmccmanager.bean.DownloadProgress;
import com.ximalaya.ting.android.xmccmanager.bean.XMCheckUpdateResponse;
import com.ximalaya.ting.android.xmccmanager.hotupdate.XMCheckUpdateParam;
import com.ximalaya.ting.android.xmccmanager.utils.LogUtil;
import com.ximalaya.ting.android.xmccmanager.utils.Process;
import com.ximalaya.ting.android.xmccmanager.utils.XMFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.vallefen.javascript.AppActivity;

public class XMCCManagerInternal {
    private static final String TAG = XMCCManagerInternal.class.getSimpleName();
    private MMKV     mmkv;
    private Context  mContext;
    /**
     * Environment number: 1 and 2 pick alternative check-update hosts and anything else picks the
     * default; it also keys the cached config map and the zip and preload keys.
     */
    private int      mEnv;
    /**
     * Also reached through the singleton in getXMCheckUpdateResponse.
     */
    public  Gson     GSON = new Gson();
    /**
     * Replaced on each preLoadProgress call, together with downloadProgress; they hold only the
     * last progress sent.
     */
    private Intent   downloadIntent;
    private DownloadProgress downloadProgress;

    public void init(Context context, int env) {
        mContext = context;
        mEnv = env;
        // Every method that touches mmkv needs this to have run, or it throws
        // NullPointerException.
        mmkv = MMKV.mmkvWithID("cocos", 2);

        // 合并sp
        if (mContext.getPackageName().equals(Process.getProcessName(android.os.Process.myPid()))) {
            SharedPreferences sp = mContext.getSharedPreferences("ccspdata", Context.MODE_PRIVATE);
            mmkv.importFromSharedPreferences(sp);
            sp.edit().clear().commit();
            removeKeysContaining("key_download_progress_config");
        }
    }

    public void enter(Activity activity, CocosBean cocosBean) {
        // The bean travels as an intent extra, so the started activity reads it from its intent.
        Intent intent = new Intent(activity, AppActivity.class);
        intent.putExtra("cc_coscos_json_key", cocosBean);
        activity.startActivity(intent);
    }

    public void exit(Context context) {
        // Closes the live activity directly, or broadcasts ACTION_EXIT when none exists; with a
        // null context too it only logs.
        AppActivity activity = (AppActivity) AppActivity.getContext();
        if (activity == null) {
            if (context == null) {
                LogUtil.e(TAG, "exit context empty!");
                return;
            }

            Intent intent = new Intent();
            intent.setAction("ACTION_EXIT");
            context.sendBroadcast(intent);
            return;
        }

        activity.exit();
    }

    public static void setOrientation(Context context, int pattern) {
        AppActivity activity = (AppActivity) AppActivity.getContext();
        if (activity == null) {
            if (context == null) {
                LogUtil.e(TAG, "setOrientation context empty!");
                return;
            }

            Intent intent = new Intent();
            intent.setAction("ACTION_SET_ORIENTATION");
            // pattern is passed unchanged, in this extra or to the activity.
            intent.putExtra("orientation", pattern);
            context.sendBroadcast(intent);
            return;
        }

        activity.setOrientation(pattern);
    }

    /**
     * Variant without a context: with no live activity there is nothing to broadcast from, so it
     * does nothing.
     */
    public static void hideNativeLoading() {
        AppActivity activity = (AppActivity) AppActivity.getContext();
        if (activity == null) {
            return;
        }

        activity.hideNativeLoading();
    }

    public static void hideNativeLoading(Context context) {
        AppActivity activity = (AppActivity) AppActivity.getContext();
        if (activity == null) {
            if (context == null) {
                LogUtil.e(TAG, "hideNativeLoading context empty!");
                return;
            }

            Intent intent = new Intent();
            intent.setAction("ACTION_HIDE_LOADING");
            context.sendBroadcast(intent);
            return;
        }

        activity.hideNativeLoading();
    }

    public static void runJS(Context context, String js) {
        Js.eval(context, js);
    }

    public static void runJSCallback(Context context, String obj, Object ... params) {
        Js.call(context, obj, params);
    }

    public static String getDefaultSearchPath() {
        AppActivity activity = (AppActivity) AppActivity.getContext();
        if (activity == null) {
            // Relative fallback used when no activity is live; unlike getHotUpdateCacheDirPath it
            // has no files-dir prefix.
            return "cccache" + File.separator + "cocoskidort";
        }
        return activity.getDefaultSearchPath();
    }

    /**
     * 给 cocos 提供 config 配置
     */
    public static String getSceneConfig() {
        Context ctx = AppActivity.getContext();
        if (ctx == null) {
            LogUtil.e(TAG, "getSceneConfig context empty!");
            return null;
        }

        return ((AppActivity) ctx).getCocosBean().getConfig();
    }

    public CocosBean getCocosBean() {
        Context ctx = AppActivity.getContext();
        if (ctx == null) {
            return null;
        }

        return ((AppActivity) ctx).getCocosBean();
    }

    public String getCheckUpdateUrl() {
        // The current millisecond count is appended to the path, so calls made at different times
        // give different URLs.
        long timeStamp = System.currentTimeMillis();
        String baseUrl = "https://mobile.service.example/dog-portal/check/14/";
        if (mEnv == 1) {
            baseUrl = "https://mobile.test.service.example/dog-portal/check/14/";
        } else if (mEnv == 2) {
            baseUrl = "https://mobile.uat.service.example/dog-portal/check/14/";
        }
        return baseUrl + timeStamp;
    }

    /**
     * Builds the check-update body: channel cocos, os android, package name, version name, OS
     * release, model, and device id xd. When xd is null, a random UUID is used, so each such call
     * reports a different id. If the package lookup throws, the fields set later in the try stay
     * unset and a map is still returned. The bundle list is sent empty.
     */
    public Map<String, Object> getCheckUpdateParams(String xd) {
        XMCheckUpdateParam.AppInfo appInfo = new XMCheckUpdateParam.AppInfo();
        appInfo.setChannel("cocos");

        XMCheckUpdateParam.DeviceInfo deviceInfo = new XMCheckUpdateParam.DeviceInfo();
        deviceInfo.setOs("android");

        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            appInfo.setPackageName(packageInfo.packageName);
            String versionName = packageInfo.versionName;
            appInfo.setVersion(versionName);

            deviceInfo.setOsVersion(Build.VERSION.RELEASE);
            deviceInfo.setDeviceType(Build.MODEL);

            deviceInfo.setDeviceId(xd == null ? UUID.randomUUID().toString() : xd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        XMCheckUpdateParam updateParam = new XMCheckUpdateParam();
        // appKey 传空值
        updateParam.setAppKey("");
        updateParam.setAppInfo(appInfo);
        updateParam.setDeviceInfo(deviceInfo);
        updateParam.setBundleList(new ArrayList<>());
        return updateParam.toMap();
    }

    public void requestHotUpdateConfig(XMCCNetworkInterface networkInterface, String url, Map<String, Object> params, XMCCNetworkInterface.RequestListener requestListener) {
        if (networkInterface == null) {
            return;
        }
        // Always POST with no headers; a null interface makes this a no-op and the listener is
        // never called.
        networkInterface.requestWithUrl(url, "POST", params, null, requestListener);
    }

    public String getHotUpdateVersion(String key) {
        // Versions are stored per key with the ccresversion_ prefix; clearCocosCache removes them
        // by matching that text.
        String cocosKey = "ccresversion_" + key;
        return mmkv.decodeString(cocosKey);
    }

    public void setHotUpdateVersion(String key, String version) {
        // A null version is ignored, so an existing version cannot be cleared through this method.
        if (version == null) {
            return;
        }

        String cocosKey = "ccresversion_" + key;
        mmkv.encode(cocosKey, version);
    }

    public String getHotUpdateCacheDirPath(String bundleName) {
        // Example: bundle b resolves to the files dir followed by cccache/b.
        String cocoPath = "cccache" + File.separator + bundleName;
        return mContext.getFilesDir().getAbsolutePath() + File.separator + cocoPath;
    }

    public boolean cocosCacheResourceValid(String bundleName) {
        // A bundle counts as cached only when its main.js exists; no other file is checked.
        String indexPath = getHotUpdateCacheDirPath(bundleName) + File.separator + "main.js";
        return XMFileUtils.isFileExist(indexPath);
    }

    public String getCocosUnzipDir() {
        return mContext.getFilesDir().getAbsolutePath() + File.separator + "cctemp";
    }

    public String getHotUpdateConfig() {
        Map<String, String> configMap = getHotUpdateConfigMap();
        if (configMap == null) {
            return null;
        }
        // One JSON map holds the config for all environments, keyed by the env number as text, so
        // env 1 reads entry "1".
        return configMap.get(Integer.toString(mEnv));
    }

    public void setHotUpdateConfig(String config) {
        // Reads, changes and rewrites the whole map, so entries for other environments are kept.
        Map<String, String> configMap = getHotUpdateConfigMap();
        if (configMap == null) {
            configMap = new HashMap<>();
        }
        configMap.put(Integer.toString(mEnv), config);
        mmkv.encode("key_hot_update_config_cache", GSON.toJson(configMap));
    }

    private Map<String, String> getHotUpdateConfigMap() {
        // 获取热更新配置缓存
        String preloadString = mmkv.decodeString("key_hot_update_config_cache", null);
        if (TextUtils.isEmpty(preloadString)) {
            return null;
        }
        try {
            // Parsed into a raw HashMap, so values written by setHotUpdateConfig come back as
            // strings; malformed JSON returns null, and the next set then starts a fresh map.
            return GSON.fromJson(preloadString, HashMap.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean preLoadEnable() {
        return mmkv.decodeBool("key_hot_update_preload_enable", false);
    }

    public void preLoadEnable(boolean enable) {
        mmkv.encode("key_hot_update_preload_enable", enable);
    }

    public XMCheckUpdateResponse getXMCheckUpdateResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }

        try {
            // A parse failure returns null, the same as an empty response.
            return XMCCManager.getInstance().GSON.fromJson(response, XMCheckUpdateResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void downloadFile(XMCCNetworkInterface networkInterface, String url, XMCCNetworkInterface.DownloadListener downloadListener) {
        if (networkInterface == null) {
            return;
        }
        networkInterface.downloadWithUrl(url, downloadListener);
    }

    public String getZipCacheFilePath(String bundleName, String url) {
        // Key built from bundle, url and env through getShortKey; clearPreLoadZipCache deletes
        // these files and keys.
        return mmkv.decodeString("key_hot_update_zip_cache" + getShortKey(bundleName, url), null);
    }

    public void setZipCacheFilePath(String bundleName, String url, String filePath) {
        mmkv.encode("key_hot_update_zip_cache" + getShortKey(bundleName, url), filePath);
    }

    public String preLoadUnzipDir(String bundleName, String url) {
        String zipKey = getShortKey(bundleName, url);
        // Example: bundle b, url u and env 0 give the files dir followed by pre_load_cctemp/b_u_0.
        String cocoPath = "pre_load_cctemp" + File.separator + zipKey;
        return mContext.getFilesDir().getAbsolutePath() + File.separator + cocoPath;
    }

    public void preLoadUnzipDirEnable(String bundleName, String url, boolean enable) {
        mmkv.encode("key_preload_unzip_config" + getShortKey(bundleName, url), enable);
    }

    public boolean preLoadUnzipDirEnable(String bundleName, String url) {
        return mmkv.decodeBool("key_preload_unzip_config" + getShortKey(bundleName, url), false);
    }

    private String getShortKey(String bundleName, String url) {
        // Example: b, u and env 2 give b_u_2.
        return bundleName + "_" + url + "_" + mEnv;
    }

    /*
     *  预下载进度：广播通知并持久化保存
     */
    public void preLoadProgress(String bundleName, String url, float progress, int state, String error) {
        // Broadcasts the progress with action ACTION_DOWNLOAD_PROGRESS, then stores the same
        // object under the bundle name joined directly to the url, without the env.
        downloadIntent = new Intent("ACTION_DOWNLOAD_PROGRESS");
        downloadProgress = new DownloadProgress(bundleName, progress, state, error);
        downloadIntent.putExtra("key_preload_download_progress", downloadProgress);
        mContext.sendBroadcast(downloadIntent);
        String key = bundleName + url;
        mmkv.encode("key_download_progress_config" + key, downloadProgress);
    }

    public DownloadProgress getDownloadProgressConfig(String bundleName, String url) {
        String key = bundleName + url;
        // Reads what preLoadProgress last stored; init in the main process removes these entries,
        // so they don't outlast it.
        return mmkv.decodeParcelable("key_download_progress_config" + key, DownloadProgress.class);
    }

    public void clearCocosCache() {
        // Deletes the roots for unpacked bundles, unpacked zips and preload unpacking, then the
        // cached config and every stored version; zip-path keys, preload flags and progress
        // entries are kept.
        String appFileRoot = mContext.getFilesDir().getAbsolutePath();

        String cocosRootPath = appFileRoot + File.separator + "cccache";
        if (XMFileUtils.isFileExist(cocosRootPath)) {
            XMFileUtils.deleteDir(cocosRootPath);
        }

        String zipRootPath = appFileRoot + File.separator + "cctemp";
        if (XMFileUtils.isFileExist(zipRootPath)) {
            XMFileUtils.deleteDir(zipRootPath);
        }

        String preloadRootPath = appFileRoot + File.separator + "pre_load_cctemp";
        if (XMFileUtils.isFileExist(preloadRootPath)) {
            XMFileUtils.deleteDir(preloadRootPath);
        }

        mmkv.removeValueForKey("key_hot_update_config_cache");

        removeKeysContaining("ccresversion");
    }

    public void clearPreLoadZipCache() {
        // Each cached zip file that still exists is deleted, and its key is removed even when the
        // file is already gone.
        String[] allKeys = mmkv.allKeys();
        if (allKeys == null) {
            return;
        }

        for (String key : allKeys) {
            if (key != null && key.contains("key_hot_update_zip_cache")) {
                String filePath = mmkv.decodeString(key);
                if (filePath != null && XMFileUtils.isFileExist(filePath)) {
                    XMFileUtils.deleteFile(filePath);
                }
                mmkv.removeValueForKey(key);
            }
        }
    }

    public void removeKeysContaining(String key) {
        // Substring match, not prefix match: any key containing the text is removed.
        String[] allKeys = mmkv.allKeys();
        if (allKeys == null) {
            return;
        }

        for (String _key : allKeys) {
            if (_key != null && _key.contains(key)) {
                mmkv.removeValueForKey(_key);
            }
        }
    }

    /**
     * 开关日志打印
     */
    public void logEnable(Boolean isEnable) {
        LogUtil.INSTANCE.setEnable(isEnable);
    }

    /**
     * 返回当前SDK版本号
     */
    public static String version() {
        return "1.0.6";
    }
}
