/*
 * Wraps a captured network message as an upload payload: it serializes to the message text itself
 * and reports that it should not be uploaded.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkcapture;

import com.ximalaya.ting.android.apmbase.model.UploadPayload;

public class NetworkCaptureModel extends UploadPayload {

    public String message;

    NetworkCaptureModel(String message) {
        this.message = message;
    }

    @Override
    public boolean shouldUpload() {
        return false;
    }

    @Override
    public String serialize() {
        try {
            return message;
        } catch (Exception e) {
            return "";
        }
    }
}
