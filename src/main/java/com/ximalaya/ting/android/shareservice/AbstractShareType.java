/*
 * Base for one share destination. doShareAction checks the Activity, stores the ShareModel and the
 * result callback, then calls the subclass's doShare. The subclass reports back through
 * shareSuccess or shareFail, which forward to the stored callback when one is set, and releaseData
 * drops both references. Equality and hashing use enName alone, so destinations with the same
 * enName count as one in sets and maps.
 */
package com.ximalaya.ting.android.shareservice;

import android.app.Activity;

import com.ximalaya.ting.android.shareservice.base.IShareDstType;
import com.ximalaya.ting.android.shareservice.base.IShareResultCallBack;
import com.ximalaya.ting.android.shareservice.base.ShareFailMsg;

/**
 * 分享目标方式， 也可以新建分享方式类，实现 IShareDstType 接口，（或者无实现时仅用来做区分时可以简单实现equals与hashcode方法即可）
 */
public abstract class AbstractShareType implements IShareDstType {
    public String enName;
    public int iconResId;
    public int index;
    public String title;

    private IShareResultCallBack shareResultCallBack = null;
    protected ShareModel shareModel;

    public AbstractShareType(String title, int index, int iconResId, String enName) {
        this.title = title;
        this.index = index;
        this.iconResId = iconResId;
        this.enName = enName;
    }
    public AbstractShareType(IShareTypeEnum shareTypeEnum){
        this(shareTypeEnum.getTitle(),shareTypeEnum.getIndex(),shareTypeEnum.getIconResId(),shareTypeEnum.getEnName());
    }

    @Override
    public void shareSuccess() {
        if(shareResultCallBack!=null){
            shareResultCallBack.onShareSuccess();
        }
    }

    @Override
    public void shareFail(ShareFailMsg shareFailMsg) {
        if(shareResultCallBack!=null){
            shareResultCallBack.onShareFail(shareFailMsg);
        }
    }

    @Override
    public void doShareAction(Activity activity, ShareModel shareModel, IShareResultCallBack shareCallBack) {

        // A null or finishing Activity fails with code 6, and doShare is not run.
        if (activity == null || activity.isFinishing()) {
            shareFail(new ShareFailMsg(6,"无效的参数！"));
            return;
        }

        // Stored before doShare because subclasses read shareModel there and report results
        // through the callback, possibly later.
        this.shareModel = shareModel;
        this.shareResultCallBack = shareCallBack;
        doShare(activity);

    }

    @Override
    public void releaseData() {
        shareResultCallBack = null;
        shareModel = null;
    }

    /**
     * 分享实现
     */
    protected abstract void doShare(Activity activity);

    @Override
    public int hashCode() {
        // A null enName hashes to 0.
        if (enName == null) {
            return 0;
        }
        int result = 17;

        // With an enName hash of h, the result is 37 * 17 + h, that is 629 + h.
        result = 37 * result + enName.hashCode();

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null &&
                (obj instanceof AbstractShareType) &&
                enName.equals(((AbstractShareType)obj).enName);
    }
}
