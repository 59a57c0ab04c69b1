/*
 * Intercepts JavaScript prompt() calls from the page and treats them as native calls. The prompt
 * message and default value are parsed into JsCmdArgs, and the container and page URL are checked
 * before the call goes to JsSdkBridge.callNative. The string confirmed on the prompt result is
 * what the page's prompt() returns. Failures are mapped to error responses with numeric codes and
 * reported through doJsErrorCallback.
 */
package com.ximalaya.ting.android.hybridview;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.ximalaya.ting.android.hybridview.exceptions.ActionNotExistException;
import com.ximalaya.ting.android.hybridview.exceptions.JsCallArgsException;
import com.ximalaya.ting.android.hybridview.exceptions.OldJsSdkForbidException;
import com.ximalaya.ting.android.hybridview.exceptions.ServiceNotExistException;
import com.ximalaya.ting.android.hybridview.model.JsCmdArgs;
import com.ximalaya.ting.android.hybridview.utils.JsSdkUtil;

public class JsSdkWebChromeClient extends WebChromeClient {
    private IJsSdkContainer mIJsSdkContainer;
    private static final String TAG = "JsSdkWebChromeClient";

    public JsSdkWebChromeClient(IJsSdkContainer jsSdkContainer) {
        mIJsSdkContainer = jsSdkContainer;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        String webViewUrl = null;
        JsCmdArgs jsCmdArgs = null;
        try {
            jsCmdArgs = JsCmdArgs.parse(message, defaultValue);
        } catch (JsCallArgsException e) {
            e.printStackTrace();
            // A prompt that does not parse as a bridge call returns false, leaving it to the
            // WebView's usual prompt handling.
            return false;
        }
        if (view != null) {
            webViewUrl = view.getUrl();
        }
        JsSdkLogger.d(TAG, "onJsPrompt url:" + url + ",WebView url:" + webViewUrl);

        if (!JsSdkUtil.checkLifecycle(mIJsSdkContainer)) {
            // Confirming with a fail response gives the page's blocking prompt call an answer
            // instead of none.
            result.confirm(NativeResponse.getCommonFailStringResponse());//cannot access webview
            return true;
        }

        //需要判断请求地址与WebView当前地址的文件是否一致
        if (JsSdkUtil.fileUriNotSame(url,webViewUrl)){
            result.confirm(NativeResponse.getCommonFailStringResponse());
            return true;
        }

        JsSdkLogger.d(TAG, "callNative args:" + jsCmdArgs.toString());

        try {
            // For async calls this is only the immediate success; the real result reaches the page
            // later by callback.
            String nativeResponse = JsSdkBridge.instance().callNative(mIJsSdkContainer, url, jsCmdArgs).toString();
            result.confirm(nativeResponse);
            JsSdkLogger.d(TAG, "callNative result:" + nativeResponse);
        } catch (ServiceNotExistException e) {
            JsSdkLogger.e(TAG, "callNative error:" + e.toString());
            // Codes sent to the page are 6 for an unknown service, 2 for an unknown action, 5 for
            // a refused old SDK and -1 for anything else. The specific catches must stay ahead of
            // Throwable, or every error would report -1.
            NativeResponse errorResponse = NativeResponse.fail(6L, e.getMessage());
            JsSdkBridge.instance().doJsErrorCallback(mIJsSdkContainer, jsCmdArgs, result, errorResponse);
        } catch (ActionNotExistException e) {
            JsSdkLogger.e(TAG, "callNative error:" + e.toString());
            NativeResponse errorResponse = NativeResponse.fail(2L, e.getMessage());
            JsSdkBridge.instance().doJsErrorCallback(mIJsSdkContainer, jsCmdArgs, result, errorResponse);
        } catch (OldJsSdkForbidException e) {
            JsSdkLogger.e(TAG, "callNative error:" + e.toString());
            NativeResponse errorResponse = NativeResponse.fail(5L, e.getMessage());
            JsSdkBridge.instance().doJsErrorCallback(mIJsSdkContainer, jsCmdArgs, result, errorResponse);
        } catch (Throwable e) {
            JsSdkLogger.e(TAG, "callNative error:" + e.toString());
            NativeResponse errorResponse = NativeResponse.fail(-1L, e.getMessage());
            JsSdkBridge.instance().doJsErrorCallback(mIJsSdkContainer, jsCmdArgs, result, errorResponse);
        }
        // True tells the WebView the prompt was handled here; each path above has already
        // confirmed the result.
        return true;
    }
}
