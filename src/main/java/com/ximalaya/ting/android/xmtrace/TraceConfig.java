/*
 * Holds the trace SDK's settings, made once through Builder, whose constructor copies the
 * builder's values and also writes the static appKey and cacheDir that other code reads without an
 * instance. The service type comes from this class's private SharedPreferences file first and from
 * the builder only as a fallback. It picks the server host, the config file name and the key under
 * which the config version in use is stored, one key per type. getVersionInfo loads that version
 * lazily from the same file. clearCachedFiles deletes the files and every stored version.
 */
package com.ximalaya.ting.android.xmtrace;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.xmtrace.model.ConfigInfo;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Settings of the trace SDK: the host's client, device and app identity, the service type (cid:
 * 2 release, 3 debug, 1 uat), the config version in use, and the switches read by the trackers.
 */
public class TraceConfig {
    private static final String PREFS_NAME = "xm_trace_config";
    private static final String KEY_SERVICE_TYPE = "service_type";
    /**
     * Prefix only; the service type is appended, so for example the debug type 3 keeps its version
     * under "version_info_3" and each environment remembers its own.
     */
    private static final String KEY_VERSION_INFO = "version_info_";
    private static final String KEY_XLOG_ENVIRONMENT = "xlog_environment";

    /**
     * Folder of the downloaded config files.
     */
    public static String cacheDir;
    /**
     * Key of the downloaded config files.
     */
    public static String appKey;

    private final Context context;
    private final TraceClient client;
    private String deviceId;
    private String channel;
    private boolean debug;
    /**
     * Replaced in the constructor by the builder's value, which itself defaults to 2;
     * getServiceType uses it only when no type has been saved.
     */
    private int serviceType = 2;
    private UploadCallback uploadCallback;
    /**
     * volatile so that a switch flipped on one thread is seen by trackers on other threads without
     * taking a lock.
     */
    private volatile boolean enabled = true;
    private volatile boolean uploadEnabled = true;
    /**
     * These switches are final, so their getters always return exactly these values; changing one
     * means editing it here.
     */
    private final boolean exposureEnabled = true;
    private final boolean pageTraceEnabled = true;
    private final boolean autoTrack = true;
    private final boolean compressEnabled = false;
    private final boolean dedupEnabled = true;
    private final long batchSize = 500L;
    private int timeout = 30;
    private final Set<String> whitelist = new HashSet<>();
    /**
     * The version in use, lazily loaded from the preferences; it and cachedVersionInfo are read
     * and written only under this object's lock.
     */
    private ConfigInfo.VersionInfo versionInfo;
    private ConfigInfo.VersionInfo cachedVersionInfo;

    /**
     * Asked for logs of the last timeLimit minutes.
     */
    public interface UploadCallback {
        void upload(int timeLimit);
    }

