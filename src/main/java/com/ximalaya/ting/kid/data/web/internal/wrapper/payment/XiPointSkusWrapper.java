/*
 * Converts the XiPoint recharge SKU response into PaymentQuota entries. Fixed-amount SKUs come
 * first, in response order, followed by the custom SKU if present.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.payment;

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.payment.PaymentQuota;

import java.util.ArrayList;
import java.util.List;

public class XiPointSkusWrapper extends BaseWrapper<XiPointSkusWrapper.Data>
        implements Convertible<List<PaymentQuota>> {

    @Override
    public List<PaymentQuota> convert() {
        List<PaymentQuota> models = new ArrayList<>();
        // A null common list or custom SKU is skipped, so an empty response yields an empty list
        // rather than null.
        if (data.common != null) {
            for (NormalSku sku : data.common) {
                models.add(new PaymentQuota(sku.itemId, sku.virtualRechargeAmount, sku.price));
            }
        }
        if (data.custom != null) {
            // The custom SKU has no fixed amount or price, so both are -1. With two common SKUs
            // and a custom one, the list has three entries and the last is (itemId, -1, -1).
            models.add(new PaymentQuota(data.custom.itemId, -1, -1));
        }
        return models;
    }

    public static class Data {
        List<NormalSku> common;
        CustomSku custom;
    }

    private static class NormalSku {
        public long itemId;
        public int virtualRechargeAmount;
        public int price;
    }

    private static class CustomSku {
        public long itemId;
    }
}
