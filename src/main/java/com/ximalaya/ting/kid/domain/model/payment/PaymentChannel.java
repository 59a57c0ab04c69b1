/*
 * Immutable pairing of a PayMode with a channel name string.
 */
package com.ximalaya.ting.kid.domain.model.payment;

public class PaymentChannel {

    public final PayMode mode;
    public final String channelName;

    public PaymentChannel(PayMode mode, String channelName) {
        this.mode = mode;
        this.channelName = channelName;
    }
}
