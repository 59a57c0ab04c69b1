/*
 * A process-wide HTTP front end. It stamps each request with a cookie header built from device,
 * session and child state, plus a fixed user agent, and sends it through one shared OkHttpClient.
 * The synchronous get and post return the raw Response, or null after logging an IOException. The
 * async methods wrap the OkHttp Call in a CancellableCall, give it to the callback and then
 * enqueue the call. getInstance returns null until init has run, and the cookie is rebuilt for
 * every request, so account or child changes apply from the next call on.
 */
package com.ximalaya.ting.kid.data.web.internal.http;

import android.os.Build;
import android.text.TextUtils;

import com.ximalaya.ting.kid.data.web.UserSession;
import com.ximalaya.ting.kid.data.web.config.AppConfig;
import com.ximalaya.ting.kid.data.web.config.DeviceInfo;
import com.ximalaya.ting.kid.data.web.internal.CancellableCall;
import com.ximalaya.ting.kid.domain.model.account.Child;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网页请求客户端
 */
public class WebClient {

    private static WebClient instance;

    private OkHttpClient httpClient;
    private AppConfig config;
    private String sessionCookie;
    private String extraCookie;
    private String userAgent;

    public static WebClient getInstance() {
        return instance;
    }

    public static void init(OkHttpClient client, AppConfig config) {
        instance = new WebClient(client, config);
    }

    private WebClient(OkHttpClient httpClient, AppConfig config) {
        this.httpClient = httpClient;
        this.config = config;
        // The user agent depends only on config and build values, so it is built once.
        buildUserAgent();
    }

