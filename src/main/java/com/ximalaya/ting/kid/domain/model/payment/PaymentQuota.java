/*
 * Immutable holder of an amount plus count and limit, stored exactly as given with no checks.
 */
package com.ximalaya.ting.kid.domain.model.payment;

public class PaymentQuota {

    public final long amount;
    public final int count;
    public final int limit;

    public PaymentQuota(long amount, int count, int limit) {
        this.amount = amount;
        this.count = count;
        this.limit = limit;
    }
}
