/*
 * Receives a finished UploadResult with its parsed JSON, which is null on failures.
 */
package com.ximalaya.ting.android.upload.b;

import org.json.JSONObject;

public interface UploadCallback {

    void complete(UploadResult result, JSONObject json);
}
