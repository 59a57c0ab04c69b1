/*
 * Single shared builder that makes service endpoint URLs by appending fixed paths to the base URLs
 * of the config it was first given. Data sources obtain it through getInstance and configure it
 * once.
 */
package com.ximalaya.ting.kid.data.web.internal;

import com.ximalaya.ting.kid.data.web.config.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 接口URL生成器
 *
 */

public class UrlBuilder {

    private static UrlBuilder instance;
    private AppConfig config;

    /**
     * Synchronized so concurrent first calls create just one instance.
     */
    public static synchronized UrlBuilder getInstance() {
        if (instance == null) {
            instance = new UrlBuilder();
        }
        return instance;
    }

    /**
     * 设置{@link AppConfig},仅第一次设置有效,后续调用直接返回
     */
    public void setConfig(AppConfig config) {
        if (null != this.config) {
            return;
        }
        this.config = config;
    }
    /**
     * 获取 token 接口路径
     */
    public String getTokenUrl() {
        return config.getClamperUrl() + "/clamper-token/token";
    }

    /**
     * 获取 mkblk 接口路径
     */
    public String getMkblkUrl() {
        return config.getClamperUrl() + "/clamper-server/mkblk";
    }

    /**
     * 获取 mkfile 接口路径
     */
    public String getMkfileUrl() {
        // Returns a template whose %1$s and %2$s placeholders the caller fills.
        return config.getClamperUrl() + "/clamper-server/mkfile/%1$s/ext/%2$s";
    }

    /**
     * 将 url 编码为可重定向的 url
     */
    public String getRedirectUrl(String targetUrl) {
        String urlEnc = null;
        try {
            // Encodes for query use: "a b&c" becomes "a+b%26c", which is appended after
            // /redirect?url= on the redirect host.
            urlEnc = URLEncoder.encode(targetUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return getHost() + "/redirect?url=" + urlEnc;
    }

    /**
     * 获取登出接口
     */
    public String getLogoutUrl() {
        return config.getPassportUrl() + "/mobile/logout";
    }

    public String getSignDetailUrl() {
        return config.getMainUrl() + "/mobile/activity/activity/sign//queryAlbumSignDetail";
    }

    private String getHost() {
        return config.getRedirectHost();
    }
}
