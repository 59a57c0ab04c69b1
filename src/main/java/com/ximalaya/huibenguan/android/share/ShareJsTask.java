/*
 * Turns a share request from page JavaScript into a native share and reports the outcome back.
 * doInBackground URL-decodes the first parameter as UTF-8, parses it as JSON and maps its "type"
 * to a ShareRequest. onPostExecute passes that request to ShareDispatcher, whose callbacks build a
 * response with the subclass's obtainCallbackResponse and deliver it with invokeCallback, so
 * subclasses decide the response format and how it reaches the page.
 */
package com.ximalaya.huibenguan.android.share;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.ximalaya.huibenguan.android.R;
import com.ximalaya.huibenguan.android.tool.ImageUtils;
import com.ximalaya.ting.kid.baseutils.CancelableTask;
import com.ximalaya.ting.kid.baseutils.Logger2;

import java.net.URLDecoder;

import org.json.JSONObject;

public abstract class ShareJsTask extends CancelableTask<String, Void, ShareRequest> {
    protected static final String TAG = "g";
    private static final String JSON_TYPE = "type";
    private static final String JSON_DEST = "dest";
    private static final String JSON_TITLE = "title";
    private static final String JSON_DESC = "desc";
    private static final String JSON_URL = "url";
    private static final String JSON_DATA = "data";
    private static final String JSON_EXTRA = "extra";
    private static final String JSON_USER_NAME = "userName";
    private static final String JSON_WEB_PAGE_URL = "webPageUrl";
    private static final String JSON_ICON = "icon";


    private final Activity mActivity;
    /**
     * Default destination used when the JSON dest is missing or unrecognised; null with the
     * one-argument constructor, which makes such input fail.
     */
    private ShareRequest.Dest mDest;

    public ShareJsTask(Activity activity, ShareRequest.Dest dest) {
        mActivity = activity;
        mDest = dest;
    }

    public ShareJsTask(Activity activity) {
        mActivity = activity;
    }

    protected abstract Object obtainCallbackResponse(int ret, String msg, JSONObject data);

    protected abstract void invokeCallback(Object response);

    @Override
    protected ShareRequest doInBackground(String... params) {
        JSONObject json = null;
        try {
            // Only params[0] is read. A decode or parse failure is logged and leaves json null,
            // which toShareRequest turns into a null request.
            String jsonStr = URLDecoder.decode(params[0], "utf-8");
            json = new JSONObject(jsonStr);
        } catch (Exception e) {
            Logger2.logError(TAG, e);
        }
        return toShareRequest(json);
    }

    @Override
    protected void onPostExecute(final ShareRequest request) {
        try {
            // Exceptions while creating or starting the dispatcher are only logged, and then no
            // callback reaches the page.
            ShareDispatcher dispatcher = new ShareDispatcher(request, mActivity,
                    new ShareDispatcher.ShareCallback() {
                        @Override
                        public void onShareSuccess2() {
                            Object response = obtainCallbackResponse(0, "", getJsCallbackRequest(request));
                            invokeCallback(response);
                        }

                        @Override
                        public void onShareFail2(int code, String msg) {
                            // A failure reported with code 0 becomes -1 so the page never sees the
                            // success code 0 for a failure; success always sends 0 with an empty
                            // message.
                            if (code == 0) {
                                code = -1;
                            }
                            Object response = obtainCallbackResponse(code, msg, getJsCallbackRequest(request));
                            invokeCallback(response);
                        }
                    });
            dispatcher.share();
        } catch (Exception e) {
            Logger2.logError(TAG, e);
        }
    }

    protected JSONObject getJsCallbackRequest(ShareRequest request) {
        // Echoes the request's destination and type so the page can tell which share the result
        // belongs to; a put failure is logged and the partial object is still returned.
        JSONObject json = new JSONObject();
        try {
            json.put(JSON_DEST, toDestDesc(request.dest));
            json.put(JSON_TYPE, getRequestType(request));
        } catch (Exception e) {
            Logger2.logError(TAG, e);
        }
        return json;
    }

