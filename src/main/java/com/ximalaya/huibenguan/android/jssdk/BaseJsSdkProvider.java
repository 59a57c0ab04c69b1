/*
 * Base provider that runs every JS SDK call from a web page. exec records the start time, real
 * provider name and page URL, then startAction checks with JsApiVerifier that the page may use
 * provider.action. It then runs the registered action with a wrapping callback. The wrapper
 * forwards responses to the page, but it uploads timing and result statistics for the first
 * response only. A call that fails verification gets a 401 response and is either uploaded as a
 * statistic or reported as a config error. No action is run for it.
 */
package com.ximalaya.huibenguan.android.jssdk;

import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.IJsSdkContainer;
import com.ximalaya.ting.android.hybridview.JsSdkCoreManager;
import com.ximalaya.ting.android.hybridview.JsSdkEnv;
import com.ximalaya.ting.android.hybridview.JsSdkLogger;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.exceptions.ActionNotExistException;
import com.ximalaya.ting.android.hybridview.provider.ActionProvider;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;
import com.ximalaya.ting.android.hybridview.provider.StatisticsResponse;
import com.ximalaya.ting.android.hybridview.provider.common.JsApiVerifier;

import org.json.JSONObject;

public abstract class BaseJsSdkProvider extends ActionProvider {
    private final static String TAG = "BaseJsSdkProvider";

    @Override
    public void exec(IJsSdkContainer hybirdContainer, String actionName, JSONObject jsonData, String callBackNo, final BaseJsSdkAction.AsyncCallback callback) throws Throwable {
        final long startTime = System.currentTimeMillis();
        final String providerName = getRealProviderName();
        final String url = hybirdContainer.getWebView().getUrl();
        startAction(hybirdContainer, actionName, jsonData, callback, startTime, providerName, url);
    }

    private void startAction(final IJsSdkContainer hybirdContainer, final String actionName, JSONObject jsonData,
                             final BaseJsSdkAction.AsyncCallback callback, final long startTime, final String providerName, final String url) throws Throwable {
        // The key saved for this page URL is what the verifier checks against. It is also used
        // later to recover the appId for statistics.
        String savedKeyFromUrl = JsSdkCoreManager.getInstance().getIJsVerifyConfig().getSavedKeyFromUrl(hybirdContainer, url);
        // A local copy so the anonymous callback below can capture it.
        String savedUrl = savedKeyFromUrl;
        // On a false result, verifyTheApi has already answered the callback, so nothing else
        // happens.
        if (verifyTheApi(hybirdContainer, actionName, savedKeyFromUrl, callback, startTime, providerName, url)) {
            // Only common.config carries its own appId. For example, provider "common", action
            // "config" and {"appId":"a1"} give "a1", and every other call gives "", which
            // uploadStaticInfo later fills from the saved key.
            final String finalAppId = "common".equals(providerName) && "config".equals(actionName) ? jsonData.optString("appId") : "";
            BaseJsSdkAction jsSdkAction = getAction(actionName);
            if (jsSdkAction == null) {
                // An action name with no registered action is thrown to the caller, not answered
                // through the callback.
                throw new ActionNotExistException(this.providerName, actionName);
            } else {
                // A one-slot array lets the anonymous callback remember whether it has already
                // seen a response.
                final NativeResponse[] backNativeResponse = new NativeResponse[1];
                try {
                    jsSdkAction.doAction(hybirdContainer, jsonData, new BaseJsSdkAction.AsyncCallback() {
                        @Override
                        protected void doCallback(NativeResponse nativeResponse) {
                            // Statistics-only responses are kept from the page, but they still
                            // count as the first response for the upload below.
                            if (!StatisticsResponse.isStatisticsResponse(nativeResponse)) {
                                callback.callback(nativeResponse);
                            }
                            // Later responses from the same action still reach the page, but only
                            // the first is timed and uploaded.
                            if (backNativeResponse[0] == null) {
                                backNativeResponse[0] = nativeResponse;
                                uploadStaticInfo(nativeResponse, hybirdContainer, finalAppId, providerName, actionName, startTime, url, savedUrl);
                            }
                        }
                    }, url);
                } catch (Throwable t) {
                    // Any error thrown by the action is reported with its provider.action name and
                    // then rethrown unchanged.
                    JsSdkCoreManager.getInstance().getIJsSdkNetworkAdapter().postJsSdkActionError("JSSDK", "action[" + providerName + "." + actionName + "], Error " + t.toString());
                    throw t;
                }
            }
        }
    }

