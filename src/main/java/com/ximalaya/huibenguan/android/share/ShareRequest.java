package com.ximalaya.huibenguan.android.share;

/**
 * ShareRequest about data needed by open sdk.
 */
public abstract class ShareRequest {

    /**
     * Target platform; ShareDispatcher maps each value to a share service alias.
     */
    public enum Dest {
        WECHAT, MOMENT,
        QQ, QZONE
    }

    public final Dest dest;

    ShareRequest(Dest dest) {
        this.dest = dest;
    }
}
