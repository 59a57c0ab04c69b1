/*
 * Gathers app and device metadata for log uploads and keeps it in two forms: typed fields, and
 * originGlobalMap, which is keyed by the short codes looked up in the static keyMap. Each setter
 * stores its field and then, if keyMap has a code for that name, puts the value into the map under
 * that code. The constructor fills in values from android.os.Build and, when XlogManager has a
 * config, the app id, version, channel, device id and uid. Setters for appId, channel, version and
 * deviceId run check methods that throw when XlogUtils.debuggable is set and the value is invalid.
 * checkDeviceId and checkVersion can also rewrite the field. getGlobal lazily creates one shared
 * instance.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Global {

    /**
     * Maps a field name to its short code, for example "uid" to "7". It is static, so it is shared
     * by every instance and by addCommonEncode.
     */
    public static HashMap<String, String> keyMap = new HashMap<>(30);

    static {
        keyMap.put("channel", "1");
        keyMap.put("os", "2");
        keyMap.put("version", "3");
        keyMap.put("deviceId", "4");
        keyMap.put("deviceName", "5");
        keyMap.put("deviceType", "6");
        keyMap.put("uid", "7");
        keyMap.put("appId", "8");
        keyMap.put("latitude", "9");
        keyMap.put("longitude", "10");
        keyMap.put("manufacturer", "11");
        keyMap.put("networkMode", "12");
        keyMap.put("macAddress", "13");
        keyMap.put("carrierOperator", "14");
        keyMap.put("imei", "15");
        keyMap.put("userAgent", "16");
        keyMap.put("ext", "17");
        keyMap.put("clientAb", "18");
        keyMap.put("packageName", "19");
        keyMap.put("androidId", "20");
        keyMap.put("xlogV", "21");
        keyMap.put("sendTime", "22");
    }

    /**
     * The alias is the key and the index is the code. Reusing an existing name such as "uid"
     * changes the code that later setter calls use, while values already in an instance's
     * originGlobalMap keep their old code.
     */
    public static void addCommonEncode(String index, String alias){
        if(index != null && alias != null){
            keyMap.put(alias, index);
        }
    }

    /**
     * Sized from keyMap at construction time, so codes added later through addCommonEncode only
     * affect the initial capacity of instances created afterwards.
     */
    private final Map<String, Object> originGlobalMap = new HashMap<>(keyMap.size()+5);

    public Map<String, Object> getOriginGlobalMap(){ return originGlobalMap; }

    /**
     * Any of the validating setters called here can throw in debug mode if the XlogManager config
     * holds an invalid value. When there is no config, appId, version, channel, deviceId and uid
     * stay unset and are never checked.
     */
    public Global() {
        setSendTime(System.currentTimeMillis());
        setDeviceName("android");
        setDeviceType(Build.MODEL);
        setManufacturer(Build.MANUFACTURER);
        setOs(Build.VERSION.RELEASE);
        setXlogV("2.1.4");
        if (XlogManager.getInstance().getConfig() != null) {
            setAppId(XlogManager.getInstance().getConfig().getAppId());
            String version = XlogManager.getInstance().getConfig().getVersion();
            // The version is shortened first, and setVersion then runs checkVersion on the
            // shortened string.
            setVersion(XlogUtils.shortenVersion(version));

            setChannel(XlogManager.getInstance().getConfig().getChannel());
            setDeviceId(XlogManager.getInstance().getConfig().getDeviceId());
            setUid(XlogManager.getInstance().getConfig().getUid());
        }
        // Overwrites the send time set at the start, so the final value is taken after
        // construction has finished.
        setSendTime(System.currentTimeMillis());
        setAppPackage(XlogUtils.getPackageName());
    }

    private int appId;
    private String channel;
    private String deviceName;
    private String deviceType;
    private String manufacturer;
    private String os;
    private String xlogV;
    private String version;
    private String macAddress;
    private String imei;
    private String androidId;
    private String carrierOperator;
    private String uid;
    private String deviceId;
    private String appPackage;
    private String networkMode;
    private String latitude;
    private String longitude;
    /**
     * Public, so assigning it directly skips both the size rule in setExt and the update to
     * originGlobalMap.
     */
    public Map<String, String> ext;//扩展字段
    private long sendTime;

    /**
     * The shared instance returned by getGlobal; setGlobal replaces it outright.
     */
    public static Global sGlobal;

    public String getNetworkMode() {
        return networkMode;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getOs() {
        return os;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getImei() {
        return imei;
    }

    /**
     * Returns the same field as getCarrierOperator.
     */
    public String getCarrierOperato() {
        return carrierOperator;
    }

    public String getUid() {
        return uid;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getChannel() {
        return channel;
    }

    public String getVersion() {
        return version;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public long getSendTime() {
        return sendTime;
    }

    public int getAppId() {
        return appId;
    }

    public String getCarrierOperator() {
        return carrierOperator;
    }

    public static void setGlobal(Global global) {
        sGlobal = global;
    }

    public void setXlogV(String xlogV) {
        this.xlogV = xlogV;
        String key = keyMap.get("xlogV");
        if(key != null){
            originGlobalMap.put(key, xlogV);
        }
    }

    public void setAppId(int appId) {
        // The field is assigned before checkAppId because the check reads the field. If the check
        // throws, the field keeps the new value but the map is not updated.
        this.appId = appId;
        checkAppId();
        String key = keyMap.get("appId");
        if(key != null){
            originGlobalMap.put(key, appId);
        }
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        String key = keyMap.get("deviceName");
        if(key != null){
            originGlobalMap.put(key, deviceName);
        }
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
        String key = keyMap.get("deviceType");
        if(key != null){
            originGlobalMap.put(key, deviceType);
        }
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
        String key = keyMap.get("manufacturer");
        if(key != null){
            originGlobalMap.put(key, manufacturer);
        }
    }

    public void setOs(String os) {
        this.os = os;
        String key = keyMap.get("os");
        if(key != null){
            originGlobalMap.put(key, os);
        }
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
        String key = keyMap.get("macAddress");
        if(key != null){
            originGlobalMap.put(key, macAddress);
        }
    }

    public void setImei(String imei) {
        this.imei = imei;
        String key = keyMap.get("imei");
        if(key != null){
            originGlobalMap.put(key, imei);
        }
    }

    public void setAndroidId(String androidID) {
        this.androidId = androidID;
        String key = keyMap.get("androidId");
        if(key != null){
            originGlobalMap.put(key, androidID);
        }
    }

    public void setCarrierOperator(String carrierOperator) {
        this.carrierOperator = carrierOperator;
        String key = keyMap.get("carrierOperator");
        if(key != null){
            originGlobalMap.put(key, carrierOperator);
        }
    }

    public void setUid(String uid) {
        this.uid = uid;
        String key = keyMap.get("uid");
        if(key != null){
            originGlobalMap.put(key, uid);
        }
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
        String key = keyMap.get("packageName");
        if(key != null){
            originGlobalMap.put(key, appPackage);
        }
    }

    public void setChannel(String channel) {
        this.channel = channel;
        checkChannel();
        String key = keyMap.get("channel");
        if(key != null){
            originGlobalMap.put(key, channel);
        }
    }

    public void setVersion(String version) {
        // checkVersion may replace the field with its numeric prefix, so getVersion can differ
        // from the argument passed in.
        this.version = version;
        checkVersion();
        String key = keyMap.get("version");
        if(key != null){
            originGlobalMap.put(key, version);
        }
    }

    public void setDeviceId(String deviceId) {
        // checkDeviceId may replace the field with a name-based UUID, so getDeviceId can differ
        // from the argument passed in.
        this.deviceId = deviceId;
        checkDeviceId();
        String key = keyMap.get("deviceId");
        if(key != null){
            originGlobalMap.put(key, deviceId);
        }
    }

    public void setNetworkMode(String networkMode) {
        this.networkMode = networkMode;
        String key = keyMap.get("networkMode");
        if(key != null){
            originGlobalMap.put(key, networkMode);
        }
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
        String key = keyMap.get("latitude");
        if(key != null){
            originGlobalMap.put(key, latitude);
        }
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
        String key = keyMap.get("longitude");
        if(key != null){
            originGlobalMap.put(key, longitude);
        }
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
        String key = keyMap.get("sendTime");
        if(key != null){
            originGlobalMap.put(key, sendTime);
        }
    }

    public void setExt(Map<String, String> ext) {
        // A null map is treated as empty. A map with 15 or more entries is discarded: the field
        // becomes a fresh empty map and the existing map entry is left as it was.
        if(ext == null){
            ext = new HashMap<String, String>();
        }
        if(ext.size()>=15){
            this.ext = new HashMap<String, String>();
            return;
        }
        this.ext = ext;
        String key = keyMap.get("ext");
        if(key != null){
            originGlobalMap.put(key, ext);
        }
    }

    /**
     * Gson serializes the non-static fields, including originGlobalMap, and any failure yields an
     * empty string.
     */
    public String createJsonStr() {
        try{
            Gson gson = new Gson();
            return gson.toJson(this);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Synchronized, so concurrent first calls through this method create only one instance.
     */
    public synchronized static Global getGlobal() {
        if (sGlobal == null) {
            sGlobal = new Global();
        }

        return sGlobal;
    }

    public void checkAppId(){
        // Only debug builds reject an appId of 0; release builds keep it.
        if (appId == 0&&XlogUtils.debuggable) {
            throw new UnSupportOptionException("appId 无效，请申请有效的appId",5);
        }
    }

    public void checkDeviceId(){
        // An empty deviceId throws in debug builds and is accepted silently otherwise.
        if( TextUtils.isEmpty(deviceId) ){
            if(XlogUtils.debuggable){
                throw new NullPointerException("deviceId 不能为空，请设置有效的deviceId");
            } else {
                return;
            }
        }

        // A value not in UUID form is replaced by the name-based UUID of its UTF-8 bytes. The same
        // input always maps to the same UUID, so a device keeps a stable id.
        if(!XlogUtils.isUuidFormat( deviceId )) {

            try {
                deviceId = UUID.nameUUIDFromBytes ( deviceId.getBytes("UTF-8")).toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if(!XlogUtils.isUuidFormat( deviceId )&&XlogUtils.debuggable){
                throw new UnSupportOptionException("deviceId 格式不对，请传正确的格式，如：72cf5e38-9076-3835-9570-62255ced47fe 五段式",5);
            }
        }
    }

    public void checkVersion() {
        if( TextUtils.isEmpty(version) ){
            if(XlogUtils.debuggable){
                throw new NullPointerException("版本号不能为空");
            } else {
                return;
            }
        }

        // Keeps the leading run of all-digit segments, so "6.3.12.beta" becomes "6.3.12", and
        // "beta.2" leaves newVersion null.
        String[] versionArr = version.split("\\.");
        StringBuilder newVersion = null;
        for (int i = 0; i < versionArr.length; i++) {
            String s = versionArr[i];
            if (!XlogUtils.isAllDigits(s)) {
                break;
            }
            if (newVersion == null) {
                newVersion = new StringBuilder();
                newVersion.append(s);
            } else {
                newVersion.append(".");
                newVersion.append(s);
            }
        }

        if(newVersion == null){
            // Debug builds throw; release builds keep the unmodified version string.
            if (XlogUtils.debuggable){
                throw new NullPointerException("版本号不能全部为字符串，需要有数字字段，比如：1.2.3.test");
            } else {
                return;
            }
        } else {
            version = newVersion.toString();
        }
    }

    public void checkChannel() {
        // Only debug builds reject an empty channel.
        if( TextUtils.isEmpty(channel)&&XlogUtils.debuggable ){
            throw new NullPointerException("渠道不能为空，请检查");
        }
    }
}
