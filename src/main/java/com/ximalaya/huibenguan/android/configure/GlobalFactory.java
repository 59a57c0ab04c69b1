/*
 * Supplies the log-upload environment: an HTTP client, a server URL, an upload switch that is
 * always on, and a Global record filled on each getGlobal call. Carrier, package, channel, app
 * version and device id are looked up once into static fields shared by every instance, while
 * network type, uid, send time and the ext map are refreshed on every call. buildExt writes into
 * one map held by the instance, so successive getGlobal calls on the same instance mutate and
 * return the same map. buildLogHead is exposed through the static logHeadExpender so that log
 * heads can carry the current account id.
 */
package com.ximalaya.huibenguan.android.configure;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talreto.common.android.lib.util.UtilLog;
import com.ximalaya.huibenguan.android.MainApplication;
import com.ximalaya.huibenguan.android.tool.DeviceUtils;
import com.ximalaya.huibenguan.android.tool.NetworkUtil;
import com.ximalaya.huibenguan.android.tool.StateUtils;
import com.ximalaya.huibenguan.android.web.env.WebEnvironment;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.xmlog.manager.IExpendInquiry;
import com.ximalaya.ting.android.xmlogmanager.uploadlog.Global;
import com.ximalaya.ting.android.xmlogmanager.uploadlog.UploadEnvironment;
import com.ximalaya.ting.kid.cocos.CocosBridge;
import com.ximalaya.ting.kid.data.web.UserSession;
import com.ximalaya.ting.kid.data.web.config.AppConfig;
import com.ximalaya.ting.kid.data.web.config.DeviceInfo;
import com.ximalaya.ting.kid.domain.model.account.Account;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

public class GlobalFactory implements UploadEnvironment {
    /**
     * Captured once when the class is first loaded, as a decimal string of epoch milliseconds.
     */
    private static final String launchTime = "" + System.currentTimeMillis();
    private  final Context context;
    //上报请求封装
    private final OkHttpClient httpClient;
    /**
     * Method reference, so each log-head request calls buildLogHead with its type and subType.
     */
    public static IExpendInquiry logHeadExpender = GlobalFactory::buildLogHead;
    /**
     * These caches are private, so only getGlobal sets them, and only while they are null; a
     * lookup that returns null is simply retried on the next call.
     */
    private  static String carrierOperator;
    private static String appPackage;
    private static String channel;
    private static String appVersion;
    private static String deviceId;

    /**
     * Returns a map holding "uid" only while an account exists, and an empty map otherwise; type
     * and subType reach only the debug log.
     */
    private static Map buildLogHead(String type,String subType){
        Map commonElemet=new HashMap(2);
        Account account = UserSession.getInstance().getAccount();
        long uid=0;
        if (account!=null){
            uid = account.getId();
            commonElemet.put("uid",uid);
            UtilLog.INSTANCE.d("CreateGlobalFactory","-----logHeadExpend uid "+uid+" type "+type+" subtype "+subType);

        }
        return commonElemet;
    }

    public GlobalFactory(Context context, OkHttpClient httpClient){
        this.context=context;
        this.httpClient=httpClient;
    }

    @Override
    public Global getGlobal() throws Exception {
        if (carrierOperator==null){
            carrierOperator= DeviceUtils.getSimOperatorName(context);
        }

        if (appPackage==null){
            appPackage=context.getPackageName();
        }

        if (channel==null){
            channel=DeviceUtils.getChannel(context);
        }

        if (appVersion==null){
            appVersion=getAppVersion(context);
        }

        if (deviceId==null){
            deviceId= DeviceUtils.getUuid(context);
        }

        // Unlike the cached fields, the network type is read again on every call because it
        // changes while the process runs.
        String networkMode= DeviceUtils.getNetworkType(context);

        long uid=MainApplication.Companion.getInstance().getAccountId();
        UtilLog.INSTANCE.d("createGlobalFactory","-----create uid "+uid);

        // Every field below is overwritten on each call, so the returned object reflects the state
        // at the time of this call.
        Global global= Global.getGlobal();
        global.setAppPackage(appPackage);
        global.setCarrierOperator(carrierOperator);
        global.setChannel(channel);
        global.setDeviceId(deviceId);
        global.setAppId(3333);
        global.setNetworkMode(networkMode);
        // The long uid is turned into a decimal string, so an id of 0 is sent as "0".
        global.setUid(uid+"");
        global.setVersion(appVersion);
        global.setSendTime(System.currentTimeMillis());
        global.setExt(buildExt());

        return global;
    }

