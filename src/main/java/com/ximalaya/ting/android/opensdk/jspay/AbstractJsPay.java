/*
 * Bridges payment requests from a page's JavaScript to native Android payment flows and reports
 * the results back into the same WebView. Each entry point receives a URL-encoded JSON string and
 * the callback name the page chose, plus an IWebFragment that supplies the activity, the WebView
 * and the login data. autoRenew hands an Alipay periodic-payment request to the installed Alipay
 * app, and appPay delegates to PayActionHelper and maps its PaymentResult. appReady returns a JSON
 * description of the device and user. Results return through doJsCallback, which queues a script
 * call on the WebView.
 */
package com.ximalaya.ting.android.opensdk.jspay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.routeservice.service.pay.PaymentProcessor;
import com.ximalaya.ting.android.routeservice.service.pay.PaymentResult;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractJsPay {

    /**
     * 支付宝周期购
     */
    public void autoRenew(final String callbackName, final String params, final IWebFragment mIWebFragment) {
        try {
            // getActivity() must be non-null here; a null activity throws, the outer catch
            // swallows it, and no callback reaches the page.
            Context context = mIWebFragment.getActivity().getApplicationContext();
            if (isAppInstalled(context, "com.eg.android.AlipayGphone")) {//判断是否安装支付宝，已安装的跳转到支付宝

                // The page sends params URL-encoded, so it is decoded before JSONObject parses it;
                // for example "%7B%7D" becomes "{}".
                String decodeParams = URLDecoder.decode(params, "utf-8");

                JSONObject jsonObject = new JSONObject(decodeParams);
                // A missing "params" or "payInfo" key ends the call silently, with no JS callback.
                if (jsonObject.has("params")) {
                    JSONObject paramsObj = jsonObject.getJSONObject("params");
                    if (paramsObj != null && paramsObj.has("payInfo")) {
                        // payInfo becomes the query of the gateway URL, and that whole URL is
                        // encoded again so it stays a single url parameter inside the alipays
                        // link.
                        Uri uri = Uri.parse("alipays://platformapi/startapp?appId=20000067&url="
                                + URLEncoder.encode(
                                "https://openapi.alipay.com/gateway.do?" + paramsObj.optString("payInfo"), "UTF-8"));
                        Activity activity = mIWebFragment.getActivity();
                        // A null activity at this point skips the launch instead of throwing.
                        if (activity != null) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(intent);
                        }
                    }
                }
            } else {//未安装，提示后返回
                // Only the not-installed path reports to JS, with ret -1 and a prompt to install
                // Alipay; a successful launch sends no callback from this method.
                JSONObject object = new JSONObject();
                try {
                    object.put("ret", -1);
                    object.put("msg", "请先安装支付宝app");
                    doJsCallback(object.toString(), callbackName, mIWebFragment);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * device 上报
     */
    public String appReady(final IWebFragment mIWebFragment) {
        // The token stays empty for logged-out users, and it is only sent inside the hasLogined
        // branch below.
        String token = "";
        if (mIWebFragment.hasLogined()) {
            token = mIWebFragment.getFakeToken();
        }
        try {
            JSONObject object = new JSONObject();
            object.put("platform", "android");
            object.put("version", Util.getVersion(mIWebFragment.getActivity()));
            object.put("platformVersion", Util.getSimpleSystemVersion());
            object.put("deviceId", mIWebFragment.getDeviceToken());
            if (mIWebFragment.hasLogined()) {
                object.put("uid", mIWebFragment.getUid());
                object.put("token", token);
            }
            // idfa is always sent as an empty string.
            object.put("idfa", "");
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON error the caller gets an empty string rather than null.
            return "";
        }
    }

    /**
     * app pay
     */
    public void appPay(final String callbackName, final String params, final IWebFragment mIWebFragment) {
        try {
            PayActionHelper actionHelper = new PayActionHelper(mIWebFragment);
            // If decoding throws UnsupportedEncodingException, the call aborts without any
            // callback; exceptions from PayActionHelper are not caught here.
            String decodeParams = URLDecoder.decode(params, "utf-8");
            actionHelper.appPay(decodeParams, new PaymentProcessor.PaymentCallback() {
                @Override
                public void onPayResult(PaymentResult paymentResult) {
                    // The defaults are ret -1 and a generic payment-error message, and a null
                    // result keeps them. Code 0 maps to ret 0 with a success message. Any other
                    // code keeps -1 and uses the result's message when it is non-empty, e.g. code
                    // 3 with message "x" gives {"ret":-1,"msg":"x"}.
                    int result = -1;
                    String msg = "支付异常";
                    if (paymentResult != null) {
                        if (paymentResult.code == 0) {
                            result = 0;
                            msg = "支付成功";
                        } else if (!TextUtils.isEmpty(paymentResult.message)) {//支付异常并且message非空，取message
                            msg = paymentResult.message;
                        }
                    }

                    JSONObject object = new JSONObject();
                    try {
                        object.put("ret", result);
                        object.put("msg", msg);
                        doJsCallback(object.toString(), callbackName, mIWebFragment);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * case becomes false.
     */
    private boolean isAppInstalled(Context context, String packageName) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        return packageInfo != null;
    }

    private void doJsCallback(final String param, final String callbackName, final IWebFragment webFragment) {
        // The callback is skipped when the page gave no name, passed the literal "undefined", or
        // there is no WebView.
        if (!TextUtils.isEmpty(callbackName) && !"undefined".equals(callbackName) && (webFragment != null && webFragment.getWebView() != null)) {
            // post queues the script on the WebView's message queue, so loadUrl runs on the
            // WebView's thread whatever thread the caller is on.
            webFragment.getWebView().post(new Runnable() {
                @Override
                public void run() {
                    // For example, callbackName "pay" with param {"ret":0} gives
                    // javascript:window.nativeCallBack.pay('{"ret":0}').
                    String url = "javascript:window.nativeCallBack." + callbackName + "('" + param + "')";
                    // These checks run again at execution time because the UI state or the WebView
                    // can change between posting and running.
                    if (webFragment != null && webFragment.canUpdateUi() && webFragment.getWebView() != null) {
                        webFragment.getWebView().loadUrl(url);
                    }
                }
            });
        }
    }
}
