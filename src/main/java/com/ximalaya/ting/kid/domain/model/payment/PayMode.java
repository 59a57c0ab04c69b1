/*
 * The three payment methods a payment channel can be bound to.
 */
package com.ximalaya.ting.kid.domain.model.payment;

public enum PayMode {
    WECHAT,
    ALIPAY,
    HICOIN,
}
