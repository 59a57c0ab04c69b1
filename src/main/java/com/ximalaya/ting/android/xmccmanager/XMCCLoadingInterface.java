/*
 * Callbacks for a loading screen: progress, tip text, and reporting a failed hot update with a
 * listener whose retry starts the update flow again.
 */
package com.ximalaya.ting.android.xmccmanager;

import android.content.Context;

public interface XMCCLoadingInterface {

    /**
     * 进度百分比
     */
    void setProgress(float progressPercent);



    /**
     * 设置文案提示（例如：请耐心等待。。。）
     */
    void setTips(String tips);

    /**
     * 更新错误，通知用户更新失败，需要开发提供重试按钮
     */
    void hotUpdateError(Context context, String errorTips, HotUpdateListener listener);

    interface HotUpdateListener {

        // 重试，需要重新触发更新流程
        void retry();
    }
}
