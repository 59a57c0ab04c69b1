/*
 * Drives one share from a ShareModel to the share service: share() picks a route by platform, and
 * prepareAndShare() checks which derived data the model still lacks, runs the fetch and
 * file-writing Singles together when something is missing, then builds the platform model. Service
 * results reach the caller through internalCallback, which forwards to whatever resultCallback is
 * set when the event arrives. State is kept between calls: imagePath holds the written share image
 * and the model's thumb fields hold fetched bytes, so repeating a share on the same model object
 * skips finished work. loadingHandler hears onShareSuccess when an async job starts and
 * onShareCancel when it ends either way.
 */
package com.ximalaya.huibenguan.android.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ximalaya.huibenguan.android.tool.ImageSaver;
import com.ximalaya.huibenguan.android.tool.ImageUtils;
import com.ximalaya.huibenguan.android.tool.StateUtils;
import com.ximalaya.huibenguan.android.tool.ToastUtilKt;
import com.ximalaya.ting.android.shareservice.ShareCallback;
import com.ximalaya.ting.android.shareservice.ShareServiceImpl;
import com.ximalaya.ting.android.shareservice.ShareModel;
import com.ximalaya.ting.android.shareservice.base.IShareResultCallBack;
import com.ximalaya.ting.android.shareservice.base.ShareFailMsg;
import com.ximalaya.ting.kid.baseutils.Logger2;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareController {
    /**
     * Also the value each Single in fetchThenShare maps its result to, so the zipped Singles all
     * share one element type.
     */
    private static final String TAG = "e";

    private final Activity activity;
    private final ShareServiceImpl shareService;

    private ShareModel shareModel;
    private IShareResultCallBack resultCallback;

    private String imagePath;
    private ShareCallback loadingHandler;

    /**
     * Stays the one listener handed to the share service, so a callback set or replaced after a
     * share starts still receives that share's outcome; with none set the result is dropped.
     */
    private IShareResultCallBack internalCallback = new IShareResultCallBack() {
        @Override
        public void onShareSuccess() {
            if (resultCallback != null) resultCallback.onShareSuccess();
        }

        @Override
        public void onShareFail(ShareFailMsg shareFailMsg) {
            if (resultCallback != null) resultCallback.onShareFail(shareFailMsg);
        }
    };

    /**
     * The service is bound to this activity once and every later share() reuses it.
     */
    public ShareController(Activity activity) {
        this.activity = activity;
        shareService = new ShareServiceImpl();
        shareService.init(activity);
    }

    public void setResultCallback(IShareResultCallBack resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void share(ShareModel shareModel, String platform) {
        // Models are compared by reference: the same object keeps the cached image path, while any
        // other object, even an equal one, clears it so the next share writes a new file.
        if (this.shareModel != shareModel) imagePath = null;
        this.shareModel = shareModel;

        // "download" only saves the model's bitmap; qq, qzone or an image-type model go through
        // shareDirect, every other platform through prepareAndShare, and both of those end in the
        // same preparation.
        if ("download".equals(platform)) {
            shareBitmap(shareModel.getShareBitmapModel());
        } else if (isQqShare(platform)) {
            shareDirect(platform);
        } else {
            prepareAndShare(platform);
        }
    }

    private void shareBitmap(final Bitmap value) {
        saveBitmap(value);
    }

    private void saveBitmap(final Bitmap value) {
        // loadingHandler gets onShareSuccess as the save begins and onShareCancel when it finishes
        // or fails; the saved path is unused and neither outcome reaches resultCallback.
        ImageSaver.Companion.saveBitmap(value, new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                if (loadingHandler != null) {
                    loadingHandler.onShareSuccess();
                }
            }

            @Override
            public void onSuccess(String s) {
                if (loadingHandler != null) {
                    loadingHandler.onShareCancel();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (loadingHandler != null) {
                    loadingHandler.onShareCancel();
                }
            }
        });
    }

    private void prepareAndShare(String platform) {
        // Does nothing when no model is set. A zero flag means every derived value is already
        // present, so the share is built at once with no async step.
        if (shareModel == null)
            return;

    	final int flag = computeMissingFlags();
    	if (flag == 0) {
            shareViaWechat(platform);
            return;
        }

        fetchThenShare(platform, flag);
    }

    private void fetchThenShare(String platform, int flag) {
        // Each set bit adds one Single; doOnSuccess stores its result on the model or in imagePath
        // before observeOn moves the chain to the main thread, and map turns every result into TAG
        // so Single.zip can combine them. Zip waits for all, so one failure fails the whole share
        // with a toast. Example: flag 5 zips the small thumb fetch with the image write.
        List<Single<?>> observables = new ArrayList<>();
        if ((flag & 1) != 0) {
            observables.add(fetchThumbData(shareModel.getThumbDataModel(), 1)
                    .doOnSuccess((byte[] result) -> {
                        shareModel.setThumbData(result);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .map((byte[] bytes) -> TAG));
        }

        if ((flag & 2) != 0) {
            observables.add(fetchThumbData(shareModel.getBigThumbDataModel(), 2)
                    .doOnSuccess((byte[] result) -> {
                        shareModel.setBigThumbData(result);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .map((byte[] bytes) -> TAG));
        }

        if ((flag & 4) != 0) {
            observables.add(createImageSingle()
                    .doOnSuccess((String result) -> {
                        imagePath = result;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .map((String result) -> TAG));
        }

        final Single<?> resultSingle;
        // The empty case shows the failure toast and never subscribes, so loadingHandler is not
        // notified.
        if (!observables.isEmpty()) {
            resultSingle = Single.zip(observables, (Object[] objects) -> objects);
        } else {
            resultSingle = null;
            Logger2.log(TAG, "resultSingle is null");
            showToast("分享失败，请稍后尝试！");
        }

        if (resultSingle == null) return;

        resultSingle.subscribe(new SingleObserver<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
                if (loadingHandler != null) {
                    loadingHandler.onShareSuccess();
                }
            }
            @Override
            public void onSuccess(Object o) {
                if (loadingHandler != null) {
                    loadingHandler.onShareCancel();
                }
                // Runs on the main thread after every doOnSuccess write, so the builders see the
                // fetched thumbs and imagePath.
                shareViaWechat(platform);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (loadingHandler != null) {
                    loadingHandler.onShareCancel();
                }
                showToast("分享失败，请稍后尝试！");
            }
        });
    }

    /**
     * A bit is set only where a source is present but the derived value is still missing, so a
     * repeated share skips work already done. imagePath is cleared only when a different model is
     * shared, so once written the image file is reused for the same model.
     */
    private int computeMissingFlags() {
        int flag = 0;
        // 处理缩略图
        if (shareModel.getThumbDataModel() != null && shareModel.getThumbData() == null) {
            flag |= 1;
        }

        // 处理大缩略图
        if (shareModel.getBigThumbDataModel() != null && shareModel.getBigThumbData() == null) {
            flag |= 2;
        }

        // 处理分享图
        if ((shareModel.getShareBitmapModel() != null || shareModel.getShareBitmap() != null) && imagePath == null) {
            flag |= 4;
        }
        return flag;
    }

    private boolean isQqShare(String platform) {
        // Also true for any platform when the model's content type is 1, so an image model always
        // takes shareDirect; this reads the model share() has just stored.
        boolean isQqShare = false;
        if (TextUtils.equals(platform, "qq") || TextUtils.equals(platform, "qzone")) {
            isQqShare = true;
        }
        ShareModel shareModel = this.shareModel;
        return (shareModel != null && shareModel.getShareContentType() == 1) || isQqShare;
    }

    private void shareDirect(String platform) {
        // QQ and image shares go through the same preparation, since they also need imagePath and
        // the thumbs before the model is built.
        prepareAndShare(platform);
    }

    private void shareViaWechat(String platform) {
        // The content type is read before fixContentType may change it and written back at the
        // end, also after a caught failure, so the model keeps its original type. Example: type 4
        // shared to "weixinGroup" is built as type 3, then the model returns to 4.
        int shareContentType = shareModel.getShareContentType();
        fixContentType(platform);
        try {
            ShareModel.WXShareModel wShareModel = null;
            // QQ and QQ zone take the QQ model; "weixinGroup" builds a scene-1 model, and every
            // other platform uses scene 0 with the mini-program filler.
            switch (platform) {
                case "qq":
                case "qzone":
                    shareService.share(platform, activity, buildQqModel(platform), internalCallback);
                    break;
                case "weixinGroup":
                    wShareModel = new ShareModel.WXShareModel(1, shareModel.getShareContentType());
                    fillWechatModel(wShareModel);
                    break;
                default:
                    wShareModel = new ShareModel.WXShareModel(0, shareModel.getShareContentType());
                    fillMiniProgramModel(wShareModel);
                    break;
            }
            // Null only in the QQ cases, which were already sent inside the switch.
            if (wShareModel != null) {
                shareService.share(platform, activity, wShareModel, internalCallback);
            }
        } catch (Exception e) {
            // A failure while building or sending shows the toast and is not passed to
            // resultCallback.
            e.printStackTrace();
            showToast("分享失败，请稍后尝试！");
        }
        shareModel.setShareContentType(shareContentType);
    }

    /**
     * The QQ share parameters under the QQ SDK's bundle keys: an image goes as its local file
     * (req_type 5), audio with its link (2), anything else as a link card (1). Destination 0 is
     * QQ, 1 is QQ zone.
     */
    private ShareModel.QQShareModel buildQqModel(String platform) {
        ShareModel.QQShareModel qqShareModel = new ShareModel.QQShareModel("qq".equals(platform) ? 0 : 1);
        qqShareModel.setShareContentType(shareModel.getShareContentType());
        Bundle bundle = new Bundle();
        if (shareModel.getShareContentType() == 1) {
            bundle.putInt("req_type", 5);
            bundle.putString("imageLocalUrl", imagePath);
        } else {
            bundle.putInt("req_type", shareModel.getShareContentType() == 0 ? 2 : 1);
            bundle.putString("title", shareModel.getTitle());
            bundle.putString("summary", shareModel.getDescription());
            bundle.putString("targetUrl", ShareController.getShareLink(shareModel));
            if (shareModel.getShareContentType() == 0) {
                bundle.putString("audio_url", shareModel.getAudioUrl());
            }
        }
        qqShareModel.setBundle(bundle);
        return qqShareModel;
    }

    private void fillWechatModel(ShareModel.WXShareModel wShareModel) {
        // An image share prefers the written file, turned into a string the receiving app can
        // open, and decodes the model's raw bytes only when no path was written; audio adds the
        // audio URL and the share link as music URL.
        if (shareModel.getShareContentType() == 1) {
            if (!TextUtils.isEmpty(imagePath)) {
                wShareModel.setImgPath(ShareFileUtils.toShareUri(imagePath));
            } else {
                byte[] shareImage = shareModel.getShareBitmap();
                wShareModel.setImgBmp(BitmapFactory.decodeByteArray(shareImage, 0, shareImage.length));
            }
        } else if (shareModel.getShareContentType() == 0){
            wShareModel.setAudioUrl(shareModel.getAudioUrl());
            wShareModel.setMusicUrl(ShareController.getShareLink(shareModel));
        }
        // Every content type gets the link, title, description and small thumb.
        wShareModel.setWebpageUrl(ShareController.getShareLink(shareModel));
        wShareModel.setShareContentType(shareModel.getShareContentType());
        wShareModel.setDescription(shareModel.getDescription());
        wShareModel.setShareUrl(ShareController.getShareLink(shareModel));
        wShareModel.setTitle(shareModel.getTitle());
        wShareModel.setThumbData(shareModel.getThumbData());
    }

    private void fillMiniProgramModel(ShareModel.WXShareModel wShareModel) {
        // Type 4 survives fixContentType only for "weixin", so this branch runs only there. It
        // uses the model's path as share URL, the fixed user id when userName is empty,
        // mini-program type 0 when StateUtils.isStateOne() is true and 2 otherwise, and the big
        // thumb instead of the small one.
        if (shareModel.getShareContentType() == 4) {
            wShareModel.setShareUrl(shareModel.getPath());
            wShareModel.setMiniProgramUser(TextUtils.isEmpty(shareModel.getUserName())? "gh_your_mini_program_id" : shareModel.getUserName());
            int miniShareType = !StateUtils.isStateOne() ? 2 : 0;
            wShareModel.setMiniProgramType(miniShareType);
            wShareModel.setThumbData(shareModel.getBigThumbData());
        } else {
            // Other types follow the same image, audio and link rules as fillWechatModel.
            if (shareModel.getShareContentType() == 1) {
                if (!TextUtils.isEmpty(imagePath)) {
                    wShareModel.setImgPath(ShareFileUtils.toShareUri(imagePath));
                } else {
                    byte[] shareImage = shareModel.getShareBitmap();
                    wShareModel.setImgBmp(BitmapFactory.decodeByteArray(shareImage, 0, shareImage.length));
                }
            } else if (shareModel.getShareContentType() == 0){
                wShareModel.setAudioUrl(shareModel.getAudioUrl());
                wShareModel.setMusicUrl(ShareController.getShareLink(shareModel));
            }
            wShareModel.setShareUrl(ShareController.getShareLink(shareModel));
            wShareModel.setThumbData(shareModel.getThumbData());
        }
        wShareModel.setTitle(shareModel.getTitle());
        wShareModel.setDescription(shareModel.getDescription());
        wShareModel.setWebpageUrl(ShareController.getShareLink(shareModel));
    }

    private void fixContentType(String platform) {
        // Only "weixin" keeps mini-program type 4; any other platform downgrades it to 3 on the
        // model itself, which shareViaWechat undoes afterwards.
        if (shareModel.getShareContentType() == 4 && !platform.equals("weixin")) {
            shareModel.setShareContentType(3);
        }
    }

    /**
     * The file is written on the scheduler passed to subscribeOn(), and results are observed back on the
     * scheduler chosen in fetchThenShare.
     */
    private Single<String> createImageSingle() {
        return Single.create((SingleOnSubscribe<String>) emitter -> writeImageFile(emitter)).subscribeOn(Schedulers.io());
    }

    private void writeImageFile(SingleEmitter<String> e) throws Exception {
        try {
            File outputFile = ShareFileUtils.getShareFile(activity);
            // When only raw bytes are present they are decoded and stored back through
            // setShareBitmap before the save reads getShareBitmapModel(); undecodable bytes end
            // the Single with an error and nothing is written.
            if (shareModel.getShareBitmapModel() == null && shareModel.getShareBitmap() != null) {
                byte[] shareImage = shareModel.getShareBitmap();
                Bitmap bitmap = BitmapFactory.decodeByteArray(shareImage, 0, shareImage.length);
                if (bitmap == null) {
                    e.onError(new Throwable("decode byte array failed."));
                    return;
                } else {
                    shareModel.setShareBitmap(bitmap);
                }
            }
            // Success emits the absolute path, which fetchThenShare stores in imagePath; a failed
            // save or any exception becomes an error, so the zip fails.
            boolean saved = ImageUtils.saveBitmapHighQuality(shareModel.getShareBitmapModel(), outputFile.getAbsolutePath());
            if (saved) {
                e.onSuccess(outputFile.getAbsolutePath());
            } else {
                e.onError(new Throwable("write share image failed."));
            }
        } catch (Exception ex) {
            e.onError(ex);
        }
    }

    public static String getShareLink(ShareModel shareModel) {
        // A stored tracking URL wins; otherwise the share URL is returned as is, or, when
        // getDataTracking() is set, with it appended as contentType and stored on the model so
        // later calls reuse it. Example: share URL "p?x=1" with tracking "t" gives
        // "p?x=1&contentType=t". A null model or no URLs gives null.
        if (shareModel == null) return null;
        if (!TextUtils.isEmpty(shareModel.getDataTrackingUrl())) {
            return shareModel.getDataTrackingUrl();
        } else if (!TextUtils.isEmpty(shareModel.getShareUrl())) {
            if (shareModel.getDataTracking() == null) {
                return shareModel.getShareUrl();
            } else {
                String url = appendContentType(shareModel.getShareUrl(), shareModel.getDataTracking());
                shareModel.setDataTrackingUrl(url);
                return url;
            }
        } else {
            return null;
        }
    }

    public static String appendContentType(String url, String contentType) {
        // Null for an empty URL and the URL unchanged for an empty content type; the separator is
        // & when the URL already has a query, else ?. Example: "p" and "t" give "p?contentType=t".
        if (TextUtils.isEmpty(url)) return null;
        if (TextUtils.isEmpty(contentType)) return url;
        return url.contains("?") ? url + "&contentType=" + contentType
                : url + "?contentType=" + contentType;
    }

    private Single<byte[]> fetchThumbData(Object o, int flag) {
        return null;
    }

    private void showToast(String msg) {
        ToastUtilKt.showToast(msg, activity, Toast.LENGTH_SHORT);
    }
}
