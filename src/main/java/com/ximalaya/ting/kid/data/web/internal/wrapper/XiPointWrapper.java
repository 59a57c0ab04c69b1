/*
 * Response wrapper whose payload holds a balance amount kept as a string.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

public class XiPointWrapper extends BaseWrapper<XiPointWrapper.Data> {
    public static class Data {
        public String balanceAmount;
    }
}
