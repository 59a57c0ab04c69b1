/*
 * Hosts one Weibo share. It reads a WBShareModel from the "wb_model" intent extra and closes at
 * once if it is absent; otherwise onCreate registers the Weibo SDK and sends the message. The
 * SDK's reply comes back through onActivityResult, which passes the intent to doResultIntent with
 * this activity as the WbShareCallback. onComplete, onCancel and onError then each pass a result
 * code to ShareToSinaWB.ShareCallbackManager and finish the activity.
 */
package com.ximalaya.ting.android.shareservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;

import java.util.UUID;

public class SinaWBShareActivity extends Activity implements com.sina.weibo.sdk.share.WbShareCallback {
    private ShareModel.WBShareModel shareModel;
    private com.sina.weibo.sdk.openapi.IWBAPI weiboApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareModel = (ShareModel.WBShareModel) getIntent().getSerializableExtra("wb_model");
        if (shareModel == null) {
            finish();
            return;
        }
        // Registration has to come first because sendWeiboShare uses weiboApi.
        initWeiboApi();
        sendWeiboShare();

    }

    private void initWeiboApi() {
        AuthInfo authInfo = new AuthInfo(this,
                "YOUR_WEIBO_APP_KEY", "http://www.share-app.example",
                "email,direct_messages_read,direct_messages_write," + "friendships_groups_read,friendships_groups_write," +
                        "statuses_to_me_read,follow_app_official_microblog," + "invitation_write");
        weiboApi = com.sina.weibo.sdk.openapi.WBAPIFactory.createWBAPI(this); // 创建分享实例
        weiboApi.registerApp(this, authInfo);
    }

    private void sendWeiboShare() {
        WeiboMultiMessage multiMessage = new WeiboMultiMessage();
        // Content type 1 sends only an image, preferring the share bitmap bytes and falling back
        // to the thumbnail; every other type sends text, a webpage card and the thumbnail image.
        if (shareModel.getShareContentType() == 1) {
            multiMessage.imageObject = createImageObject(shareModel.getShareBitmap() != null ? shareModel.getShareBitmap() :
                    shareModel.getThumbData());
        } else {
            multiMessage.textObject = createTextObject();
            multiMessage.mediaObject = createWebpageObject();
            multiMessage.imageObject = createImageObject(shareModel.getThumbData());
        }
        weiboApi.shareMessage(this, multiMessage, false);
    }

    private TextObject createTextObject() {
        TextObject textObject = new TextObject();
        // When both the content and the share URL are non-empty, every occurrence of the URL is
        // removed, so content "Listen: U" with URL "U" becomes "Listen: "; otherwise the content
        // is used unchanged, even if null.
        textObject.text = !TextUtils.isEmpty(shareModel.getContent()) && !TextUtils.isEmpty(shareModel.getShareUrl())
                && shareModel.getContent().contains(shareModel.getShareUrl())
                ? shareModel.getContent().replace(shareModel.getShareUrl(), "") : shareModel.getContent();
        return textObject;
    }

    private ImageObject createImageObject(byte[] img) {
        ImageObject imageObject = new ImageObject();
        imageObject.imageData = img;
        return imageObject;
    }

    private WebpageObject createWebpageObject() {
        WebpageObject mediaObject = new WebpageObject();
        // Each call gives the webpage object a new random UUID; the thumbnail falls back to the
        // share bitmap when no thumb data is set.
        mediaObject.identify = UUID.randomUUID().toString();
        mediaObject.description = shareModel.getDescription();
        mediaObject.thumbData = shareModel.getThumbData() == null ? shareModel.getShareBitmap() : shareModel.getThumbData();
        mediaObject.actionUrl = shareModel.getShareUrl();
        mediaObject.defaultText = shareModel.getDefaultContent();
        return mediaObject;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // weiboApi is still null when onCreate finished early for a missing model, and in that
        // case the result is ignored.
        if (weiboApi != null) {
            weiboApi.doResultIntent(data, this);
        }
    }

    @Override
    public void onComplete() {
        // Result codes sent to the manager are 0 for completion, 2 for cancel and 1 for error.
        ShareToSinaWB.ShareCallbackManager.getInstance().notifyResult(0);
        finish();
    }

    @Override
    public void onCancel() {
        ShareToSinaWB.ShareCallbackManager.getInstance().notifyResult(2);
        finish();
    }

    @Override
    public void onError(com.sina.weibo.sdk.common.UiError aVar) {
        ShareToSinaWB.ShareCallbackManager.getInstance().notifyResult(1);
        finish();
    }
}
