/*
 * Receives the final outcome of an upload: the target URL, an UploadResult and the JSON response
 * body.
 */
package com.ximalaya.ting.android.upload.callback;

import com.ximalaya.ting.android.upload.b.UploadResult;

import org.json.JSONObject;

public interface CompleteCallback {
    public void complete(String url, UploadResult uploadResult, JSONObject response);
}
