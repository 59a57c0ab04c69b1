/*
 * Service contract that creates a PaymentProcessor for an Activity and a provider name, and
 * registers a callback for payment results.
 */
package com.ximalaya.ting.android.routeservice.service.pay;

import android.app.Activity;

import com.ximalaya.ting.android.routeservice.base.IService;

public interface PaymentService extends IService {

    PaymentProcessor createPayment(Activity activity, String provider);

    void setPaymentCallback(PaymentProcessor.PaymentCallback callback);
}
