/*
 * Builds a payment request body naming the payer, with exactly one payment item for the given
 * channel type. domain is 1 unless a caller reassigns it.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.payment;

import com.ximalaya.ting.kid.data.web.internal.http.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradePaymentDto {
    public TradePaymentDto(long payerId, int channelTypeId) {
        this.payerId = payerId;
        paymentItems = new ArrayList<>();
        // Channel type 1 gets a bare item; every other value gets a WxPaymentItems, which carries
        // a JSON context string.
        if (channelTypeId == 1)
            paymentItems.add(new PaymentItems(channelTypeId));
        else
            paymentItems.add(new WxPaymentItems(channelTypeId));
    }

    public long payerId;
    public int domain = 1;
    public List<PaymentItems> paymentItems;

    static class PaymentItems {
        public PaymentItems(int channelTypeId) {
            this.channelTypeId = channelTypeId;
        }

        public int channelTypeId;
    }

    static class WxPaymentItems extends PaymentItems {
        public WxPaymentItems(int channelTypeId) {
            super(channelTypeId);
            Map<String, Object> params = new HashMap<>();
            params.put("ip", "127.0.0.1");
            params.put("merchantId", 0);
            // Java runs the field initializer below before this constructor body. So on every
            // construction this Gson output of the ip and merchantId map replaces the
            // initializer's value.
            context = ResultCallback.gson.toJson(params);
        }

        public String context = "{\"ip\":\"127.0.0.1\"}";
    }

}
