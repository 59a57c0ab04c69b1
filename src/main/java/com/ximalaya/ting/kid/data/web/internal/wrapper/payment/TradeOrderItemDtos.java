/*
 * Request body entry that pairs one item id with the quantity to order.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.payment;

public class TradeOrderItemDtos {
    public TradeOrderItemDtos(long itemId, int quantity) {
        this.itemId = itemId;
        this.quantity = quantity;
    }

    public long itemId;
    public int quantity;

}
