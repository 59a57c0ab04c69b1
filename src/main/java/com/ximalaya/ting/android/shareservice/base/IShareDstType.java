package com.ximalaya.ting.android.shareservice.base;

import android.app.Activity;

import com.ximalaya.ting.android.shareservice.R2;
import com.ximalaya.ting.android.shareservice.ShareModel;

import java.io.Serializable;

/**
 * Describes a share destination: how to run a share, release its data and report success or
 * failure. It also fixes the name strings of the built-in destinations. The CommonShareType enum
 * pairs each of those names with an icon resource, a display title and an order index.
 */
public interface IShareDstType extends Serializable {

    /**
     * The enum entries below take their enName from these strings; SHARE_TYPE_DOWNLOAD is used by
     * none of them.
     */
    String SHARE_TYPE_WX_CIRCLE = "weixinGroup";
    String SHARE_TYPE_WX_FRIEND = "weixin";
    String SHARE_TYPE_SINA_WB = "tSina";
    String SHARE_TYPE_QZONE = "qzone";
    String SHARE_TYPE_QQ = "qq";
    String SHARE_TYPE_DOWNLOAD = "download";

    public interface IShareTypeEnum {
        int getIconResId();

        String getTitle();

        int getIndex();

        String getEnName();
    }

    public enum CommonShareType implements IShareTypeEnum {
        /**
         * index runs from 1 to 5 in declaration order.
         */
        TYPE_WX_CIRCLE(R2.drawable.share_sv_main_share_weixin_circle, "微信朋友圈", 1, SHARE_TYPE_WX_CIRCLE) ,
        TYPE_WX(R2.drawable.share_sv_main_share_weixin, "微信好友", 2, SHARE_TYPE_WX_FRIEND) ,
        TYPE_SINA_WB(R2.drawable.share_sv_main_share_weibo, "新浪微博", 3, SHARE_TYPE_SINA_WB),
        TYPE_QQ(R2.drawable.share_sv_main_share_qq_friend, "QQ好友", 4, SHARE_TYPE_QQ),
        TYPE_QZONE(R2.drawable.share_sv_main_share_qq_zone, "QQ空间", 5, SHARE_TYPE_QZONE);

        public int iconResId;
        public String title;
        public int index;
        public String enName;

        CommonShareType(int resId, String title, int index, String enName) {
            this.iconResId = resId;
            this.title = title;
            this.index = index;
            this.enName = enName;
        }

        @Override
        public int getIconResId() {
            return iconResId;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public String getEnName() {
            return enName;
        }
    }

    /**
     * 执行分享操作的Action
     */
    void doShareAction(Activity from, ShareModel shareModel, IShareResultCallBack callBack);

    /**
     * 分享类型释放资源
     */
    void releaseData();

    /**
     * 分享失败之后的回调
     */
    void shareFail(ShareFailMsg errMsg);

    /**
     * 分享成功之后的回调
     */
    void shareSuccess();
}
