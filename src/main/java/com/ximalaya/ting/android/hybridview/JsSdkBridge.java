/*
 * Routes calls from a page's JavaScript to native action providers and sends their results back
 * into the page. Parsed JsCmdArgs are checked against the old-SDK switch, provider setup is
 * triggered through JsSdkCoreManager, and ProviderManager picks the provider that runs the action.
 * Sync actions hand their NativeResponse straight back to the caller. Async actions return an
 * immediate success and deliver the real result later through callbackJSSdk or callbackYaJS,
 * chosen by isJsSdkArgs, which build the text off the main thread and then call into the page on
 * it.
 */
package com.ximalaya.ting.android.hybridview;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.ximalaya.ting.android.hybridview.exceptions.JsCallArgsException;
import com.ximalaya.ting.android.hybridview.exceptions.OldJsSdkForbidException;
import com.ximalaya.ting.android.hybridview.exceptions.ServiceNotExistException;
import com.ximalaya.ting.android.hybridview.model.JsCmdArgs;
import com.ximalaya.ting.android.hybridview.provider.ActionProvider;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;
import com.ximalaya.ting.android.hybridview.provider.ProviderManager;
import com.ximalaya.ting.android.hybridview.utils.JsSdkUtil;
import com.ximalaya.ting.android.hybridview.utils.ThreadUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class JsSdkBridge {

    private static class InnerHolder {
        private static JsSdkBridge instance = new JsSdkBridge();
    }

    public static JsSdkBridge instance() {
        return InnerHolder.instance;
    }

    private final static String TAG = "JsSdkBridge";

    /**
     * 旧版的js调用原生方法的总开关，默认打开
     */
    public static boolean mOldYaJsBridgeEnable = true;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private JsSdkBridge() {
    }


    /**
     * Looks up the provider by a plain service name and passes along the container WebView's
     * current URL. Unlike the JsCmdArgs overload, it does not run initProviderOrActions first, and
     * results come only through the callback.
     */
    public void callNative(IJsSdkContainer container, String service, String md, JSONObject jsonObject, BaseJsSdkAction.AsyncCallback callback) throws Throwable {
        ActionProvider actionProvider = ProviderManager.instance().getProvider(service);
        if (actionProvider == null) {
            throw new ServiceNotExistException(service);
        }
        actionProvider.exec(container, md, jsonObject, container.getWebView().getUrl(), callback);
    }

    /**
     * 原生调用js入口,要求方法必须外层调用try/catch
     */
    public NativeResponse callNative(IJsSdkContainer container, String url, String cmd, String args) throws
            Throwable {
        JsCmdArgs jsCmdArgs = JsCmdArgs.parse(cmd, args);
        return callNative(container, url, jsCmdArgs);

    }

    /**
     * 原生调用js入口,要求方法必须外层调用try/catch
     */
    public NativeResponse callNative(final IJsSdkContainer container, String url, JsCmdArgs jsCmdArgs) throws
            Throwable {

        if (jsCmdArgs == null) {
            throw new JsCallArgsException(new Exception("no js cmd args"));
        }

        if (JsSdkLogger.isDebug) {
            JsSdkLogger.d(TAG, "jsCmdArgs:" + jsCmdArgs.toString());
        }

        /** 判断是否来自旧版JS-SDK */
        if (!jsCmdArgs.isJsSdkArgs && !mOldYaJsBridgeEnable) {
            throw new OldJsSdkForbidException();
        }

        //动态初始化provider
        JsSdkCoreManager.getInstance().initProviderOrActions();

        ActionProvider actionProvider = ProviderManager.instance().getProvider(jsCmdArgs);

        if (actionProvider == null) {
            throw new ServiceNotExistException(jsCmdArgs.service);
        }

        // Sync actions return the provider's real response, which onJsPrompt confirms back to the
        // page.
        if (jsCmdArgs.isSync) {
            return actionProvider.execSync(container, jsCmdArgs, url);
        } else {
            try {
                //添加对container的弱引用，在回调中手动判空
                final WeakReference<IJsSdkContainer> containerWeakReference = new WeakReference<>(container);
                // The key and SDK kind are copied into finals, so the callback needs no reference
                // to jsCmdArgs.
                final String callBackKey = jsCmdArgs.callBackKey;
                final boolean isJsSdkCall = jsCmdArgs.isJsSdkArgs;
                actionProvider.execAsync(container, jsCmdArgs, url, new BaseJsSdkAction.AsyncCallback() {
                    @Override
                    public void doCallback(NativeResponse nativeResponse) {

                        // Whatever get() returns, possibly null once the container is collected,
                        // goes through checkLifecycle before use.
                        final IJsSdkContainer container = containerWeakReference != null ? containerWeakReference.get() : null;

                        // A result for a destroyed or collected container is dropped with a
                        // warning and not retried.
                        if (!JsSdkUtil.checkLifecycle(container)) {
                            JsSdkLogger.w(TAG, "callNative callback:cannot access WebView now, probably already destroyed..");
                            return;
                        }

                        if (JsSdkLogger.isDebug) {
                            JsSdkLogger.d(TAG, "callback:" + nativeResponse);
                        }
                        // New-SDK calls answer through _xmJsBridge.callH5 and old ones through
                        // YA.callH5, matching how the request arrived.
                        if (isJsSdkCall) {
                            callbackJSSdk(container, nativeResponse, callBackKey);
                        } else {
                            callbackYaJS(container, nativeResponse, callBackKey);
                        }

                    }
                });
                // This success only acknowledges that the action started; the actual result
                // arrives later through doCallback.
                return NativeResponse.success();
            } catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * 原生调用js后回调旧版JS-SDK
     */
    public void callbackYaJS(final IJsSdkContainer container, final NativeResponse resp, final String key) {

        if (container == null || resp == null) {
            return;
        }
        // The response string is built on the AsyncTask pool, and only the page call is posted
        // back through mHandler.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final String callbackString = resp instanceof OldNativeResponse ? ((OldNativeResponse) resp).toOldString() : resp.toString();

                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread because the page may have been
                        // destroyed while the string was being built.
                        if (!container.checkLifecycle()) {
                            JsSdkLogger.w(TAG, "callbackJS:cannot access WebView now, probably already destroyed..");
                            return;
                        }
                        if (JsSdkLogger.isDebug) {
                            JsSdkLogger.d(TAG, "callbackJSSdk: " + callbackString);
                        }
                        // With key cb1 the script is javascript:YA.callH5("cb1",<response>); the
                        // response text is inserted as a script expression, not as a quoted
                        // string.
                        JsSdkUtil.loadJavaScriptCode(container.getWebView(), String.format("javascript:YA.callH5(%s,%s)", toJsStringLiteral(key), callbackString));
                    }
                }, mHandler);
            }
        });
    }

    /**
     * 原生调用js后回调新版JS-SDK
     */
    public void callbackJSSdk(final IJsSdkContainer container, final NativeResponse resp, final String key) {
        if (container == null || resp == null) {
            return;
        }
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                final String callbackString = resp instanceof OldNativeResponse ? ((OldNativeResponse) resp).toOldString() : resp.toString();

                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (!container.checkLifecycle()) {
                            JsSdkLogger.w(TAG, "callbackJS:cannot access WebView now, probably already destroyed..");
                            return;
                        }

                        if (JsSdkLogger.isDebug) {
                            JsSdkLogger.d(TAG, "callbackJSSdk: " + callbackString);
                        }

                        // Same shape as the old-SDK callback, only the receiver differs:
                        // javascript:_xmJsBridge.callH5("cb1",<response>).
                        JsSdkUtil.loadJavaScriptCode(container.getWebView(), String.format("javascript:_xmJsBridge.callH5(%s,%s)", toJsStringLiteral(key),
                                callbackString));
                    }
                }, mHandler);
            }
        });
    }

    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    /**
     * 原生调用js
     */
    public void loadJavascript(final IJsSdkContainer container, final String javascript) {
        if (JsSdkLogger.isDebug) {
            JsSdkLogger.d(TAG, "loadJavascript:" + javascript);
        }
        if (javascript == null || !JsSdkUtil.checkLifecycle(container)) {
            JsSdkLogger.w(TAG, "loadJavascript:cannot access WebView now, probably already destroyed..");
            return;
        }
        // A script without the javascript prefix gets "javascript:" put in front. A null script
        // was already turned away above.
        final String callJavaScript = !javascript.startsWith("javascript") ? "javascript:" + javascript : javascript;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked again inside the posted task because the container can change state
                    // before it runs; a failure from loadUrl is logged and swallowed.
                    if (!JsSdkUtil.checkUseble(container)) {
                        JsSdkLogger.w(TAG, "loadJavascript:cannot access WebView now, probably already destroyed..");
                    } else {
                        container.getWebView().loadUrl(callJavaScript);
                    }
                } catch (Exception e) {
                    JsSdkLogger.e(TAG, "loadJavascript failed..", e);
                }
            }
        }, mHandler);
    }

    /**
     * Returns false only when no error response is given, and true otherwise. A prompt result, if
     * present, is confirmed with the error text, so the page's blocking prompt call returns it.
     */
    public boolean doJsErrorCallback(IJsSdkContainer container, JsCmdArgs jsCmdArgs, JsPromptResult jsPromptResult, NativeResponse errorResponse) {
        if (errorResponse == null) {
            return false;
        }

        if (jsPromptResult != null) {
            jsPromptResult.confirm(errorResponse.toString());
        }
        // Async callers wait on their callback rather than the prompt value, so they also get the
        // error there. Sync calls, and calls without a callback key, get only the prompt answer.
        if (jsCmdArgs != null && !jsCmdArgs.isSync && !TextUtils.isEmpty(jsCmdArgs.callBackKey)) {
            //异步调用时还需要通过回调通知h5错误
            if (jsCmdArgs.isJsSdkArgs) {
                callbackJSSdk(container, errorResponse, jsCmdArgs.callBackKey);
            } else {
                callbackYaJS(container, errorResponse, jsCmdArgs.callBackKey);
            }
        }
        return true;
    }
}
