/*
 * The constructor only stores the web fragment, and each appPay call reads that fragment's
 * activity and the payment service afresh. appPay parses the page's JSON, asks the service for a
 * processor for the named provider, and hands the order and callback on to that processor. Every
 * failure path goes through fail, which calls the callback before appPay returns. On success,
 * calling the callback is up to the processor.
 */
package com.ximalaya.ting.android.opensdk.jspay;

import android.app.Activity;

import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.pay.PaymentProcessor;
import com.ximalaya.ting.android.routeservice.service.pay.PaymentResult;
import com.ximalaya.ting.android.routeservice.service.pay.PaymentService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts an app payment that a web page asks for: the page's JSON names the provider ("payType")
 * and carries its order ("params"), which the registered payment service's processor for that
 * provider pays. With no such service or processor the payment fails.
 */
public class PayActionHelper {
    private final IWebFragment mWebFragment;

    public PayActionHelper(IWebFragment webFragment) {
        mWebFragment = webFragment;
    }

    @SuppressWarnings("unchecked")
    public void appPay(String params, PaymentProcessor.PaymentCallback callback) {
        // A null fragment and a null activity from it both leave activity null, which sends the
        // call down the failure path below.
        Activity activity = mWebFragment == null ? null : mWebFragment.getActivity();
        PaymentService service = ServiceManager.getInstance().getService(PaymentService.class);
        try {
            JSONObject json = new JSONObject(params);
            // optString does not throw when payType is missing, so whether a processor comes back
            // depends on what createPayment does with that value.
            PaymentProcessor processor = service == null || activity == null ? null
                    : service.createPayment(activity, json.optString("payType"));
            if (processor != null) {
                // optJSONObject gives null when params is absent or is not an object, and the
                // processor receives that null unchanged.
                processor.startPayment(json.optJSONObject("params"), callback);
                return;
            }
            fail(callback, "payment unavailable");
        } catch (JSONException e) {
            // Only the JSONObject constructor can throw here, so this branch means the page sent
            // text that is not a JSON object.
            fail(callback, "bad pay params");
        }
    }

    /**
     * Reports a failure as code -1 with the given message; with no callback the failure is dropped
     * and the page hears nothing.
     */
    private static void fail(PaymentProcessor.PaymentCallback callback, String message) {
        if (callback == null) {
            return;
        }
        PaymentResult result = new PaymentResult();
        result.code = -1;
        result.message = message;
        callback.onPayResult(result);
    }
}
