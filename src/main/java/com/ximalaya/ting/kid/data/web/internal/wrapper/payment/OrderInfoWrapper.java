/*
 * Turns a payment response into a PaymentChannel that holds a pay mode and the string the client
 * passes to that pay flow. Gson fills Data. Its params object may carry per-channel blocks under
 * the keys "1", "2" and "8". convert checks those blocks in a fixed order and uses the first one
 * that is present.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.payment;

import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.kid.data.web.internal.http.ResultCallback;
import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.payment.PayMode;
import com.ximalaya.ting.kid.domain.model.payment.PaymentChannel;

public class OrderInfoWrapper extends BaseWrapper<OrderInfoWrapper.Data>
        implements Convertible<PaymentChannel> {

    @Override
    public PaymentChannel convert() {
        String payInfo;
        PayMode mode;

        // Order matters: if several blocks are present, XiPoint wins, then AliPay, then WeChat.
        // data, paymentResultDto and params must all be non-null, or this line throws
        // NullPointerException.
        if (data.paymentResultDto.params.xiPointPayInfo != null) {
            // The XiPoint mode needs no client-side pay string, so the channel carries null.
            payInfo = null;
            mode = PayMode.HICOIN;
        } else if (data.paymentResultDto.params.payInfo != null) {
            payInfo = data.paymentResultDto.params.payInfo.payInfo;
            mode = PayMode.ALIPAY;
        } else if (data.paymentResultDto.params.wxPayInfo != null){
            mode = PayMode.WECHAT;
            // The string is encoded twice. wxPayInfo is serialized to JSON and stored as the
            // payInfo of a WxPayModel, then the whole model is serialized again. The result is
            // JSON whose payInfo value is itself an escaped JSON string.
            payInfo = ResultCallback.gson.toJson(new WxPayModel(ResultCallback.gson.toJson(data.paymentResultDto.params.wxPayInfo)));
        } else {
            // A response with none of the three blocks fails here instead of producing a channel
            // without a mode.
            throw new RuntimeException("error pay type!");
        }
        return new PaymentChannel(mode, payInfo);
    }

    public static class Data {
        PaymentResultDto paymentResultDto;
    }

    /**
     * Envelope for the WeChat pay string; payType is set to 2 by both the initializer and the
     * constructor.
     */
    private static class WxPayModel {
        public int payType = 2;
        public String payInfo;

        public WxPayModel(String payInfo) {
            this.payInfo = payInfo;
            this.payType = 2;
        }
    }

    private static class PaymentResultDto {
        AliPayInfoWrapper params;
    }

    private static class AliPayInfoWrapper {
        @SerializedName("1")
        AliPayInfo payInfo;

        @SerializedName("2")
        WxPayInfo wxPayInfo;

        @SerializedName("8")
        XiPointPayInfo xiPointPayInfo;
    }

    private static class AliPayInfo {
        String payInfo;
        String unifiedOrderNo;
        String merchantOrderNo;
    }

    private static class WxPayInfo {
        String appid;
        String noncestr;
        /**
         * "package" is a Java keyword, so the JSON key is mapped onto pkg.
         */
        @SerializedName("package")
        String pkg;
        String prepayid;
        String sign;
        String timestamp;
        String partnerid;
        String amount;
        String unifiedOrderNo;
        String merchantOrderNo;
        String cashierOrderNo;
    }

    private static class XiPointPayInfo {
        String unifiedOrderNo;
    }

}