    /**
     * builder.context must be non-null. Building a second config overwrites the static appKey and
     * cacheDir for every reader, and an unset builder appKey writes null.
     */
    private TraceConfig(Builder builder) {
        // The application context is preferred so the config does not keep an Activity alive; the
        // raw context is the fallback when it returns null.
        context = builder.context.getApplicationContext() != null ? builder.context.getApplicationContext() : builder.context;
        client = builder.client;
        deviceId = builder.deviceId;
        channel = builder.channel;
        debug = builder.debug;
        serviceType = builder.serviceType;
        uploadCallback = builder.uploadCallback;
        appKey = builder.appKey;
        File dir = new File(context.getFilesDir(), "xmtrace");
        if (!dir.exists()) {
            // The result of mkdirs is not checked, so cacheDir is set even when the folder could
            // not be made.
            dir.mkdirs();
        }
        cacheDir = dir.getAbsolutePath();
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null context makes this a no-op, just as getBoolean then returns defValue.
     */
    public static void saveBoolean(Context context, String key, boolean value) {
        if (context == null) {
            return;
        }
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        if (context == null) {
            return defValue;
        }
        return getPrefs(context).getBoolean(key, defValue);
    }

    /**
     * getCallback and getTraceClient return the same client object.
     */
    public TraceClient getCallback() {
        return client;
    }

    public TraceClient getTraceClient() {
        return client;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Any failure of the package lookup yields "", and versionName itself may be null.
     */
    public String getAppVersion() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Whether events are collected at all.
     */
    public boolean shouldReportLocally() {
        // Reads the same flag as isEnabled, so setEnabled(false) also stops local collection.
        return enabled;
    }

    /**
     * Sets whether events are uploaded in real time; save also keeps the choice for later starts.
     */
    public void setUploadEnabled(boolean uploadEnabled, boolean save) {
        this.uploadEnabled = uploadEnabled;
        if (save) {
            com.ximalaya.ting.android.xmtrace.utils.AppUtils.setExploreSwitch(uploadEnabled);
        }
    }

    public boolean isReportEnabled() {
        return uploadEnabled;
    }

    /**
     * A null id never matches, so callers need not check it first.
     */
    public boolean isInWhitelist(String eventId) {
        return eventId != null && whitelist.contains(eventId);
    }

    public boolean isExposureEnabled() {
        return exposureEnabled;
    }

    public boolean isPageTraceEnabled() {
        return pageTraceEnabled;
    }

    public boolean isAutoTrack() {
        return autoTrack;
    }

    public boolean isCompressEnabled() {
        return compressEnabled;
    }

    public boolean isDedupEnabled() {
        return dedupEnabled;
    }

    /**
     * Shortest time between two identical view events, in milliseconds.
     */
    public long getBatchSize() {
        return batchSize;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Uses the effective type, so a saved type of 3 makes this false even when the builder passed
     * 2.
     */
    public boolean isProduction() {
        return getServiceType() == 2;
    }

    /**
     * Accepts exactly the three types known to getServerHost and clearCachedFiles: 0 and 4 give
     * false, 1 to 3 give true.
     */
    public boolean isValidServiceType(int cid) {
        return cid >= 1 && cid <= 3;
    }

    public int getServiceType() {
        // Read on every call, so a saveServiceType takes effect at once for the host, the file
        // name and the version key.
        return getPrefs(context).getInt(KEY_SERVICE_TYPE, serviceType);
    }

    /**
     * The cid is stored without checking it against isValidServiceType. The in-memory versionInfo
     * is left as is, so it is reloaded for the new type only after clearCachedFiles or
     * setVersionInfo(null).
     */
    public void saveServiceType(Context context, int cid) {
        getPrefs(context).edit().putInt(KEY_SERVICE_TYPE, cid).apply();
    }

    public int getXlogEnvironment(Context context) {
        // 0 when no environment has been saved; it shares the preferences file with the service
        // type.
        return getPrefs(context).getInt(KEY_XLOG_ENVIRONMENT, 0);
    }

    public void setXlogEnvironment(Context context, int environment) {
        getPrefs(context).edit().putInt(KEY_XLOG_ENVIRONMENT, environment).apply();
    }

    /**
     * The cid of the config in use, 0 before one is loaded.
     */
    public int getCurrentCid() {
        ConfigInfo.VersionInfo info = getVersionInfo();
        return info != null ? info.cid : 0;
    }

    public synchronized ConfigInfo.VersionInfo getVersionInfo() {
        // A missing or empty entry leaves versionInfo null, so the preferences are read again on
        // the next call until a version is found.
        if (versionInfo == null) {
            String json = getPrefs(context).getString(KEY_VERSION_INFO + getServiceType(), null);
            if (!TextUtils.isEmpty(json)) {
                try {
                    versionInfo = new Gson().fromJson(json, ConfigInfo.VersionInfo.class);
                } catch (Exception e) {
                    // A stored string that Gson cannot parse is treated like no stored version.
                    versionInfo = null;
                }
            }
        }
        return versionInfo;
    }

    public synchronized void setVersionInfo(ConfigInfo.VersionInfo info) {
        // Changes only memory; saveVersionInfo is what persists a version across starts.
        versionInfo = info;
    }

    /**
     * The version being downloaded; it becomes the one in use only once the download succeeds.
     */
    public synchronized void setCachedVersionInfo(ConfigInfo.VersionInfo info) {
        cachedVersionInfo = info;
    }

    public void saveVersionInfo(Context context, ConfigInfo.VersionInfo info) {
        if (context == null || info == null) {
            return;
        }
        // Not synchronized and does not touch versionInfo; the entry is keyed by the type in
        // effect at the time of the call.
        getPrefs(context).edit().putString(KEY_VERSION_INFO + getServiceType(), new Gson().toJson(info)).apply();
    }

    public String getCacheFileName() {
        // For example type 3 gives "trace_config_3.cfg", so each environment has its own file
        // name.
        return "trace_config_" + getServiceType() + ".cfg";
    }

    /**
     * Deletes the downloaded configs and forgets their versions.
     */
    public synchronized void clearCachedFiles(Context context) {
        // cacheDir is static and stays null until a config has been built, in which case no files
        // are touched.
        if (cacheDir != null) {
            // listFiles returns null when the path is not a readable folder, hence the check;
            // delete results are ignored.
            File[] files = new File(cacheDir).listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
        versionInfo = null;
        cachedVersionInfo = null;
        SharedPreferences.Editor editor = getPrefs(context).edit();
        // Removes the keys of all three types, version_info_1 to version_info_3, not only that of
        // the current type.
        for (int cid = 1; cid <= 3; cid++) {
            editor.remove(KEY_VERSION_INFO + cid);
        }
        editor.apply();
    }

    private String getServerHost() {
        // Only 3 and 1 go to the test and uat hosts; 2, and any other stored value, falls through
        // to the production host.
        switch (getServiceType()) {
            case 3:
                return "http://trace.test.media-app.example";
            case 1:
                return "http://trace.uat.media-app.example";
            default:
                return "https://trace.media-app.example";
        }
    }

    /**
     * Where the config versions are checked.
     */
    public String getCdnUrl() {
        // All three URLs share the host of the current service type, so changing the saved type
        // moves them together.
        return getServerHost() + "/trace-config/v1/versions";
    }

    public String getTrackConfigUrl() {
        return getServerHost() + "/trace-config/v1/debug";
    }

    public String getTrackNameUrl() {
        return getServerHost() + "/trace-config/v1/track";
    }

    /**
     * context and client are required up front; the other fields are optional and stay null, false
     * or 2 when not set.
     */
    public static class Builder {
        private final Context context;
        private final TraceClient client;
        private String deviceId;
        private String appKey;
        private String channel;
        private boolean debug;
        private int serviceType = 2;
        private UploadCallback uploadCallback;

        public Builder(Context context, TraceClient client) {
            this.context = context;
            this.client = client;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setServiceType(int serviceType) {
            this.serviceType = serviceType;
            return this;
        }

        public Builder setUploadCallback(UploadCallback uploadCallback) {
            this.uploadCallback = uploadCallback;
            return this;
        }

        public TraceConfig build() {
            // Each call makes a new config, and each one resets the static appKey and cacheDir.
            return new TraceConfig(this);
        }
    }
}
