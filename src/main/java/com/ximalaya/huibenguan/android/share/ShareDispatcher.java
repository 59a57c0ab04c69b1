/*
 * Turns a share request into a share-service model and hands it to a ShareController for the
 * destination platform. The constructor wires the controller's result callback to the caller's
 * ShareCallback, so share() only builds and dispatches the model, and outcomes come back through
 * onShareSuccess2 or onShareFail2. The request's subclass picks the model builder and its dest
 * picks the platform alias. An unmatched subclass or dest throws UnsupportedOperationException
 * before anything is sent.
 */
package com.ximalaya.huibenguan.android.share;

import android.app.Activity;

import com.ximalaya.ting.android.shareservice.ShareModel;
import com.ximalaya.ting.android.shareservice.ShareModelFactory;
import com.ximalaya.ting.android.shareservice.base.IShareResultCallBack;
import com.ximalaya.ting.android.shareservice.base.ShareFailMsg;

/**
 * 实际调起分享的类
 */
public class ShareDispatcher {

    /**
     * Receives the share outcome relayed from the controller's result callback.
     */
    public interface ShareCallback {
        void onShareSuccess2();

        void onShareFail2(int errorCode, String errorMsg);
    }

    private static final String TAG = "d";

    private final ShareRequest request;
    private final ShareCallback callback;
    private final ShareController shareManager;

    public ShareDispatcher(ShareRequest request, Activity activity, ShareCallback callback) {
        this.request = request;
        this.callback = callback;

        shareManager = new ShareController(activity);
        // A null failure message is reported as error code 0 with a null message.
        shareManager.setResultCallback(new IShareResultCallBack() {
            @Override
            public void onShareSuccess() {
                ShareDispatcher.this.callback.onShareSuccess2();
            }

            @Override
            public void onShareFail(ShareFailMsg shareFailMsg) {
                //处理分享失败
                ShareDispatcher.this.callback.onShareFail2(
                        shareFailMsg == null ? 0 : shareFailMsg.getErrorCode(),
                        shareFailMsg == null ? null : shareFailMsg.getErrorMsg()
                );

            }
        });
    }

    public void share() {
        // The platform alias is resolved first, so an unsupported dest throws before any model is
        // built.
        String shareAlias = getPlatformName(request);

        ShareModel model;
        // Each case casts request to the subclass that getShareType matched; for example, a
        // ShareWebRequest yields 0 and goes through the web builder with title, text, url, image
        // url and thumbnail.
        switch (getShareType(request)) {
            case 1:
                ShareImageRequest shareImageRequest = ((ShareImageRequest) request);

                model = ShareModelFactory
                        .imageBuilder()
                        .setImageData(shareImageRequest.imageData)
                        .build();
                break;
            case 0:
                ShareWebRequest shareWebRequest = ((ShareWebRequest) request);

                model = ShareModelFactory
                        .webBuilder()
                        .setTitle(shareWebRequest.title)
                        .setText(shareWebRequest.text)
                        .setUrl(shareWebRequest.url)
                        .setImageUrl(shareWebRequest.imageUrl)
                        .setThumbData(shareWebRequest.thumbData)
                        .build();
                break;
            case 4:
                ShareMiniProgramRequest shareMiniProgramRequest = ((ShareMiniProgramRequest) request);

                model = ShareModelFactory
                        .miniProgramBuilder()
                        .setUserName(shareMiniProgramRequest.userName)
                        .setPath(shareMiniProgramRequest.path)
                        .setAppId(shareMiniProgramRequest.appId)
                        .setDescription(shareMiniProgramRequest.description)
                        .setTitle(shareMiniProgramRequest.title)
                        .setHdImageData(shareMiniProgramRequest.hdImageData)
                        .setThumbData(shareMiniProgramRequest.hdImageData)
                        .build();
                break;
            case 3:
                WebShareRequest webShareRequest = ((WebShareRequest) request);

                model = ShareModelFactory
                        .virtualWebBuilder()
                        .setTitle(webShareRequest.title)
                        .setDescription(webShareRequest.description)
                        .setPayload(webShareRequest.payload)
                        .setThumbData(webShareRequest.thumbData)
                        .build();
                break;
            default:
                // getShareType returns only 0, 1, 3 or 4, so this branch is not reached; it ends
                // the switch on any other value without leaving model unassigned.
                throw new UnsupportedOperationException("unsupported the shareType: " +
                        getShareType(request));
        }
        shareManager.share(model, shareAlias);

    }

    // 0: web, 1: image, 3: virtual web, 4: mini program
    private int getShareType(ShareRequest request) {
        // The first matching instanceof decides the type, so the order only matters for a request
        // that is an instance of more than one of these classes.
        if (request instanceof WebShareRequest) {
            return 3;
        } else if (request instanceof ShareWebRequest) {
            return 0;
        } else if (request instanceof ShareImageRequest) {
            return 1;
        } else if (request instanceof ShareMiniProgramRequest) {
            return 4;
        }
        throw new UnsupportedOperationException();
    }

    private String getPlatformName(ShareRequest request) {
        // The returned alias is the second argument to ShareController.share; a null dest makes
        // this enum switch throw NullPointerException.
        switch (request.dest) {
            case WECHAT:
                return "weixin";
            case MOMENT:
                return "weixinGroup";
            case QQ:
                return "qq";
            case QZONE:
                return "qzone";
            default:
                throw new UnsupportedOperationException();
        }
    }
}
