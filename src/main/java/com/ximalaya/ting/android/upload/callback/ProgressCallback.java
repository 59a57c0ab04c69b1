/*
 * Reports progress of the upload identified by key as a progress value against a total.
 */
package com.ximalaya.ting.android.upload.callback;

public interface ProgressCallback {
    public abstract void progress(String key, long percent, long total);
}
