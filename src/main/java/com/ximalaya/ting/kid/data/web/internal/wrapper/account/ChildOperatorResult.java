/*
 * Result of a child operation: a return code, a message and a payload holding toast text.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.account;

public class ChildOperatorResult {
    public static class Data {
        public String toastMessage;
    }

    public int ret;
    public String msg;
    public Data data;
}
