/*
 * Response wrapper whose payload carries one integer sign status.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

public class PunchStateWrapper extends BaseWrapper<PunchStateWrapper.Data> {
    public static class Data {
        public int signStatus;
    }
}
