/*
 * Base class for report payloads: subclasses supply serialize(), and by default a payload is not
 * fully sampled and may be uploaded.
 */
package com.ximalaya.ting.android.apmbase.model;

public abstract class UploadPayload {
    public abstract String serialize();

    public boolean fullSampling() {
        return false;
    }

    public boolean shouldUpload() {
        return true;
    }
}
