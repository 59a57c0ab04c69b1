/*
 * Runs JS SDK actions behind a permission check and adds usage reporting. exec reads the
 * container's current WebView URL and resolves it to a saved config key. verifyTheApi then asks
 * JsApiVerifier whether this service.action is allowed for that key; a refusal sends a 401 failure
 * to the callback and stops. Allowed actions run through a wrapping callback that forwards real
 * responses to the caller and uploads timing and result once, on the first response. Service names
 * are reported without their "oxm_" prefix.
 */
package com.ximalaya.ting.android.hybridview.provider;

import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.IJsSdkContainer;
import com.ximalaya.ting.android.hybridview.JsSdkCoreManager;
import com.ximalaya.ting.android.hybridview.JsSdkEnv;
import com.ximalaya.ting.android.hybridview.JsSdkLogger;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.exceptions.ActionNotExistException;
import com.ximalaya.ting.android.hybridview.provider.common.JsApiVerifier;

import org.json.JSONObject;

/**
 * Js sdk相关provider不变性的部分处理
 */
public abstract class BaseJsSdkProvider extends ActionProvider {
    private static final String TAG = "BaseJsSdkProvider";

    @Override
    public void exec(IJsSdkContainer hybridContainer, final String action, JSONObject data, String url, BaseJsSdkAction.AsyncCallback callBack) throws Throwable {
        // The url argument is not used; the URL checked and reported is the WebView's current one,
        // so hybridContainer and its WebView must be non-null. The start time is taken here,
        // before verification.
        startAction(hybridContainer, action, data, callBack, System.currentTimeMillis(), getRealProviderName(), hybridContainer.getWebView().getUrl());
    }

    private void startAction(final IJsSdkContainer hybridContainer,
                             final String action,
                             JSONObject data,
                             final BaseJsSdkAction.AsyncCallback callback,
                             final long operationStartTime,
                             final String name,
                             final String url) throws Throwable {
        // 通过当前 url 取得保存的配置 savedUrl, 并先验证 api 权限, 验证不通过则提前 return
        final String savedUrl = JsSdkCoreManager.getInstance().getIJsVerifyConfig().getSavedKeyFromUrl(hybridContainer, url);

        if (!verifyTheApi(hybridContainer, action, savedUrl, callback, operationStartTime, name, url)) {
            return;
        }

        // 如果是 顶层的 config 调用, 则从 args 中取出 appId
        final String finalAppId;
        // For common.config, data must be non-null. optString gives "" when appId is absent, and
        // uploadStaticInfo then falls back to the verified app key.
        if ("common".equals(name) && "config".equals(action)) {
            finalAppId = data.optString("appId");
        } else {
            finalAppId = "";
        }

        final BaseJsSdkAction jsSdkAction = getAction(action);
        if (jsSdkAction != null) {
            // One-element array so the anonymous callback can record whether a response was
            // already reported, since captured locals must be effectively final.
            final NativeResponse[] backNativeResponse = new NativeResponse[]{null};
            try {
                jsSdkAction.doAction(hybridContainer, data, new BaseJsSdkAction.AsyncCallback() {
                    @Override
                    protected void doCallback(NativeResponse nativeResponse) {
                        // 统计探针不回传给 js; 只对首次回调上报
                        if (!StatisticsResponse.isStatisticsResponse(nativeResponse)) {
                            callback.callback(nativeResponse);
                        }
                        // Later responses are still forwarded, unless they are statistics markers,
                        // but are never uploaded. For example, a StatisticsResponse arriving first
                        // is not forwarded yet is uploaded; a real response after it reaches JS
                        // but is not uploaded.
                        if (backNativeResponse[0] != null) {
                            return;
                        }
                        backNativeResponse[0] = nativeResponse;
                        uploadStaticInfo(nativeResponse, hybridContainer, finalAppId, name, action, operationStartTime, url, savedUrl);
                    }
                }, url);
            } catch (Throwable throwable) {
                // Reported under the "JSSDK" tag and rethrown so the caller still sees the
                // failure; responses already delivered to the callback stand.
                JsSdkCoreManager.getInstance().getIJsSdkNetworkAdapter().postJsSdkActionError("JSSDK", "action[" + name + "." + action + "], Error " + throwable.toString());
                throw throwable;
            }
        } else {
            // providerName here is the registered name, which may still carry the "oxm_" prefix.
            throw new ActionNotExistException(providerName, action);
        }
    }