    private String getRequestType(ShareRequest request) {
        // The "audio" JSON type is built as ShareWebRequest, so it maps back to audio; any other
        // request class reports "web".
        if (request instanceof ShareImageRequest) {
            return "image";
        } else if(request instanceof ShareWebRequest) {
            return "audio";
        } else {
            return "web";
        }
    }

    private ShareRequest toShareRequest(JSONObject json) {
        if (json == null) {
            return null;
        }

        ShareRequest shareRequest = null;
        String type = null;
        try {
            // A missing required key, an unknown dest without a default, or invalid Base64 throws
            // and is logged, leaving the result null; an unrecognised type also yields null.
            // getDest runs for every type, so even mini_program, which ignores the destination,
            // fails on a bad dest.
            type = json.getString(JSON_TYPE);
            ShareRequest.Dest dest = getDest(json);
            if ("audio".equals(type)) {
                shareRequest = new ShareWebRequest(dest,
                        json.getString(JSON_TITLE),
                        json.getString(JSON_DESC),
                        json.getString(JSON_URL),
                        json.getString(JSON_DATA),
                        getBitmapData(getIcon(json)));
            } else if ("image".equals(type)) {
                // For the image type "data" holds the Base64 image itself, while the web type
                // carries "data" as plain text.
                shareRequest = new ShareImageRequest(dest, getBitmapData(json.getString(JSON_DATA)));
            } else if ("web".equals(type)) {
                shareRequest = new WebShareRequest(dest,
                        json.getString(JSON_TITLE),
                        json.getString(JSON_DESC),
                        json.getString(JSON_DATA),
                        getBitmapData(getIcon(json)));
            } else if ("mini_program".equals(type)) {
                // The mini-program user name and web page URL come from the nested "extra" object;
                // "data" is decoded as the preview image and "icon" as the thumb.
                JSONObject extraJson = json.getJSONObject(JSON_EXTRA);
                shareRequest = new ShareMiniProgramRequest(json.getString(JSON_TITLE),
                        json.getString(JSON_DESC),
                        extraJson.getString(JSON_USER_NAME),
                        json.getString(JSON_URL),
                        getBitmapData(getIcon(json)),
                        getBitmapData(json.getString(JSON_DATA)),
                        extraJson.getString(JSON_WEB_PAGE_URL));
            }

        } catch (Exception e) {
            Logger2.logError(TAG, e);
        }


        return shareRequest;
    }

    private String getIcon(JSONObject json) {
        // A missing icon gives null, which getBitmapData replaces with the bundled share icon.
        try {
            return json.getString(JSON_ICON);
        } catch (Exception e) {
            return null;
        }
    }

    private byte[] getBitmapData(String data) {
        // Null data falls back to the bundled share icon passed through ImageUtils.compressToSize
        // with limit 32; any other data is decoded as standard Base64.
        if (data == null) {
            return ImageUtils.compressToSize(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_share_icon), 32);
        }
        return Base64.decode(data, Base64.DEFAULT);
    }

    private ShareRequest.Dest getDest(JSONObject json) {
        // optString gives an empty string for a missing key, which falls through to the
        // constructor default.
        String destValue = json.optString(JSON_DEST);
        if ("weixin".equals(destValue)) {
            return ShareRequest.Dest.WECHAT;
        } else if ("moment".equals(destValue)){
            return ShareRequest.Dest.MOMENT;
        } else if ("qq".equals(destValue)){
            return ShareRequest.Dest.QQ;
        } else if ("qzone".equals(destValue)) {
            return ShareRequest.Dest.QZONE;
        } else if (mDest != null) {
            return mDest;
        } else {
            throw new UnsupportedOperationException("invalid dest type of:" + destValue);
        }
    }

    private String toDestDesc(ShareRequest.Dest dest){
        // Any destination other than moment, WeChat or QQ, null included, is reported as "qzone".
        if (dest == ShareRequest.Dest.MOMENT){
            return "moment";
        } else if(dest == ShareRequest.Dest.WECHAT) {
            return "weixin";
        } else if (dest == ShareRequest.Dest.QQ) {
            return "qq";
        } else {
            return "qzone";
        }
    }
}
