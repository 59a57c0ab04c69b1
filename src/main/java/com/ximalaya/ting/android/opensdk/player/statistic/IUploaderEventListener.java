/*
 * Single-callback listener that receives the uploader itself just before it uploads.
 */
package com.ximalaya.ting.android.opensdk.player.statistic;

/** Told when an uploader is about to upload its record. */
public interface IUploaderEventListener {
    void onUploadInvoke(IXmPlayStatisticUploader uploader);
}
