/*
 * Outcome of a payment as a numeric code and a message, passed to PaymentCallback.onPayResult.
 */
package com.ximalaya.ting.android.routeservice.service.pay;

public class PaymentResult {
    public int code;
    public String message;
}
