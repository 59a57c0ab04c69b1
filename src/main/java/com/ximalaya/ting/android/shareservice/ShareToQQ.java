/*
 * Shares to QQ through the Tencent SDK. doShare creates a Tencent instance for the Activity's
 * application context and casts the stored model to QQShareModel. It lends uiListener to the
 * model's lifecycle listener if one is set, then sends the model's Bundle to friends when destType
 * is 0 and to Qzone otherwise. uiListener maps SDK outcomes onto the base class: completion to
 * shareSuccess, an error to failure code 1 with the SDK message, and a cancel to failure code 2.
 */
package com.ximalaya.ting.android.shareservice;

import android.app.Activity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.ximalaya.ting.android.shareservice.base.IShareDstType;
import com.ximalaya.ting.android.shareservice.base.ShareFailMsg;

public class ShareToQQ extends AbstractShareType {

    public ShareToQQ(IShareDstType.IShareTypeEnum shareTypeEnum) {
        super(shareTypeEnum);
    }

    private IUiListener uiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            shareSuccess();
        }

        @Override
        public void onError(UiError uiError) {
           shareFail(new ShareFailMsg(1,uiError.errorMessage));
        }

        @Override
        public void onCancel() {
            shareFail(new ShareFailMsg(2,"分享取消！"));
        }

    };

    @Override
    public void doShare(Activity activity) {
        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                activity.getApplicationContext(),
                "com.example.kid.fileprovider");
        // Any other model type throws ClassCastException here, before anything is shared.
        ShareModel.QQShareModel qqShareModel = (ShareModel.QQShareModel) shareModel;

        if(qqShareModel.getSdkShareLifeCycleListener()!=null){
                qqShareModel.getSdkShareLifeCycleListener().setTencentIUIListener(uiListener);
        }

        // 目的地 0 为 QQ 好友，其余为 QQ 空间
        if (qqShareModel.getDestType() == 0) {
            shareToQq(tencent, activity, qqShareModel);
        } else {
            shareToQzone(tencent, activity, qqShareModel);
        }
    }

    private void shareToQq(Tencent tencent, Activity activity,ShareModel.QQShareModel qqShareModel) {
        tencent.shareToQQ(activity, qqShareModel.getBundle(), uiListener);
    }

    private void shareToQzone(Tencent tencent, Activity activity, ShareModel.QQShareModel qqShareModel) {
        tencent.shareToQzone(activity, qqShareModel.getBundle(), uiListener);
    }
}
