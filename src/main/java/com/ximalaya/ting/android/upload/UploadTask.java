/*
 * Uploads the files of one upload object, one file per run, and turns each file's result into
 * UploadManager events. run finds the first item with neither an id nor a URL and runs a
 * ChunkUploadTask for it synchronously. The result goes through UploadCompleteCallback, which
 * cancels the task on failure and passes the result on through ThreadUtil.runOnMainThread to
 * completeListener. That listener records the file's URL and id, then either finishes the object
 * or re-queues this task for the next file; progressListener turns byte counts into an object-wide
 * percentage.
 */
package com.ximalaya.ting.android.upload;

import android.text.TextUtils;

import com.ximalaya.ting.android.upload.b.UploadClient;
import com.ximalaya.ting.android.upload.b.UploadResult;
import com.ximalaya.ting.android.upload.callback.ProgressCallback;
import com.ximalaya.ting.android.upload.callback.UploadExecutable;
import com.ximalaya.ting.android.upload.common.UploadType;
import com.ximalaya.ting.android.upload.d.UploadConfig;
import com.ximalaya.ting.android.upload.e.ThreadUtil;
import com.ximalaya.ting.android.upload.model.CallbackData;
import com.ximalaya.ting.android.upload.model.IToUploadObject;
import com.ximalaya.ting.android.upload.model.MkFileResponse;
import com.ximalaya.ting.android.upload.model.UploadItem;
import com.ximalaya.ting.android.xmutil.Logger2;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Base upload task that UploadManager.enqueue creates when the dub path is not chosen;
 * DubUploadTask reuses its package-private fields.
 */
public class UploadTask implements Runnable {

    UploadManager manager;
    final IToUploadObject uploadObject;
    final UploadConfig uploadConfig;
    final UploadClient apiConfig;
    /**
     * Set only by cancel, which the complete callback calls on failure; it is checked at the start
     * of each item in run.
     */
    boolean cancelled;
    private IUpCancellationSignal cancellationSignal;
    private UploadExecutable retryDelayer;
    /**
     * The host this task uploads to; the object's own host wins over the config default.
     */
    String uploadHost;
    UploadContext uploader;

    /**
     * Field initialisers such as progressListener run before this body, so the listener given to
     * UploadContext is already set.
     */
    UploadTask(IToUploadObject uploadObject, UploadManager manager) {
        this.manager = manager;
        this.uploadObject = uploadObject;
        // Reads the config through the singleton, so the manager must already exist.
        this.uploadConfig = UploadManager.getUploadConfig();
        this.apiConfig = uploadConfig.httpClient;
        this.cancellationSignal = manager.getCancellationSignal();
        this.retryDelayer = manager.getRetryDelayer();
        this.uploader = new UploadContext(null,"",true,this.progressListener,cancellationSignal,retryDelayer);
        if (TextUtils.isEmpty(uploadObject.getUploadHost())) {
            uploadHost = uploadConfig.uploadHost;
        } else {
            uploadHost = uploadObject.getUploadHost();
        }
    }

    @Override
    public void run() {
        //文件对象 可能要上传不止一个文件
        //用 id 为 0 且 url 为空来标识哪些文件还没开始或者未传完
        for (UploadItem uploadItem : uploadObject.getUploadItems()) {

            if (cancelled) {
                return;
            }
            // An item is pending only when both its id is 0 and its URL is empty; either value
            // alone marks it as done.
            if (uploadItem.getUploadId() == 0 && TextUtils.isEmpty(uploadItem.getFileUrl())){
                // A missing or deleted file stops the whole object with an error.
                if (TextUtils.isEmpty(uploadItem.getFilePath()) || !new File(uploadItem.getFilePath()).exists()) {
                    manager.onUploadError(uploadObject, -1, "\u4e0a\u4f20\u6587\u4ef6\u4e22\u5931\uff01");
                    return;
                }
                File file = new File(uploadItem.getFilePath());
                // The key comes from the file's path, and UploadManager.findLastApiType builds the
                // same kind of key to look up the saved record.
                String recorderKey = uploadConfig.fileNameGenerator.generate(file.getAbsolutePath(), file);
                Logger2.info("cf_test", "recorderKey:" + recorderKey + "____file:" + uploadItem.getFilePath());

                // The callback keeps only a weak reference to this task and stores the file length
                // in its time field.
                UploadCompleteCallback uploadCallback = new UploadCompleteCallback(completeListener, file.length(), this);
                //每次只上传一个文件
                new ChunkUploadTask(apiConfig,  uploadConfig, uploadItem, uploadCallback, progressListener, uploader, recorderKey, uploadHost).run();
                // After the synchronous chunk upload returns, run ends; the next file starts only
                // after uploadNextFile re-queues this task.
                return;
            }
        }
        //所有文件都已上传，直接按成功回调
        UploadCompleteCallback uploadCallback = new UploadCompleteCallback(completeListener, uploadObject.getUploadItems().get(uploadObject.getUploadItems().size() - 1).getFileSize(), this);
        UploadResult uploadResult = UploadResult.success();
        uploadCallback.complete(uploadObject.getUploadItems().get(uploadObject.getUploadItems().size() - 1).getUploadKey(), uploadResult, null);
    }