    /**
     * spendTime runs from exec entry to the first callback, so it includes any asynchronous work
     * of the action. The log line is always written; the upload is skipped in debug mode.
     */
    private void uploadStaticInfo(
            NativeResponse nativeResponse,
            final IJsSdkContainer hybridContainer,
            final String tAppId,
            final String name,
            final String action,
            final long operationStartTime,
            final String url,
            final String savedUrl) {
        String appId;
        if (TextUtils.isEmpty(tAppId)) {
            appId = JsApiVerifier.getInstance().getVerifiedAppKey(hybridContainer, savedUrl);
        } else {
            appId = tAppId;
        }

        String function = getFunctionName(name, action);

        long spendTime = System.currentTimeMillis() - operationStartTime;

        JsSdkLogger.i(TAG, "appId " + appId + " url " + url + " function " + function
                + " nativeResponse " + (nativeResponse != null ? nativeResponse.toString() : null));

        if (!JsSdkEnv.isDebug()) {
            JsSdkCoreManager.getInstance().getIJsSdkNetworkAdapter()
                    .doStaticUpload(hybridContainer, appId, url, function, spendTime, nativeResponse);

        }
    }

    // 拼出上报用的 api 名: service.action
    private String getFunctionName(String name, String action) {
        return name + "." + action;
    }

    /**
     * 在执行具体的api之前先做验证
     *
     * @param hybridContainer hybridContainer
     * @param action          th action of api
     * @param savedUrl        savedUrl
     * @param callback        回调
     * @param startTime       开始时间
     * @param name            serviceName
     * @param url             当前链接
     * @return 是否验证成功
     */
    private boolean verifyTheApi(IJsSdkContainer hybridContainer, final String action,
                                 String savedUrl,
                                 BaseJsSdkAction.AsyncCallback callback, long startTime, String name, String url) {
        if (JsApiVerifier.getInstance().verifyTheApi(hybridContainer, savedUrl, name, action)) {
            return true;
        }

        // For example, provider "oxm_common" and action "config" give code 401 with "jsApi
        // common.config not authorized".
        NativeResponse response = NativeResponse.fail(401L, "jsApi " + getRealProviderName() + "." + action + " not authorized");
        callback.callback(response);

        // 页面做过配置时才上报验证失败
        if (JsApiVerifier.getInstance().hasConfigInWebView(hybridContainer)) {
            // When the config URLs contain savedUrl, the refusal is uploaded like a normal call
            // result. Otherwise a diagnostic string is posted under "JSSDK_CONFIG".
            if (JsApiVerifier.getInstance().containsConfigUrl(hybridContainer, savedUrl)) {
                uploadStaticInfo(response, hybridContainer, "", name, action, startTime, url, savedUrl);
            } else {
                String errorMsg = getVerifyFailUploadString(hybridContainer, url, savedUrl, name, action);
                JsSdkCoreManager.getInstance().getIJsSdkNetworkAdapter().postJsSdkActionError("JSSDK_CONFIG", errorMsg);
            }
        }
        return false;
    }

    /**
     * "oxm_common" becomes "common", a name without the prefix is returned unchanged, and null
     * becomes "".
     */
    public String getRealProviderName() {
        String providerName = getProviderName();
        if (providerName != null && providerName.startsWith("oxm_")) {
            providerName = providerName.substring("oxm_".length());
        }
        return providerName == null ? "" : providerName;
    }

    /**
     * 从互相关联的字段拼装出 uploadString
     */
    private String getVerifyFailUploadString(IJsSdkContainer hybridContainer, String url, String savedUrl, String name, String action) {
        // The result reads "url=...,savedUrl=<config
        // url>,checkUrl=<savedUrl>,api=name.action,optRecord=...". The savedUrl label carries the
        // WebView's config URL, while the checkUrl label carries the savedUrl argument.
        String key = JsApiVerifier.getInstance().getConfigUrl(hybridContainer);
        String api = name + "." + action;
        StringBuilder uploadStringBuilder = new StringBuilder();
        uploadStringBuilder.append("url=").append(url).append(",")
                .append("savedUrl=").append(key).append(",")
                .append("checkUrl=").append(savedUrl).append(",")
                .append("api=").append(api).append(",")
                .append("optRecord=").append(JsApiVerifier.getInstance().getOptRecordString(hybridContainer));

        return uploadStringBuilder.toString();
    }
}
