/*
 * Abstract share request carrying one of four fixed destinations, set once at construction.
 */
package com.ximalaya.qiqi.android.share;

abstract public class ShareRequest {

    public enum Dest {
        WECHAT, MOMENT, QQ, QZONE
    }

    public final Dest destination;

    ShareRequest(Dest destination) {
        this.destination = destination;
    }
}
