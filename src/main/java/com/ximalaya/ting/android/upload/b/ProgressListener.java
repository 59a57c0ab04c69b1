/*
 * Receives upload progress as the bytes written so far against an expected total.
 */
package com.ximalaya.ting.android.upload.b;

public interface ProgressListener {

    void onProgress(long currentBytes, long totalBytes);

}
