/*
 * Builds the hot-update check body: setters fill the app key, two nested info objects and the
 * bundle list, and toMap turns the whole tree into nested maps of strings, lists and nulls.
 * Nothing is validated, so unset fields come out as null values under their keys.
 */
package com.ximalaya.ting.android.xmccmanager.hotupdate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Body of the hot-update check: the app, the device and the bundles already held, as the map the
 * network interface posts as JSON.
 */
public class XMCheckUpdateParam {

    private String appKey;
    private AppInfo appInfo;
    private DeviceInfo deviceInfo;
    private List<Object> bundleList;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setBundleList(List<Object> bundleList) {
        this.bundleList = bundleList;
    }

    /**
     * Every key is always present, because HashMap keeps null values; a missing appInfo gives
     * "appInfo" mapped to null, not an absent key.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("appKey", appKey);
        map.put("appInfo", appInfo == null ? null : appInfo.toMap());
        map.put("deviceInfo", deviceInfo == null ? null : deviceInfo.toMap());
        // A null bundle list is sent as an empty list so the field is always an array; a list that
        // was set is passed on as the same object, not copied.
        map.put("bundleList", bundleList == null ? new ArrayList<>() : bundleList);
        return map;
    }

    public static class AppInfo {
        private String channel;
        private String packageName;
        private String version;

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        /**
         * Package-private and called only from the outer toMap; the three keys are always present,
         * with null for unset fields.
         */
        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("channel", channel);
            map.put("packageName", packageName);
            map.put("version", version);
            return map;
        }
    }

    public static class DeviceInfo {
        private String os;
        private String osVersion;
        private String deviceType;
        private String deviceId;

        public void setOs(String os) {
            this.os = os;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        /**
         * Follows the same pattern as AppInfo: four keys, always present, null when unset.
         */
        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("os", os);
            map.put("osVersion", osVersion);
            map.put("deviceType", deviceType);
            map.put("deviceId", deviceId);
            return map;
        }
    }
}
