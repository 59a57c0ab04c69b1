/*
 * Holds the fixed server URLs, device info, context and environment number for one server
 * environment, and exposes them through AppConfig. Subclasses supply every value through the
 * single constructor, so the positional order of its URL arguments alone ties each host to its
 * getter.
 */
package com.ximalaya.huibenguan.android.web.env.internal;

import android.content.Context;

import com.ximalaya.ting.kid.data.web.config.AppConfig;
import com.ximalaya.ting.kid.data.web.config.DeviceInfo;
import com.ximalaya.ting.kid.data.web.config.Environment;

public class BaseWebConfig implements AppConfig {

    private DeviceInfo clientInfo;
    private Context context;
    private String xxmUrl;
    private String mobileUrl;
    private String wwwUrl;
    private String mkidsUrl;
    private String xdcsUrl;
    private String uploadUrl;
    private String apiUrl;
    private String hybridUrl;
    private String mUrl;
    private int environmentType;

    /**
     * Arguments are positional strings, so a subclass that swaps two URLs gets no error, only the
     * wrong host behind a getter; the order of the assignments below does not matter.
     */
    public BaseWebConfig(Context context,
                         String xxmUrl,
                         String mobileUrl,
                         String wwwUrl,
                         String mkidsUrl,
                         String xdcsUrl,
                         String uploadUrl,
                         String apiUrl,
                         String hybridUrl,
                         String mUrl,
                         DeviceInfo clientInfo,
                         int environmentType
    ) {
        this.xxmUrl = xxmUrl;
        this.mobileUrl = mobileUrl;
        this.wwwUrl = wwwUrl;
        this.mkidsUrl = mkidsUrl;
        this.xdcsUrl = xdcsUrl;
        this.clientInfo = clientInfo;
        this.context = context;
        this.environmentType = environmentType;
        this.uploadUrl = uploadUrl;
        this.hybridUrl = hybridUrl;
        this.mUrl = mUrl;
        this.apiUrl = apiUrl;
    }

    /**
     * getMainUrl, getPassportUrl, getRedirectHost and getClamperUrl return the first, second,
     * fourth and sixth URL arguments respectively.
     */
    @Override
    public String getMainUrl() {
        return xxmUrl;
    }

    @Override
    public String getPassportUrl() {
        return mobileUrl;
    }

    @Override
    public DeviceInfo getSession() {
        return this.clientInfo;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    @Override
    public int getVersionCode() {
        return environmentType;
    }

    /**
     * Example: OnlineWebConfig passes 1, which matches neither 4 nor 6 and so falls through to
     * ONLINE; TestWebConfig passes 4 and gets TEST.
     */
    @Override
    public Environment getEnvironment() {
        // The environment numbers the subclasses pass: 4 test, 6 uat, anything else online.
        return environmentType == 4 ? Environment.TEST : environmentType == 6 ? Environment.UAT : Environment.ONLINE;
    }

    @Override
    public String getClamperUrl() {
        return uploadUrl;
    }

    @Override
    public String getRedirectHost() {
        return mkidsUrl;
    }
}