    private Map<String,String> extras;
    /**
     * The extras map is reused across calls, so keys put once stay; the d_token key can stay present
     * next to token after logging in.
     */
    private Map<String,String> buildExt(){
        if (extras==null){
            extras=new HashMap<>(8);
        }

        // Environment, network mode and app market are codes produced by the helper methods below,
        // not raw values.
        extras.put("environment",getEnvironment());
        extras.put("networkMode",getNetworkMode());
        extras.put("frontType","1");
        extras.put("appMarket",getAppMarket());
        extras.put("cocos_version", CocosBridge.INSTANCE.getVersion());
        // timestamp and sendTime come from two separate clock reads, so they can differ by a
        // millisecond.
        extras.put("timestamp",System.currentTimeMillis()+"");
        extras.put("sendTime",System.currentTimeMillis()+"");
        extras.put("channel",MainApplication.Companion.getInstance().getChannelId());
        extras.put("uid",MainApplication.Companion.getInstance().getAccountId()+"");

        Account account = UserSession.getInstance().getAccount();

        AppConfig appConfig = WebEnvironment.getInstance(MainApplication.Companion.getInstance()).getConfig();
        // The session can be null; in that case no device fields are written on this call, and
        // dToken stays "".
        DeviceInfo deviceInfo = appConfig.getSession();

        String dToken="";
        if (deviceInfo!=null){
            dToken=deviceInfo.getDeviceToken();

            // The literal "null" is the fallback if encoding throws, for example when getDevice()
            // returns null and URLEncoder.encode rejects it.
            String device="null";
            try{
                device=URLEncoder.encode(deviceInfo.getDevice(), StandardCharsets.UTF_8.name());
            }catch (Exception e){
            }
            extras.put("device",device);
            extras.put("appversion",deviceInfo.getVersion());
            extras.put("impl",deviceInfo.getImpl());
        }

        if (account!=null){
            // Builds the token as a query fragment, for example an id of 42 with token "abc" gives
            // "&_token=42&abc".
            String onlyToken = "&_token=" + account.getId() + "&" + account.getBasicInfo().token;
            extras.put("token",onlyToken);
        }else{
            // Removing the token from an earlier login keeps a logged-out upload from carrying
            // stale credentials.
            extras.remove("token");
            extras.put("d_token",dToken);
        }

        return extras;
    }

    /**
     * Returns the manifest versionName, or "" when the context, package manager or package info is
     * missing or any lookup throws.
     */
    public static String getAppVersion(Context context) {
        if (context == null) {
            return "";
        }
        String version;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return "";
            }
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo == null) {
                return "";
            }

            version = packageInfo.versionName;
        } catch (Exception e) {
            return "";
        }
        return version;
    }

    @Override
    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    @Override
    public String getServerUrl() {
        String baseUrl = null;
        try {
            // The upload URL comes from EncryptUtil under a fixed key name; a Throwable is caught
            // so a failing lookup never stops getGlobal callers.
            baseUrl = EncryptUtil.getInstance(MainApplication.Companion.getInstance()).hashString(MainApplication.Companion.getInstance(), "xlog_comm_key");
            UtilLog.INSTANCE.d("CreateGlobal","------key "+(baseUrl != null));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // A null or failed lookup is turned into "" rather than null.
        if (baseUrl != null) {
            return baseUrl;
        } else {
            return "";
        }
    }

    @Override
    public boolean isUploadEnabled() {
        return true;
    }

    /**
     * Maps StateUtils.state to a code: 1 gives "1", 2 gives "3", and any other value, for example
     * 0, gives "2".
     */
    private String getEnvironment() {
        int environment = StateUtils.state;

        if (environment == 1) {
            return "1";
        }
        if (environment == 2) {
            return "3";
        }
        return "2";
    }

    /**
     * Returns "1" on Wi-Fi and "2" otherwise, which includes mobile data and no connection at all.
     */
    private String getNetworkMode(){
        Context context = MainApplication.Companion.getInstance();
        boolean isWifi = NetworkUtil.isWifiConnected(context);
        String networkMode;
        if (isWifi){
            networkMode = "1";
        }else{
            networkMode = "2";
        }

        return networkMode;

    }

    /**
     * Five named channel ids map to "2" through "6" and any other id maps to "7"; a null channel
     * id makes the String switch throw a NullPointerException.
     */
    private String getAppMarket(){
        String channel=MainApplication.Companion.getInstance().getChannelId();
        String appMarket;
        switch (channel) {
            case "huawei":
                appMarket = "2";
                break;
            case "xiaomi":
                appMarket = "3";
                break;
            case "oppo":
                appMarket = "4";
                break;
            case "vivo":
                appMarket = "5";
                break;
            case "yingyongbao":
                appMarket = "6";
                break;
            default:
                appMarket = "7";
                break;
        }

        return appMarket;
    }

}
