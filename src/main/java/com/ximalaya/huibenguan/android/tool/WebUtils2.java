/*
 * Wraps WebClient GET and POST calls so they return the response body as a string. It also builds
 * the User-Agent and cookie strings for web pages from WebEnvironment's session config,
 * DeviceUtils and the current account.
 */
package com.ximalaya.huibenguan.android.tool;

import android.text.TextUtils;
import android.webkit.WebSettings;

import com.talreto.common.android.lib.util.UtilLog;
import com.ximalaya.huibenguan.android.MainApplication;
import com.ximalaya.huibenguan.android.web.env.WebEnvironment;
import com.ximalaya.ting.kid.data.web.config.AppConfig;
import com.ximalaya.ting.kid.data.web.internal.http.WebClient;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.service.AccountHolder;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

public class WebUtils2 {

    /**
     * Returns null when there is no response or body; otherwise reads the whole body into memory,
     * and I/O errors propagate.
     */
    public static String get(String url, Map<String, Object> params) throws IOException {
        Response response = WebClient.getInstance().get(url, params);
        if (response == null || response.body() == null) {
            return null;
        }
        return response.body().string();
    }

    public static String post(String url, Map<String,Object> params) throws IOException {
        Response response = WebClient.getInstance().post(url, params);
        if (response == null || response.body() == null) {
            return null;
        }
        return response.body().string();
    }

    public static String getUserAgent(MainApplication application) {
        AppConfig config = WebEnvironment.getInstance(application).getConfig();

        String sysUA = WebSettings.getDefaultUserAgent(application);

        String appVersion = config.getSession().getVersion() + " ";

        // appVersion ends in a space, so with version 1.0 and env id 1 the tail reads
        // qimiaohuibenguan_v 1.0, then two spaces, then xmly(huiben)/1.0/android_1.
        return sysUA + " qimiaohuibenguan_v " + appVersion + " xmly(huiben)/" + config.getSession().getVersion() + "/android_" + config.getEnvId();
    }

    /**
     * Builds one semicolon-separated string: domain and path, then a device entry of env id,
     * android, device id and version joined by &. Channel, manufacturer if known, impl, a token
     * entry when an account is logged in, and the preview flag follow.
     */
    public static String getCommonCookies(MainApplication application) {
        AccountHolder mAccountHolder = application.getDomainManager().getAccountHolder();

        StringBuilder builder = new StringBuilder();
        builder.append("domain=.ximalaya.com" + "; path=/;");
        AppConfig config = WebEnvironment.getInstance(application).getConfig();
        builder.append(config.getEnvId());
        builder.append("&_device="+"android");
        builder.append("&");
        builder.append(config.getSession().getDeviceId());
        builder.append("&");
        builder.append(config.getSession().getVersion());
        builder.append(";");
        builder.append("channel=" + config.getSession().getChannel());
        builder.append(";");
        String manufactureName = DeviceUtils.getManufacturer();
        if (!TextUtils.isEmpty(manufactureName)) {
            builder.append("manufacturer=" + manufactureName);
            builder.append(";");
        }


        builder.append("impl=" + config.getSession().getImpl());
        builder.append(";");

        if (mAccountHolder.getCurrentAccount() != null) {
            builder.append(config.getEnvId());
            builder.append("&_token=" + mAccountHolder.getCurrentAccount().getId());
            // getBasicInfo() must not be null for the current account, or this line throws.
            builder.append("&" + mAccountHolder.getCurrentAccount().getBasicInfo().token);
            builder.append(";");
        }
        // The flag is added only when preview mode is on and the current account is itself a
        // preview account.
        if (mAccountHolder.isPreviewMode() && mAccountHolder.isPreviewAccount()) {
            builder.append("xxm_preview=1;");
        }

        Account account = mAccountHolder.getCurrentAccount();
        if (account != null) {
            UtilLog.INSTANCE.d("TAG", "-----getCommonCookies account: " + account.getId());
        }
        return builder.toString();
    }
}