    private void uploadStaticInfo(NativeResponse nativeResponse, IJsSdkContainer hybirdContainer,
                                  String appId, String providerName, String actionName, long startTime, String url, String savedKey) {
        // 如果appId是空的，则可以从已保存的地址中解析
        if (TextUtils.isEmpty(appId)) {
            // With no explicit appId (every call except common.config), it asks the verifier for
            // the app key stored under the saved key.
            appId = JsApiVerifier.getInstance().getVerifiedAppKey(hybirdContainer, savedKey);
        }
        String function = getFunctionName(providerName, actionName);
        // Elapsed time from exec to this response, in milliseconds.
        long respondTime = System.currentTimeMillis() - startTime;
        JsSdkLogger.i(TAG, "appId " + appId + " url " + url
                + " function " + function + " nativeResponse " + (nativeResponse != null ? nativeResponse.toString() : null));
        if (!JsSdkEnv.isDebug()) {//DEBUG模式下不上报
            JsSdkCoreManager.getInstance().getIJsSdkNetworkAdapter().doStaticUpload(hybirdContainer, appId, url, function, respondTime, nativeResponse);
        }
    }

    private String getFunctionName(String providerName, String actionName) {
        return providerName + "." + actionName;
    }


    private boolean verifyTheApi(IJsSdkContainer hybirdContainer, String actionName,
                                 String savedKey, BaseJsSdkAction.AsyncCallback callback, long startTime, String providerName, String url) {
        // The verifier decides from the container, the saved key and the provider.action pair.
        if (JsApiVerifier.getInstance().verifyTheApi(hybirdContainer, savedKey, providerName, actionName)) {
            return true;
        } else {
            String errorMsg = "jsApi " + getRealProviderName() + "." + actionName + " not authorized";
            // The page is always told first, with code 401 and the real provider name in the
            // message.
            NativeResponse nativeResponse = NativeResponse.fail(401, errorMsg);
            callback.callback(nativeResponse);
            // Nothing is reported when the web view has no config. If the saved key matches the
            // config URL, the failure goes through the normal statistics upload. Otherwise a
            // JSSDK_CONFIG error describing the mismatch is posted.
            if (JsApiVerifier.getInstance().hasConfigInWebView(hybirdContainer)) {
                if (JsApiVerifier.getInstance().containsConfigUrl(hybirdContainer, savedKey)) {
                    uploadStaticInfo(nativeResponse, hybirdContainer, "", providerName, actionName, startTime, url, savedKey);
                } else {
                    JsSdkCoreManager.getInstance().getIJsSdkNetworkAdapter()
                            .postJsSdkActionError("JSSDK_CONFIG",
                                    getVerifyFailUploadString(hybirdContainer, url, savedKey, providerName, actionName));
                }
            }
            return false;
        }
    }

    /**
     * 得到真正的Provider 名字。
     * 以 "oxm_" 开头的名字会去掉该前缀
     */
    public String getRealProviderName() {
        String providerName = getProviderName();
        String oxmhead = "oxm_";
        if (providerName != null && providerName.startsWith(oxmhead)) {
            return providerName.substring(oxmhead.length());
        } else {
            // A null provider name becomes "". For example, "oxm_account" becomes "account", and
            // "account" is returned as is.
            return providerName != null ? providerName : "";
        }
    }

    /**
     * Builds a comma-separated diagnostic line such as
     * "url=U,savedUrl=S,checkUrl=K,api=p.a,optRecord=R". It combines the current URL, the
     * verifier's config URL, the key that was checked and the verifier's operation record.
     */
    private String getVerifyFailUploadString(IJsSdkContainer hybirdContainer, String url,  String checkUrl, String providerName, String actionName) {
        String savedUrl = JsApiVerifier.getInstance().getConfigUrl(hybirdContainer);
        String api = providerName + "." + actionName;
        StringBuffer sb = new StringBuffer();
        sb.append("url=").append(url).append(",")
        .append("savedUrl=").append(savedUrl).append(",").append("checkUrl=").append(checkUrl).append(",")
        .append("api=").append(api).append(",")
        .append("optRecord=")
        .append(JsApiVerifier.getInstance().getOptRecordString(hybirdContainer));
        return sb.toString();
    }

}
