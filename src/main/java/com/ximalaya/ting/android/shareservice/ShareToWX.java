/*
 * Sends a WeChat share through the WeChat Open SDK and reports the outcome through the inherited
 * shareSuccess and shareFail methods. doShare casts the inherited shareModel to a WXShareModel and
 * gets a media object from buildMediaObject, which chooses it by content type. It then checks that
 * WeChat is installed and wraps the object in a message and a request. A listener registered with
 * WxShareCallbackRegistry under the request's transaction string turns the later WeChat result
 * into success, cancel or failure. A false return from sendReq is reported as a failure straight
 * away.
 */
package com.ximalaya.ting.android.shareservice;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ximalaya.ting.android.baselibrary.WxConfig;
import com.ximalaya.ting.android.baselibrary.wxsharelogin.WxPayListener;
import com.ximalaya.ting.android.baselibrary.wxsharelogin.WxShareCallbackRegistry;
import com.ximalaya.ting.android.shareservice.base.IShareDstType;
import com.ximalaya.ting.android.shareservice.base.ShareFailMsg;

public class ShareToWX extends AbstractShareType {
    public ShareToWX(IShareDstType.IShareTypeEnum iShareDstType) {
        super(iShareDstType);
    }

    @Override
    public void doShare(Activity activity) {
        // The cast assumes the model set on this instance is a WXShareModel; any other model type
        // throws ClassCastException here.
        ShareModel.WXShareModel wxShareModel = (ShareModel.WXShareModel) shareModel;
        WXMediaMessage.IMediaObject mediaObject = buildMediaObject(wxShareModel);

        if (mediaObject == null) {
            shareFail(new ShareFailMsg(6, "暂时不支持此类型的分享！"));
            return;
        }

        // The API is created on the application context and registered with the configured app id
        // before the install check and the send.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), WxConfig.appId, false);
        wxApi.registerApp(WxConfig.appId);

        boolean installed;
        try {
            installed = wxApi.isWXAppInstalled();
        } catch (Exception e) {
            installed = true;
            e.printStackTrace();
        }
        if (!installed) {
            shareFail(new ShareFailMsg(6, "请安装微信"));
            return;
        }

        WXMediaMessage message = new WXMediaMessage(); // 微信多媒体消息封装类
        message.mediaObject = mediaObject;
        message.title = wxShareModel.getTitle();
        message.thumbData = wxShareModel.getThumbData();
        message.description = wxShareModel.getDescription();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = message;
        // Destination type 0 goes to a chat session with transaction "0"; every other value goes
        // to the timeline with transaction "1".
        if (wxShareModel.getDestType() == 0) { // 分享给微信好友
            req.scene = SendMessageToWX.Req.WXSceneSession;
            req.transaction = "0";
        } else {// 分享到微信朋友圈
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            req.transaction = "1";
        }
        // The listener is registered before sendReq and built with the same transaction string as
        // the request. SDK error code -2, the user-cancel code, maps to fail code 2; any other
        // error uses code 6 with the SDK message, or a default text when that message is null.
        WxShareCallbackRegistry.getInstance().register(new WxPayListener(req.transaction) {
            @Override
            public void onResult(boolean success, String errorMsg, int errCode) {
                if (success) {
                    shareSuccess();
                } else {
                    ShareFailMsg fail;
                    if (errCode == -2) {
                        fail = new ShareFailMsg(2, "分享取消");
                    } else {
                        fail = new ShareFailMsg(6, errorMsg == null ? "分享失败，请稍后尝试！" : errorMsg);
                    }
                    shareFail(fail);
                }
            }
        });
        boolean sendResult = wxApi.sendReq(req);
        if (!sendResult) {
            shareFail(new ShareFailMsg(6, "分享失败，请稍后尝试！"));
        }
    }

    /**
     * Content type 0 gives a music object, 1 an image, 3 a webpage, 4 a mini program, and any
     * other value a plain text object holding the title.
     */
    private WXMediaMessage.IMediaObject buildMediaObject(ShareModel.WXShareModel wxShareModel) {
        if (wxShareModel.getShareContentType() == 0) {
            WXMusicObject musicObject = new WXMusicObject();
            musicObject.musicUrl = wxShareModel.getMusicUrl();
            musicObject.musicDataUrl = wxShareModel.getAudioUrl();
            return musicObject;
        } else if (wxShareModel.getShareContentType() == 3) {
            WXWebpageObject textObj = new WXWebpageObject();
            textObj.webpageUrl = wxShareModel.getWebpageUrl();
            return textObj;
        } else if (wxShareModel.getShareContentType() == 1) {
            // A null or empty image path falls back to the in-memory bitmap; otherwise the image
            // is referenced by its file path.
            if (TextUtils.isEmpty(wxShareModel.getImgPath())) {
                return new WXImageObject(wxShareModel.getImgBmp()); // 设置 图片 位图
            }
            WXImageObject imageObject = new WXImageObject(); // 设置 图片 图片路径
            imageObject.setImagePath(wxShareModel.getImgPath());
            return imageObject;
        } else if (wxShareModel.getShareContentType() == 4) {
            WXMiniProgramObject imageObject = new WXMiniProgramObject();
            imageObject.miniprogramType = wxShareModel.getMiniProgramType();
            imageObject.userName = wxShareModel.getMiniProgramUser();     // 小程序id
            imageObject.path = wxShareModel.getShareUrl();            //小程序路径
            imageObject.webpageUrl = wxShareModel.getWebpageUrl(); // 兼容低版本的网页链接
            return imageObject;
        } else {
            WXTextObject textObj = new WXTextObject();
            textObj.text = wxShareModel.getTitle();
            return textObj;
        }
    }
}