    /**
     * Decides the object's next step from one file's result: missing item, then retCode 50001,
     * then a make-file response, then status 2000, then network error, message, server error and
     * the fallback, in that order.
     */
    private com.ximalaya.ting.android.upload.callback.CompleteCallback completeListener = new com.ximalaya.ting.android.upload.callback.CompleteCallback() {
        @Override
        public void complete(String itemKey, UploadResult uploadResult, JSONObject jsonObject) {

            UploadItem uploadItem = uploadObject.getUploadItem(itemKey);
            if (uploadItem == null) {
                manager.onUploadError(uploadObject, -1, "\u4e0a\u4f20\u6587\u4ef6\u4e22\u5931\uff01");
                return;
            }
            // retCode 50001 is checked before any response data and is reported with its own code
            // and the server message.
            if (uploadResult.retCode == 50001) {
                manager.onUploadError(uploadObject, 50001, uploadResult.errorMessage);
                return;
            }
            MkFileResponse mkFileResponse = uploadResult.getMkFileResponse();
            if (mkFileResponse != null) {
                if (jsonObject != null) {
                    //已经把返回暴露给业务，业务层可能需要使它的回调
                    uploadObject.setUploadResponse(jsonObject);
                }
                CallbackData callbackData = uploadResult.getMkFileResponse().getCallbackData();
                // fileId and duration stay 0 when the response has no callback data.
                long fileId = 0;
                float duration = 0f;
                if (callbackData != null) {
                    if (callbackData.getProcessResult() != null) {
                        duration = callbackData.getProcessResult().getDuration();
                    }
                    fileId = callbackData.getFileId();
                }
                String urlString = mkFileResponse.getFileUrl();
                // Either value alone is accepted: an id of 0 with a non-empty URL still records
                // the file, which is looser than the dub listener.
                if (fileId > 0 || !TextUtils.isEmpty(urlString)) {
                    // true means all files are done; false re-queues this task for the next
                    // pending file.
                    if (uploadObject.setFileUploadUrl(itemKey, urlString, fileId, duration)) {
                        manager.onUploadFinish(uploadObject);
                    } else {
                        uploadNextFile();
                    }
                } else {
                    // Reached only when there is neither an id above zero nor a URL.
                    manager.onUploadError(uploadObject, -1, "\u670d\u52a1\u7aef\u8fd4\u56de\u6ca1\u6709id\u548c\u8d44\u6e90\u94fe\u63a5");
                }
                return;
            }
            //状态码 2000：检查是否所有文件都已上传
            if (uploadResult.statusCode == 2000) {
                // Status 2000 carries no file data, so completion is judged from the items' stored
                // ids and URLs.
                boolean isUploadFinish = true;
                for (UploadItem suItem : uploadObject.getUploadItems()) {
                    // A non-image item is pending while its id is 0.
                    if (suItem.getUploadId() == 0 && !UploadType.dubshowImage.getName().equals(suItem.getUploadType())) {
                        isUploadFinish = false;
                    }
                    // A dubshowImage item needs a URL; its id is ignored.
                    if (TextUtils.isEmpty(suItem.getFileUrl()) && UploadType.dubshowImage.getName().equals(suItem.getUploadType())) {
                        isUploadFinish = false;
                    }
                }
                if (isUploadFinish) {
                    manager.onUploadFinish(uploadObject);
                } else {
                    uploadNextFile();
                }
                return;
            }
            // The network, server and fallback branches share one message literal and differ only
            // in the status code.
            if (uploadResult.isNetworkError()) {
                manager.onUploadError(uploadObject, uploadResult.statusCode, "\u7f51\u7edc\u9519\u8bef\uff01");
                return;
            }
            // A non-empty server message is forwarded as is, ahead of the server-error check.
            if (!TextUtils.isEmpty(uploadResult.errorMessage)) {
                manager.onUploadError(uploadObject, uploadResult.statusCode, uploadResult.errorMessage);
                return;
            }
            if (uploadResult.isServerError()) {
                manager.onUploadError(uploadObject, uploadResult.statusCode, "\u7f51\u7edc\u9519\u8bef\uff01");
                return;
            }

            //兜底匹配
            manager.onUploadError(uploadObject, uploadResult.statusCode, "\u7f51\u7edc\u9519\u8bef\uff01");
        }
    };

