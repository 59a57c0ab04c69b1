/*
 * Starts a payment for a request of type T and reports a PaymentResult through PaymentCallback.
 */
package com.ximalaya.ting.android.routeservice.service.pay;

public interface PaymentProcessor<T> {
    void startPayment(T request, PaymentCallback callback);

    interface PaymentCallback {
        void onPayResult(PaymentResult result);
    }
}