    private void buildUserAgent() {
        StringBuilder userAgentSb = new StringBuilder();
        // Holds the app version twice, then the URL-encoded model and SDK level in parentheses,
        // then the version code. For example, model "A B" on SDK 29 gives "(A+B,Android29)", and
        // the leading space is kept.
        userAgentSb.append(" qimiaoenglish ")
                .append(config.getSession().getAppVersion())
                .append("(");
        try {
            userAgentSb.append(URLEncoder.encode(Build.MODEL, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        userAgentSb.append(",")
                .append("Android" + Build.VERSION.SDK_INT)
                .append(")")
                .append(" ")
                .append("xmly(huiben)/")
                .append(config.getSession().getAppVersion())
                .append("/android_")
                .append(config.getVersionCode());
        userAgent = userAgentSb.toString();
    }

    public Response get(String url, Map<String, Object> params) {
        try {
            // Removing before adding leaves exactly one User-Agent value on the request.
            Request request = RequestFactory.buildGetRequest(url, params)
                    .addHeader("Cookie", buildCookie())
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", userAgent)
                    .build();

            // execute blocks the calling thread. The caller owns the returned Response, must close
            // it, and must handle null.
            return httpClient
                    .newCall(request)
                    .execute();
        } catch (IOException e) {
            ResultCallback.logFailure(url, e);
            return null;
        }
    }

    public Response post(String url, Map<String, Object> params) {
        try {
            Request request = RequestFactory.buildPostRequest(url, params)
                    .addHeader("Cookie", buildCookie())
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", userAgent)
                    .build();

            return httpClient
                    .newCall(request)
                    .execute();
        } catch (IOException e) {
            ResultCallback.logFailure(url, e);
            return null;
        }
    }

    public CancellableCall postAsync(String url, Map<String, Object> params, CancelableCallback callback) {
        return enqueue(RequestFactory.buildPostRequest(url, params), callback);
    }

    public CancellableCall getAsync(String url, CancelableCallback callback) {
        // Null params mean the url is sent unchanged.
        return enqueue(RequestFactory.buildGetRequest(url, null), callback);
    }

    public CancellableCall executeAsync(Request.Builder builder,
                                        CancelableCallback callback) {
        return enqueue(builder, callback);
    }

    /**
     * Reads the current config and UserSession state on every call. Entries end with ";", and most
     * optional ones are skipped when they are empty.
     */
    public String buildCookie() {
        DeviceInfo deviceInfo = config.getSession();
        StringBuilder cookieSb = new StringBuilder();
        // The first entry joins version code, device id and app version; for example 120, abc and
        // 2.0 give "120&_device=android&abc&2.0;".
        cookieSb.append(config.getVersionCode())
                .append("&_device=").append("android")
                .append("&").append(deviceInfo.getDeviceId())
                .append("&")
                .append(deviceInfo.getAppVersion())
                .append(";");
        cookieSb.append("channel=").append(deviceInfo.getChannel())
                .append(";");
        cookieSb.append("device_type=").append(deviceInfo.getDeviceType())
                .append(";");
        cookieSb.append("osversion=").append(deviceInfo.getOsVersion()).append(";");
        cookieSb.append("impl=").append(deviceInfo.getImpl()).append(";");

        if (!TextUtils.isEmpty(extraCookie)) {
            cookieSb.append(extraCookie).append(";");
        }

        if (!TextUtils.isEmpty(sessionCookie)) {
            cookieSb.append(sessionCookie).append(";");
        }

        if (ResultCallback.userActiveTime != 0) {
            cookieSb.append("userActiveTime=").append(ResultCallback.userActiveTime).append(";");
        }

        if (!TextUtils.isEmpty(deviceInfo.getXum())) {
            cookieSb.append("XUM=").append(deviceInfo.getXum()).append(";");
        }

        // XD is always written. XIM turns a decimal id into hex, so "255" gives "XIM=ff;", and an
        // empty or unparsable id leaves "XIM=;".
        cookieSb.append("XD=").append(deviceInfo.getXd()).append(";");
        cookieSb.append("XIM=");
        try {
            String xim = deviceInfo.getXim();
            if (!TextUtils.isEmpty(xim)) {
                cookieSb.append(Long.toHexString(Long.valueOf(xim)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cookieSb.append(";");

        String oaid = deviceInfo.getOaid();
        if (!TextUtils.isEmpty(oaid)) {
            cookieSb.append("oaid=").append(oaid).append(";");
        }

        if (!TextUtils.isEmpty(deviceInfo.getOperator())) {
            try {
                String encoderOperator = URLEncoder.encode(deviceInfo.getOperator(), "utf-8");
                cookieSb.append("c-oper=").append(encoderOperator).append(";");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(deviceInfo.getNetMode())) {
            cookieSb.append("net-mode=").append(deviceInfo.getNetMode() + ";");
        }

        String manufacturer = deviceInfo.getManufacturer();
        if (!TextUtils.isEmpty(manufacturer)) {
            cookieSb.append("manufacturer=").append(manufacturer).append(";");
        }

        String systemVersion = deviceInfo.getSoftwareVersion();
        try {
            // If encoding fails, including for a null version, the catch drops this entry.
            String encodeText = URLEncoder.encode(systemVersion, "utf-8");
            cookieSb.append("device_software_version=").append(encodeText).append(";");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String model = deviceInfo.getModel();
        if (TextUtils.isEmpty(model)) {
            model = "unknown";
        }
        try {
            String encodeText = URLEncoder.encode(model, "utf-8");
            cookieSb.append("device_model=").append(encodeText).append(";");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Width and height are joined and encoded, so 1080 and 1920 give "res=1080%2C1920;".
            String res = deviceInfo.getScreenWidth() + "," + deviceInfo.getScreenHeight();
            String encodeText = URLEncoder.encode(res, "utf-8");
            cookieSb.append("res=").append(encodeText).append(";");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Only a logged-in account adds the token entry (version code, account id and token), and
        // babyId when a child is selected.
        if (UserSession.getInstance().getAccount() != null) {
            cookieSb.append(config.getVersionCode()).append("&_token=")
                    .append(UserSession.getInstance().getAccount().getId())
                    .append("&")
                    .append(UserSession.getInstance().getAccount().getBasicInfo().token)
                    .append(";");
            Child child = UserSession.getInstance().getSelectedChild();
            if (child != null) {
                cookieSb.append("babyId=").append(child.getId()).append(";");
            }
        }

        // The preview flag needs both operator status and preview mode.
        if (UserSession.getInstance().isOperator() && UserSession.getInstance().isPreviewMode()) {
            cookieSb.append("xxm_preview=1;");
        }

        return cookieSb.toString();
    }

    private CancellableCall enqueue(Request.Builder builder,
                                    CancelableCallback callback) {
        Request request = builder
                .addHeader("Cookie", buildCookie())
                .removeHeader("User-Agent")
                .addHeader("User-Agent", userAgent)
                .build();

        Call call = httpClient.newCall(request);

        // The handle is set on the callback before enqueue because ResultCallback locks callHandle
        // in its callbacks, and those can run as soon as the call is queued.
        CancellableCall handle = new CancellableCall(call);
        callback.setCallHandle(handle);

        call.enqueue(callback);

        return handle;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public AppConfig getConfig() {
        return config;
    }


}
