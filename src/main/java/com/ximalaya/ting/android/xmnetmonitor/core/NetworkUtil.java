/*
 * Static helpers that classify request urls for network monitoring: pulling out a host or a short
 * API path, deciding whether a url is counted per CDN host instead of per path, and naming a CDN
 * vendor from a host. Others test IP and test-environment hosts and cache a trimmed app version.
 * extractPath relies on isNoiseSegment and isBlank to drop id-like segments and keep at most three
 * path segments.
 */
package com.ximalaya.ting.android.xmnetmonitor.core;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.apmbase.ApmBaseConfig;
import com.ximalaya.ting.android.xmutil.BaseDeviceUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkUtil {
    /**
     * Cache for getAppVersion; static, so it is shared process-wide once filled with a non-empty
     * value.
     */
    public static String appVersion;
    public static boolean isIpAddress(String str) {
        // 判断是否为空， 为空直接return false
        if(TextUtils.isEmpty(str)) {
            return false;
        }

        // 判断长度是否大于7，小于15
        if(str.length() < 7 || str.length() > 15) {
            return false;
        }

        // 正则表达式判断是否为ip
        String regex = "^((\\d|\\d\\d|[0-1]\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d|\\d\\d|[0-1]\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d|\\d\\d|[0-1]\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d|\\d\\d|[0-1]\\d\\d|2[0-4]\\d|25[0-5]))$";
        Pattern pat = Pattern.compile(regex);
        Matcher mat = pat.matcher(str);
        return mat.find();
    }

    public static int getIpType(String ip) {
        // Returns 1 when the string contains a colon, as an IPv6 literal host does, and 0
        // otherwise.
        return ip.contains(":") ? 1 : 0;
    }

    public static String extractHost(String url) {
        if(TextUtils.isEmpty(url)) {
            return "";
        }

        String host = url.trim();
        String temp = host.toLowerCase();
        if (temp.startsWith("http://")) {
            int i = host.indexOf("/", 8);
            if (i > 7) {
                host = host.substring(7, i);
            } else {
                host = host.substring(7);
            }
        } else if (temp.startsWith("https://")) {
            int i = host.indexOf("/", 9);
            if (i > 8) {
                host = host.substring(8, i);
            } else {
                host = host.substring(8);
            }
        } else {
            // 没有协议头时截取到第一个“/”之前
            int i = host.indexOf("/", 1);
            // Without a scheme the text before the first slash after index 0 is kept, e.g.
            // "a.com/x" gives "a.com"; a string with no such slash is returned whole.
            if (i > 1) {
                host = host.substring(0, host.indexOf("/", 1));
            }
        }
        return host;
    }

    /**
     * 不需要按接口路径上报统计的链接
     */
    public static boolean isNotMonitored(String url) {
        if(TextUtils.isEmpty(url)) {
            return true;
        }

        // 环境为8888时，这两个域名的链接按CDN统计
        if(ApmBaseConfig.env == 8888) {
            if(url.contains("picsh.myqcloud.com") || url.contains("m.qijizuopin.com")) {
                return true;
            }
        }

        // These are substring tests anywhere in the url, so "/group" or ".zip" inside a query also
        // makes the url not monitored.
        if(url.contains("xmcdn") || url.contains("/group")
                || url.contains(".zip") || url.contains(".mp3") || url.contains(".mp4") || url.contains(".m4a")
                || url.contains(".png") || url.contains(".jpg") || url.contains(".svga") || url.contains(".flv")
                || url.contains(".gif")) {
            return true;
        }

        return false;
    }

    /**
     * 提取url中的路径前 整合为 home/ad 的格式。去除用户身份标识、请求参数
     */
    public static String extractPath(String url, String host) {
        int index = url.indexOf(host);
        if(index != 7 && index != 8) { // 不符合规范的host
            return "";
        }

        index += host.length(); // 跳过host部分

        int end = url.indexOf("?");
        String path;
        if(end == -1) {
            path = url.substring(index);
        } else {
            path = url.substring(index, end);
        }

        if(isBlank(path)) {
            return ""; // 没有路径
        }

        String[] arr = path.split("/");

        if(arr.length == 0) {
            return ""; // 没有路径
        }

        StringBuilder sb = new StringBuilder();

        int count = 0;
        for(String s : arr) { // 最多取三段
            if(isBlank(s)) {
                continue;
            }
            // The first noise segment ends the path, so "/v1/user/98765/info" yields "v1/user",
            // not "v1/user/info".
            if(isNoiseSegment(s)) {
                break;
            }
            sb.append(s).append("/");
            count++;
            if(count > 2){
                break;
            }
        }

        if(count == 0) { // 没找到符合条件的
            return "";
        }

        // Drops the trailing slash; count is at least 1 here, so the builder is not empty.
        sb.deleteCharAt(sb.length() - 1); // 去除最后 “/”

        return sb.toString();
    }

    public static String getCdnVendor(String host) {
        if(TextUtils.isEmpty(host)) {
            return "";
        }
        if(host.contains(".tx.")) {
            return "tx";
        } else if(host.contains(".ali.")) {
            return "ali";
        }

        return "net";
    }

    private static boolean isNoiseSegment(String segment) {
        if(isBlank(segment)) {
            return true;
        }

        segment = segment.toLowerCase();
        // These allow-list checks run before the length and digit tests, so "checkold2", "v2" and
        // "app_v9" survive despite their digits.
        if (segment.equals("checkold2")) {
            return false;
        }

        if (segment.length() == 2 && segment.charAt(0) == 'v' && Character.isDigit(segment.charAt(1))) {
            return false;
        }

        if (segment.startsWith("app_v")) {
            return false;
        }

        // 长度超过30 则认为无效
        if (segment.length() > 30) {
            return true;
        }

        int len = segment.length();

        // Any digit marks the segment as noise, e.g. an id such as "u123".
        for (int i = 0; i < len; i++) {
            char c = segment.charAt(i);
            if (Character.isDigit(c)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isBlank(CharSequence cs) {
        int strLen;
        // Only null or zero length counts as blank; "  " does not.
        if (cs == null || (strLen = cs.length()) == 0) {
            return true;
        }
        return false;
    }

    public static boolean isTestEnvironment(String host) {
        if(TextUtils.isEmpty(host)) {
            return false;
        }
        return host.contains(".test.") || host.contains(".uat.");
    }

    public static String getAppVersion(Context context) {
        // A cached value is returned after the first non-empty result; an empty version name is
        // not cached, so later calls ask BaseDeviceUtil again.
        if(!TextUtils.isEmpty(appVersion)) {
            return appVersion;
        }
        // 版本名超过4节时只保留前4节，比如69.9.27.8.99转换为69.9.27.8
        appVersion = BaseDeviceUtil.getVersionName(context);
        if(!TextUtils.isEmpty(appVersion)) {
            String[] arr = appVersion.split("\\.");
            String temp = null;
            // Versions with three or fewer parts are returned unchanged.
            if(arr != null && arr.length > 3) {
                for(int i = 0 ; i < 4; i++) {
                    if(temp == null){
                        temp = new StringBuilder().append(arr[i]).toString();
                    } else {
                        temp = new StringBuilder().append(temp).append(".").append(arr[i]).toString();
                    }
                }
                if(temp != null) {
                    appVersion = temp;
                }
            }
        }
        return appVersion;
    }
}
