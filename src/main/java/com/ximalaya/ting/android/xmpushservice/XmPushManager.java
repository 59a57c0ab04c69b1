/*
 * Drives push registration and reporting for the process. setConfig supplies the MiPush account
 * and the header source, and register starts MiPush. bindApp posts the registration id, user id
 * and optional maker token to the push server with an MD5 signature. setUid and bindAppAsync
 * rebind on one background thread from the id kept in the "xm_push" preferences, while pushClick
 * and pushReceive post statistics on the caller's thread. Every request goes through post, which
 * sends form data and parses a JSON reply.
 */
package com.ximalaya.ting.android.xmpushservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.ximalaya.ting.android.xmpushservice.model.UploadType;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Registers the device with MiPush and binds the registration id to the app's push server, which
 * also receives the arrival and click statistics.
 */
public class XmPushManager {

    private static final String BASE_URL = "https://mpush.push.example/";

    private static final XmPushManager INSTANCE = new XmPushManager();

    /**
     * One worker thread, so background binds run one at a time in the order they were requested.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private PushAccount initConfig;

    private RequestHeaderProvider headerProvider;

    private PushReceiverProvider listener;

    private PushUrlHandler messageHandler;

    /**
     * The client handed to register; until then post creates a new client for each call.
     */
    private OkHttpClient client;

    /**
     * Set as soon as MiPush is asked to register, not when it answers.
     */
    private volatile boolean registered;

    /**
     * Sent as "0" in bind requests until setUid runs.
     */
    private long uid;

    public static XmPushManager getInstance() {
        return INSTANCE;
    }

    public void setConfig(PushAccount config, RequestHeaderProvider provider) {
        this.initConfig = config;
        this.headerProvider = provider;
    }

    public PushAccount getInitConfig() {
        return initConfig;
    }

    public void setListener(PushReceiverProvider listener) {
        this.listener = listener;
    }

    public PushReceiverProvider getListener() {
        return listener;
    }

    public PushUrlHandler getMessageHandler() {
        return messageHandler;
    }

    /**
     * vivo pushes arrive through the receiver that the manifest declares; nothing to register at
     * run time.
     */
    public void registerVivoReceiver(Context context) {
    }

    public boolean isRegistered() {
        return registered;
    }

    /**
     * Starts MiPush with the configured app id and key; the register result arrives in
     * DelegatePushReceiver, which binds the id.
     */
    public void register(Context context, OkHttpClient client, boolean force) {
        // Without a config nothing happens; a repeat call is ignored unless force is true, which
        // asks MiPush again.
        if (initConfig == null || (registered && !force)) {
            return;
        }
        this.client = client;
        MiPushClient.registerPush(context.getApplicationContext(), initConfig.appId, initConfig.appKey);
        registered = true;
    }

    public void setUid(Context context, long uid) {
        this.uid = uid;
        bindAppAsync(context);
    }

    /**
     * Binds the stored MiPush registration id again, for example after the user changed.
     */
    public void bindAppAsync(final Context context) {
        final String regId = context.getSharedPreferences("xm_push", Context.MODE_PRIVATE)
                .getString("register_id", null);
        // Without a stored id there is nothing to bind, and no task is queued.
        if (TextUtils.isEmpty(regId)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                bindApp(context, regId, null, null);
            }
        });
    }

    /**
     * Tells the push server which registration id, and which maker channel and token, reach this
     * user. Runs on the caller's thread.
     */
    public void bindApp(Context context, String regId, String brand, String token) {
        if (TextUtils.isEmpty(regId)) {
            return;
        }
        Map<String, String> params = new TreeMap<>();
        params.put("regId", regId);
        params.put("uid", String.valueOf(uid));
        params.put("deviceType", "android");
        // Optional fields are added only when non-empty, so otherwise they are neither sent nor
        // signed.
        if (!TextUtils.isEmpty(brand)) {
            params.put("brand", brand);
        }
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }
        if (initConfig != null && initConfig.appId != null) {
            params.put("appId", initConfig.appId);
        }
        // Signed last, once every other field is in place, so the signature covers all of them.
        params.put("signature", getSignedParams(context, params));
        try {
            JSONObject result = post("pns-portal/bind", params);
            // Only a reply with ret 0 counts as bound, and a missing ret reads as -1; the bind
            // time is saved only on success.
            if (result != null && result.optInt("ret", -1) == 0) {
                SharedPreferences prefs = context.getSharedPreferences("xm_push", Context.MODE_PRIVATE);
                prefs.edit().putLong("bind_time", System.currentTimeMillis()).apply();
            }
        } catch (Exception e) {
            // Network and JSON errors are printed and dropped, so callers never see a failed bind.
            e.printStackTrace();
        }
    }

    /**
     * MD5 (hex) of the parameters sorted by key as "key=value&", followed by the account secret;
     * an existing "signature" entry is left out.
     */
    public String getSignedParams(Context context, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // Example: {uid=7, appId=a, regId=r} gives "appId=a&regId=r&uid=7&" plus the secret, then
        // its MD5; copying into a TreeMap means the caller's map order does not matter.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if ("signature".equals(entry.getKey())) {
                continue;
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        if (initConfig != null && initConfig.secret != null) {
            sb.append(initConfig.secret);
        }
        return md5(sb.toString());
    }

    /**
     * Sends the map as given, with no signature added; HTTP and parse errors reach the caller.
     */
    public JSONObject pushClick(Map<String, String> params) throws Exception {
        return post("pns-portal/stat/click", params);
    }

    public JSONObject pushReceive(Map<String, String> params) throws Exception {
        return post("pns-portal/stat/receive", params);
    }

    public UploadType getUploadType() {
        return UploadType.TYPE_HTTP;
    }

    private JSONObject post(String path, Map<String, String> params) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Entries with a null value are not sent.
            if (entry.getValue() != null) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        Request.Builder builder = new Request.Builder().url(BASE_URL + path).post(body.build());
        if (headerProvider != null) {
            Map<String, String> headers = headerProvider.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // header() replaces any earlier value of the same name; applyHeaders may then
                    // return a different builder, and that builder is the one used.
                    builder.header(header.getKey(), header.getValue());
                }
            }
            builder = headerProvider.applyHeaders(builder, BASE_URL + path);
        }
        OkHttpClient httpClient = client != null ? client : new OkHttpClient();
        // try-with-resources closes the response and frees its connection.
        try (Response response = httpClient.newCall(builder.build()).execute()) {
            // A non-2xx status or a missing body gives null; a body that is not JSON throws
            // JSONException to the caller.
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return new JSONObject(response.body().string());
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            // Writes lowercase hex of the 16-byte digest, 32 characters; the method returns empty
            // text if hashing fails.
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
