/*
 * Singleton that upgrades an http URL to https for a host. The upgrade happens only when all four
 * switches allow it: the client flag, the gateway's per-host switch, a DnsCacheManager protocol
 * value of 1, and free-flow being off. The setters change the two local flags, and the holder
 * class creates the instance lazily.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import android.os.Build;
import android.text.TextUtils;

import com.sina.util.dnscache.DnsCacheManager;

public class ProtocolManager {
    private static String HTTPS_PROTOCOL = "https";
    private static String HTTP_PROTOCOL = "http";
    /**
     * Client-side master switch for the upgrade, set by setProtocolSwitch.
     */
    private boolean ifSwitchProtocol = true;
    /**
     * When true, blocks the upgrade.
     */
    private boolean isUsingFreeFlow = false;

    private static class HolderClass {
        private final static ProtocolManager instance = new ProtocolManager();
    }


    public static ProtocolManager getInstanse() {
        return HolderClass.instance;
    }

    /**
     * 满足开关条件时将 http 请求地址转换成 https
     *
     * @param ip
     * @param host
     * @param url
     * @return 处理后的url
     */
    public String handlerUrl(String ip, String host,String url) {
        // Below API 22, the URL is returned unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) return url;
        if (TextUtils.isEmpty(url ) || TextUtils.isEmpty(host) || TextUtils.isEmpty(ip)) {
            return url;
        }
        if (!url.startsWith(HTTPS_PROTOCOL) && !url.startsWith(HTTP_PROTOCOL)) {
            return url;
        }
        // This check must follow the scheme check, because "https" also starts with "http".
        if (url.startsWith(HTTPS_PROTOCOL)) {
            return url;
        }
        //客户端配置总开关，网关协议开关，服务器协议开关，免流开关
        if (ifSwitchProtocol
                && GatewaySwitchManager.getIfProtocolSwitchForHost(host)
                && DnsCacheManager.getInstance().getProtocol(host) == 1
                && !isUsingFreeFlow) {
            url = url.replaceFirst(HTTP_PROTOCOL, HTTPS_PROTOCOL);
        }
        return url;
    }

    public void setProtocolSwitch(boolean ifSwitch) {
        this.ifSwitchProtocol = ifSwitch;
    }

    public void setIsFreeFlow(boolean isFreeFlow) {
        this.isUsingFreeFlow = isFreeFlow;
    }
}
