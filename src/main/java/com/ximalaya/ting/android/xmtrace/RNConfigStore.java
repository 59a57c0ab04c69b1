/*
 * Keeps per-bundle configuration state in one lazily created instance: RNInfo records keyed by
 * bundle name, cached config strings, and two ready flags. updateConfigVersion registers unknown
 * bundles. It queues a download through ConfigDownloader when a bundle's version changes, or when
 * the store is ready but holds no value for that bundle. updateVersion stores a version on a known
 * bundle and always persists it as JSON in the "rn_trace_config.cfg" preferences. clearCache
 * deletes each known bundle's preference entry and cached file.
 */
package com.ximalaya.ting.android.xmtrace;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.xmtrace.model.ConfigInfo.VersionInfo;
import com.ximalaya.ting.android.xmtrace.model.RNInfo;
import com.ximalaya.ting.android.xmtrace.utils.TraceUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicIntegerArray;

public class RNConfigStore {
    private ConcurrentMap<String, RNInfo> rnInfos = new ConcurrentHashMap();
    /**
     * Written only by putConfigValue under the instance lock; a missing entry here is what lets
     * updateConfigVersion re-request an unchanged version once the store is ready.
     */
    private Map<String, String> configValues = new HashMap();
    /**
     * Two flags holding 0 or 1; slot 0 gates re-downloading of unchanged versions in
     * updateConfigVersion.
     */
    private AtomicIntegerArray readyState = new AtomicIntegerArray(2);
    public Object lock = new Object();
    public static RNConfigStore getInstance() {
        return RNConfigStoreHolder.instance;
    }

    public static class RNConfigStoreHolder {
        public static RNConfigStore instance = new RNConfigStore();
    }

    public void markReady() {
        // Slot 1 is set before slot 0, so a thread that sees slot 0 set also sees slot 1 set.
        this.readyState.set(1, 1);
        this.readyState.set(0, 1);
    }

    /**
     * A bundle seen for the first time is registered. A download is scheduled when the version
     * changed, or when it is unchanged but ready flag 0 is set and no value is cached yet.
     */
    public void updateConfigVersion(String bundleName, VersionInfo configVersion) {
        if (null != this.rnInfos && null != configVersion) {
            RNInfo rnInfo = (RNInfo)this.rnInfos.get(bundleName);
            if (null == rnInfo) {
                rnInfo = new RNInfo(bundleName);
                this.rnInfos.put(bundleName, rnInfo);
            }

            // The new version is stored before scheduling, so a later call with the same version
            // falls through to the else branch.
            if (!configVersion.equals(rnInfo.getConfigVersion())) {
                rnInfo.setConfigVersion(configVersion);
                this.scheduleConfigWrite(rnInfo);
            } else if (this.readyState.get(0) == 1 && this.configValues.get(bundleName) == null) {
                // Example: bundle "home" is already at version v, the store is marked ready and no
                // value has been put yet; the same v arrives again and the download is queued once
                // more.
                rnInfo.setConfigVersion(configVersion);
                this.scheduleConfigWrite(rnInfo);
            }

        }
    }

    private void scheduleConfigWrite(RNInfo rnInfo) {
        // When offline or when the version value is empty, the write is skipped silently. The
        // version has still been stored, so a repeat of it retries only through the
        // ready-and-uncached branch.
        if (!TraceUtils.isNetworkAvailable(XMTraceApi.getInstance().getContext())) {
        } else if (TextUtils.isEmpty(rnInfo.getConfigVersion().versionValue)) {
        } else {
            // The target file is the bundle name plus "_rn_config.cfg", e.g. "home_rn_config.cfg",
            // which is the same name clearCache deletes.
            ConfigDownloader.DownloadTask task = new ConfigDownloader.DownloadTask(rnInfo.getConfigVersion(), this.getVersionValue(rnInfo.getConfigVersion()), rnInfo.getRnBundleName() + "_rn_config.cfg", true);
            ConfigDownloader.enqueueDownload(task);
        }
    }

    /**
     * A bundle never seen by updateConfigVersion is not registered here, but its version is still
     * saved to preferences.
     */
    public void updateVersion(VersionInfo versionInfo) {
        if (null != versionInfo && versionInfo.getBundle() != null) {
            RNInfo rnInfo = (RNInfo)this.rnInfos.get(versionInfo.getBundle());
            if (rnInfo != null) {
                rnInfo.setConfigVersion(versionInfo);
            }

            this.saveToPrefs(versionInfo.getBundle(), versionInfo);
        }
    }





    public synchronized void putConfigValue(String bundleName, String version, String configValue) {
        this.configValues.put(bundleName, configValue);
    }

    /**
     * Only preference entries and files are removed; rnInfos and configValues keep their contents.
     */
    public void clearCache(Context context) {
        if (null != this.rnInfos) {
            Iterator iterator = this.rnInfos.entrySet().iterator();

            while(iterator.hasNext()) {
                Entry<String, RNInfo> entry = (Entry)iterator.next();
                this.removeFromPrefs(context, (String)entry.getKey());
                String fileName = (String)entry.getKey() + "_rn_config.cfg";
                File configFile = new File(TraceConfig.cacheDir, fileName);
                if (configFile.exists()) {
                    configFile.delete();
                }
            }

        }
    }

    private String getVersionValue(VersionInfo configVersion) {
        return configVersion.versionValue;
    }

    public void saveToPrefs(String bundleName, VersionInfo versionInfo) {
        try {
            Context context = XMTraceApi.getInstance().getContext();
            SharedPreferences prefs = context.getSharedPreferences("rn_trace_config.cfg", Context.MODE_PRIVATE);
            Editor editor = prefs.edit();
            Gson gson = new Gson();
            String gsonValue = gson.toJson(versionInfo);
            editor.putString(bundleName, gsonValue);
            // apply queues the write asynchronously; any exception, such as one from a missing
            // context, is swallowed and does not reach the caller.
            editor.apply();
        } catch (Exception e) {
        }

    }

    /**
     * Unlike saveToPrefs, this takes the context as a parameter. It removes the same key
     * saveToPrefs writes, and failures are swallowed.
     */
    public void removeFromPrefs(Context context, String bundleName) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("rn_trace_config.cfg", Context.MODE_PRIVATE);
            Editor editor = prefs.edit();
            editor.remove(bundleName);
            editor.apply();
        } catch (Exception e) {
        }

    }
}
