/*
 * Supplies the config-center library with signing and request data. Signatures come from
 * EncryptUtil, headers from the WebClient, and common parameters from the user session, the web
 * config and the device token. Each method builds a new map on every call.
 */
package com.ximalaya.huibenguan.android.signature;

import android.content.Context;

import com.talreto.common.android.lib.util.UtilLog;
import com.ximalaya.ting.android.configurecenter.base.ICreateSignature;
import com.ximalaya.ting.android.encryptservice.DeviceTokenUtil;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.kid.data.web.UserSession;
import com.ximalaya.ting.kid.data.web.config.AppConfig;
import com.ximalaya.ting.kid.data.web.internal.http.WebClient;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.huibenguan.android.web.env.WebEnvironment;

import java.util.HashMap;
import java.util.Map;

public class CreateSignatureFactory implements ICreateSignature {
    private final Context context;
    private final WebClient webConfig;

    public CreateSignatureFactory(Context context, WebClient webConfig) {
        this.context = context;
        this.webConfig = webConfig;
    }

    @Override
    public String createSignature(Map<String, String> params) {
        //通过库中的签名接口生成签名字符串返回
        return EncryptUtil.getInstance(context).signParams(context, params);
    }

    @Override
    public Map<String, String> getRequestHeader() {
        // Any exception stops further headers from being added and a partial map is returned; if
        // buildCookie throws, the map is empty.
        Map<String, String> header = new HashMap<>();
        try {
            header.put("Cookie",
                    webConfig.buildCookie());
            header.put("Accept", "*/*");

            String userAgent = webConfig.getUserAgent();
            header.put("user-agent", userAgent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return header;
    }

    @Override
    public Map<String, String> getCommonSignatureElement() {
        Map<String, String> commonElemet = new HashMap<>();
        commonElemet.put("device", "android");
        AppConfig appConfig = WebEnvironment.getInstance(context).getConfig();
        Account account = UserSession.getInstance().getAccount();
        long uid = 0;
        if (account != null) {
            uid = account.getId();
        }
        // uid and token are added only while the session reports a login; a login without an
        // account object sends uid "0" and no token.
        if (UserSession.getInstance().isLoggedIn()) {
            commonElemet.put("uid", uid + "");
            if (account != null) {
                commonElemet.put("token", account.getBasicInfo().token);
            }
        }

        // If the session is null or getVersion throws, version is left out and the stack trace is
        // printed.
        try {
            commonElemet.put("version", appConfig.getSession().getVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
        commonElemet.put("channel", appConfig.getSession().getChannel());
        // Without a context, deviceId and impl are left out of the map.
        if (context == null) {
            return commonElemet;
        }
        commonElemet.put("deviceId", DeviceTokenUtil.getDeviceToken(context));
        commonElemet.put("impl", context.getPackageName());
        return commonElemet;
    }

    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> params = new HashMap<>();
        // Holds the same app id that GlobalFactory.getGlobal sets, here as a string.
        params.put("appId", "3333");
        return params;
    }

    @Override
    public void onLog(String s, String s1, Map<String, Object> map) {
        UtilLog.INSTANCE.d("CreateSignatureFactory", "------onLog s " + s);
    }

}
