/*
 * Abstraction for an upload task that starts running when execute is called.
 */
package com.ximalaya.ting.android.upload.callback;

public interface UploadExecutable {
    /**
     * 执行上传任务
     */
    void execute();
}
