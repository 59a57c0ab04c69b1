/*
 * Shares by starting SinaWBShareActivity with the model as the KEY_WB_SHARE_MODEL extra. doShare
 * first sets a listener on the ShareCallbackManager singleton. A later notifyResult maps 0 to
 * shareSuccess, 1 to failure code 6, and any other value to failure code 2, a cancel.
 */
package com.ximalaya.ting.android.shareservice;

import android.app.Activity;
import android.content.Intent;

import com.ximalaya.ting.android.shareservice.base.IShareDstType;
import com.ximalaya.ting.android.shareservice.base.ShareFailMsg;

public class ShareToSinaWB extends AbstractShareType {

    public static final String KEY_WB_SHARE_MODEL = "wb_model";

    public ShareToSinaWB(IShareDstType.IShareTypeEnum shareTypeEnum) {
        super(shareTypeEnum);
    }

    @Override
    protected void doShare(Activity activity) {
        ShareCallbackManager.getInstance().setListener(new ShareResultListener() {
            @Override
            public void onResult(int result) {
                if (result == 1) {
                    shareFail(new ShareFailMsg(6,"分享失败！"));
                } else if (result == 0) {
                    shareSuccess();
                } else {
                    shareFail(new ShareFailMsg(2,"分享取消！"));
                }
            }
        });

        Intent intent = new Intent(activity, SinaWBShareActivity.class);
        // The model must be a WBShareModel, or this cast throws ClassCastException.
        intent.putExtra(KEY_WB_SHARE_MODEL, (ShareModel.WBShareModel) shareModel);
        activity.startActivity(intent);
    }

    /**
     * SinaWB分享结果回调
     */
    private interface ShareResultListener {
        void onResult(int result);
    }

    static class ShareCallbackManager {
        private ShareResultListener listener;

        public void setListener(ShareResultListener listener) {
            this.listener = listener;
        }

        private static ShareCallbackManager instance;

        /**
         * Creates a manager on first use and again after each reset.
         */
        public static ShareCallbackManager getInstance() {
            if (instance == null) {
                instance = new ShareCallbackManager();
            }

            return instance;
        }

        public void notifyResult(int result) {

            if (listener != null) listener.onResult(result);

            // Dropping the instance after one delivery means a later
            // getInstance().notifyResult(...) finds no listener and does nothing.
            reset();
        }

        private void reset() {
            if (instance != null) {
                instance = null;
            }
        }
    }
}
