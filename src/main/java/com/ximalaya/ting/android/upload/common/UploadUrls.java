/*
 * Builds endpoint URLs for the token, chunk-upload, merge and stat calls of the upload service.
 * The fixed hosts pass through applyEnvPrefix, which reads the static envType and inserts a test
 * or uat label into the host, so envType must be set before any URL is built. Hosts supplied by
 * the server (uploadServer, upnode) are used as given and are not rewritten for envType.
 */
package com.ximalaya.ting.android.upload.common;

import android.net.Uri;
import android.text.TextUtils;

/**
 * 文件上传获取地址相关
 */
public final class UploadUrls {
    public static boolean useTestHost;
    /**
     * 环境 1:production 4:test 6:uat
     */
    public static int envType = 1;

    private static String getUploadHost() {
        return applyEnvPrefix("https://upload.media.example/");
    }

    private static String getCdnUploadHost() {
        return applyEnvPrefix("https://cupload.media.example/");
    }

    public static String getTokenUrl() {
        return getCdnUploadHost() + "clamper-token/token";
    }

    public static String getBlockUploadUrl(String uploadServer) {
        return getHostPrefix(uploadServer) + "upload/file/blk";
    }

    public static String getMergeUrl(String uploadServer) {
        return getHostPrefix(uploadServer) + "upload/merge/mkfile";
    }

    /**
     * convert uploadServer to uploadServerUrl
     */
    private static String getHostPrefix(String uploadServer) {
        // uploadServer must be a full origin including the scheme, since only a slash is appended;
        // an empty or null value falls back to the environment-adjusted CDN host.
        String prefix = TextUtils.isEmpty(uploadServer) ? getCdnUploadHost() : (uploadServer + "/");
        return prefix;
    }

    public static String getFileStatUrl() {
        return getUploadHost() + "clamper-token/stat/file";
    }

    public static String getBlockStatUrl() {
        return getUploadHost() + "clamper-token/stat/block";
    }

    public static String getMakeBlockUrl(String upnode) {
        String prefix = TextUtils.isEmpty(upnode) ? getUploadHost() : ("https://" + upnode + "/");
        return prefix + "clamper-server/mkblk/";
    }

    public static String getMakeFileUrl(String upnode, long fileSize, String key) {
        String prefix = TextUtils.isEmpty(upnode) ? getUploadHost() : ("https://" + upnode + "/");
        return String.format(prefix + "clamper-server/mkfile/%d/ext/%s/", fileSize, key);
    }

    public static String getMakeVideoFileUrl(String upnode, long fileSize, String key) {
        String prefix = TextUtils.isEmpty(upnode) ? getUploadHost() : ("https://" + upnode + "/");
        return String.format(prefix + "clamper-server/mkfile/video/%d/ext/%s/", fileSize, key);
    }

    public static String getUploadTokenUrl() {
        return getUploadHost() + "clamper-token/token/upload";
    }

    /**
     * 根据环境，切换url 添加 test、uat前缀
     */
    public static String applyEnvPrefix(String originalUrl) {
        // Production returns the input untouched and skips the host parsing below.
        if (1 == envType) {
            return originalUrl;
        }
        if (TextUtils.isEmpty(originalUrl)) {
            return originalUrl;
        }
        String host = null;
        String[] hostSplitList = null;
        try {
            // If the URL has no host, getHost returns null and split throws. The exception is
            // caught, hostSplitList stays null, and the URL is returned unchanged.
            host = Uri.parse(originalUrl).getHost();
            hostSplitList = host.split("\\.");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A host with a single label matches neither branch and is left as is.
        if (hostSplitList != null) {
            if (hostSplitList.length == 2) { // 如：example.com
                // 前缀加在整个host前
                originalUrl = originalUrl.replaceFirst(host, getEnvPrefix() + "." + host);
            } else if (hostSplitList.length >= 3) { // 如：hello.www.example.com
                // 前缀加在倒数第二段前
                String secondStringLast = hostSplitList[hostSplitList.length - 2];
                // Example with envType 4: the host upload.media.example splits into three parts,
                // the second-to-last is media, and the result is upload.test.media.example.
                originalUrl = originalUrl.replaceFirst(host,
                        host.replace(secondStringLast, getEnvPrefix() + "." + secondStringLast));
            }
        }
        return originalUrl;
    }

    /**
     * 获取环境前缀， 生产为空， 测试环境为test，uat环境为uat
     */
    public static String getEnvPrefix() {
        // Any envType other than 1, 4 or 6 falls through with the empty prefix.
        String tempPrefix = "";
        if (1 == envType) {
            tempPrefix = "";
        } else if (4 == envType) {
            tempPrefix = "test";
        } else if (6 == envType) {
            tempPrefix = "uat";
        }
        return tempPrefix;
    }
}
