/*
 * Reuses the QQ share flow, only tagging a QQShareModel with destination type 1 first; any other
 * model goes through unchanged.
 */
package com.ximalaya.ting.android.shareservice;

import android.app.Activity;

import com.ximalaya.ting.android.shareservice.base.IShareDstType;

/**
 * QQ zone: a QQ share whose model is sent to the zone.
 */
public class ShareToQZone extends ShareToQQ {

    public ShareToQZone(IShareDstType.IShareTypeEnum shareTypeEnum) {
        super(shareTypeEnum);
    }

    @Override
    public void doShare(Activity activity) {
        if (shareModel instanceof ShareModel.QQShareModel) {
            ((ShareModel.QQShareModel) shareModel).setDestType(1);
        }
        // Runs after the tag so the parent's share sees the tagged model.
        super.doShare(activity);
    }
}
