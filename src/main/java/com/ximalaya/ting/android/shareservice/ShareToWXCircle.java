/*
 * Reuses the WeChat share flow, tagging a WXShareModel with destination type 1 before delegating;
 * other models pass through as they are.
 */
package com.ximalaya.ting.android.shareservice;

import android.app.Activity;

import com.ximalaya.ting.android.shareservice.base.IShareDstType;

/**
 * WeChat moments: a WeChat share whose model is sent to the timeline.
 */
public class ShareToWXCircle extends ShareToWX {

    public ShareToWXCircle(IShareDstType.IShareTypeEnum shareTypeEnum) {
        super(shareTypeEnum);
    }

    @Override
    public void doShare(Activity activity) {
        if (shareModel instanceof ShareModel.WXShareModel) {
            ((ShareModel.WXShareModel) shareModel).setDestType(1);
        }
        // Called after tagging, so the parent works on the tagged model.
        super.doShare(activity);
    }
}
