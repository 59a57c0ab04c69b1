/*
 * Receives upload progress of one multipart file or byte part.
 */
package com.ximalaya.ting.httpclient;

public interface ProgressListener {
  // 进度（用于上传）
  void onProgress(long current, long total);
}
