/*
 * Exposes the internal manager as one shared instance, created lazily under a private lock with a
 * second null check so that concurrent first calls build only one; the three-argument enter
 * forwards to the two-argument one.
 */
package com.ximalaya.ting.android.xmccmanager;

import android.app.Activity;

import com.ximalaya.ting.android.xmccmanager.bean.CocosBean;

public class XMCCManager extends XMCCManagerInternal {

    private static final byte[] LOCKER = new byte[0];
    private static XMCCManager  mInstance;
    public static XMCCManager getInstance() {
        if (mInstance == null) {
            synchronized (LOCKER) {
                if (mInstance == null) {
                    mInstance = new XMCCManager();
                }
            }
        }
        return mInstance;
    }

    // 暴露接口

    public void enter(Activity activity, CocosBean cocosBean, boolean show) {
        enter(activity, cocosBean);
    }
}