    //片级别回调
    private ProgressCallback progressListener = new ProgressCallback() {
        // Example: total 10000, 9000 already counted and 600 done give a ratio of 0.96, so
        // listeners get 96 and the byte callback gets 9600; below 0.95, doneBytes is passed on
        // unchanged.
        @Override
        public void progress(String itemKey, long doneBytes, long allBytes) {
            //传进来的还是字节
            long hasUploadSize = doneBytes;
            // float arithmetic on the sum; the ratio is the object-wide share, not the current
            // file's.
            double pravite = ((float) hasUploadSize + uploadObject.getHadUploadedSize()) / uploadObject.getTotalSize();
            Logger2.error("cf_test", "percent:" + pravite + "____bytesWritten:" + doneBytes + "____mObjectToUpload.getHadUploadedSize():" + uploadObject.getHadUploadedSize() + "____mObjectToUpload.getTotalSize():" + uploadObject.getTotalSize());
            // 接近完成时上报的字节数固定为总大小的 96%
            if (pravite >= 0.95) {
                // Only the byte count is capped; the percentage below still uses the uncapped
                // ratio and can reach 100.
                hasUploadSize = (long) (uploadObject.getTotalSize() * 0.96);
            }
            manager.onUploadProgress(uploadObject, (int) (pravite * 100));
            //同时上报对象的总字节数
            manager.getProgressListener().progress(itemKey, hasUploadSize, uploadObject.getTotalSize());
        }
    };

    /**
     * Called only through UploadCompleteCallback's weak reference.
     */
    private void cancel() {
        this.cancelled = true;
    }

    /**
     * The same instance goes back on the queue, so its cancelled flag and the items' saved ids and
     * URLs carry over into the next run.
     */
    private void uploadNextFile() {
        Logger2.error("cf_test", "____uploadNextFile____");
        manager.submitTask(this);
    }

    /**
     * Wraps completeListener: on failure it cancels the task first, then passes the result on
     * through ThreadUtil.runOnMainThread.
     */
    private static class UploadCompleteCallback implements com.ximalaya.ting.android.upload.callback.CompleteCallback {
        final com.ximalaya.ting.android.upload.callback.CompleteCallback delegate;
        final long time;
        /**
         * Weak, so a pending callback does not keep the task alive; a collected task just skips
         * the cancel.
         */
        final WeakReference<UploadTask> task;

        UploadCompleteCallback(com.ximalaya.ting.android.upload.callback.CompleteCallback delegate, long time, UploadTask task) {
            this.delegate = delegate;
            this.time = time;
            this.task = new WeakReference<>(task);
        }

        @Override
        public void complete(final String itemKey, final UploadResult uploadResult, final JSONObject jsonObject) {
            // Uses isSuccess, where the dub callback uses isSuccessCode; a null result is
            // delivered without cancelling.
            if (uploadResult != null && !uploadResult.isSuccess()) {
                UploadTask task = this.task.get();
                if (task != null) {
                    task.cancel();
                }
            }

            // The cancel above happens first, so a re-run that starts afterwards stops at its
            // cancelled check.
            ThreadUtil.runOnMainThread(() -> deliver(itemKey, uploadResult, jsonObject));
        }

        /**
         * Any Throwable from the listener is printed and swallowed.
         */
        private void deliver(String itemKey, UploadResult uploadResult, JSONObject jsonObject) {
            try {
                delegate.complete(itemKey, uploadResult, jsonObject);
            }catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

}
