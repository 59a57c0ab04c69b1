package com.ximalaya.ting.android.upload.callback;

import com.ximalaya.ting.android.upload.model.IToUploadObject;

/**
 * 上传相关监听
 */
public interface UploadListener {
    /**
     * 上传进度回调
     *
     * @param object   需要上传的实体
     * @param progress 当前上传进度
     */
    void onUploadProgress(IToUploadObject object, int progress);

    /**
     * 上传错误回调
     *
     * @param o         需要上传的实体
     * @param errorCode 错误码
     * @param errorMsg  错误内容
     */
    void onUploadError(IToUploadObject o, int errorCode, String errorMsg);

    /**
     * 上传成功
     *
     * @param o 需要上传的实体
     */
    void onUploadFinish(IToUploadObject o);
}
