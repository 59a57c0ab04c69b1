/*
 * Uploads the files of one upload object, one file per run, through the chunked uploader with
 * dub-specific options, and turns each file's result into progress, finish or error events on
 * UploadManager. run picks the first file that still lacks an id or a URL and uploads it
 * synchronously on the executor thread. Its result comes back through DubCompleteCallback, which
 * cancels the task on failure and hands the result to dubCompleteListener through
 * ThreadUtil.runOnMainThread. The listener records the file's URL and id, then either reports the
 * object finished or re-queues this same task, so the next run picks up the next file.
 */
package com.ximalaya.ting.android.upload;

import android.text.TextUtils;

import com.ximalaya.ting.android.upload.b.UploadResult;
import com.ximalaya.ting.android.upload.callback.CompleteCallback;
import com.ximalaya.ting.android.upload.callback.ProgressCallback;
import com.ximalaya.ting.android.upload.callback.ResultCallback;
import com.ximalaya.ting.android.upload.common.UploadType;
import com.ximalaya.ting.android.upload.e.ThreadUtil;
import com.ximalaya.ting.android.upload.model.IToUploadObject;
import com.ximalaya.ting.android.upload.model.MkFileResponseNew;
import com.ximalaya.ting.android.upload.model.UploadItem;
import com.ximalaya.ting.android.xmutil.Logger2;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Variant of UploadTask that UploadManager.enqueue picks when dub upload is enabled and no earlier
 * API type is recorded, or when the recorded type is 2; it reuses the base fields uploadObject,
 * manager, uploadConfig, uploader, uploadHost and cancelled.
 */
public class DubUploadTask extends UploadTask {

    /**
     * Taken from the config's connectionFactory and handed unchanged to each DubChunkUploadTask as
     * its last argument.
     */
    private ResultCallback uploadStrategy;

    /**
     * The base constructor runs first and sets uploadConfig, so connectionFactory can be read
     * here; the listener fields below are also initialised before this line runs.
     */
    DubUploadTask(IToUploadObject uploadObject, UploadManager manager) {
        super(uploadObject, manager);
        uploadStrategy = uploadConfig.connectionFactory;
    }

    /**
     * Handles one file's result, which arrives through DubCompleteCallback.deliver, and decides
     * between finishing, uploading the next file, and reporting an error. Checks run in a fixed
     * order: a missing item, then a dub make-file response, then status 2000, then network error,
     * a non-empty error message and server error, with a fallback error at the end.
     */
    private CompleteCallback dubCompleteListener = (itemKey, uploadResult, jsonObject) -> {

        UploadItem uploadItem = uploadObject.getUploadItem(itemKey);
        if (uploadItem == null) {
            manager.onUploadError(uploadObject, -1, "\u4e0a\u4f20\u6587\u4ef6\u4e22\u5931\uff01");
            return;
        }

        MkFileResponseNew mkFileResponse = uploadResult.getMkFileResponseNew();
        if (mkFileResponse != null) {
            if (jsonObject != null) {
                //已经把返回暴露给业务，业务层可能需要使它的回调
                uploadObject.setUploadResponse(jsonObject);
            }
            // Unlike the base listener, the dub path needs both an id above zero and a non-empty
            // free-file URL; if either is missing, it reports an error.
            long fileId = mkFileResponse.getUploadId();
            if (fileId > 0) {
                String urlString = mkFileResponse.getFreeFileUrl();
                if (TextUtils.isEmpty(urlString)) {
                    manager.onUploadError(uploadObject, -1, "\u670d\u52a1\u7aef\u8fd4\u56de\u6ca1\u6709\u4e0a\u4f20\u540e\u7684\u6587\u4ef6\u5730\u5740\uff01");
                    return;
                }
                // Duration falls back to 0 when the response has no meta info.
                float duration = mkFileResponse.getMetaInfo() != null ? mkFileResponse.getMetaInfo().getDuration() : 0f;
                // setFileUploadUrl returning true means the object has no more files to upload;
                // false re-queues this task so run moves on to the next pending file.
                if (uploadObject.setFileUploadUrl(itemKey, urlString, fileId, duration)) {
                    manager.onUploadFinish(uploadObject);
                } else {
                    uploadNextFile();
                }
            } else {
                manager.onUploadError(uploadObject, -1, "\u670d\u52a1\u7aef\u8fd4\u56de\u6ca1\u6709\u4e0a\u4f20id\uff01");
            }
            return;
        }
        //状态码 2000：检查是否所有文件都已上传
        if (uploadResult.statusCode == 2000) {
            // Status 2000 gives no file data, so completion is decided from the stored items
            // alone.
            boolean isUploadFinish = true;
            for (UploadItem suItem : uploadObject.getUploadItems()) {
                // The dubshowImage test uses each looped item's own type.
                if (suItem.getUploadId() == 0 && !UploadType.dubshowImage.getName().equals(suItem.getUploadType())) {
                    // A non-image item still counts as pending while its upload id is 0.
                    isUploadFinish = false;
                }
                // A dubshowImage item counts as done only when it has a URL; its id is not
                // checked.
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
        // The network and server error branches and the final fallback all pass the same message
        // literal; only the status code differs.
        if (uploadResult.isNetworkError()) {
            manager.onUploadError(uploadObject, uploadResult.statusCode, "\u7f51\u7edc\u9519\u8bef\uff01");
            return;
        }
        // A server-supplied message takes priority over the server-error check and is passed to
        // listeners unchanged.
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
    };

    //片级别回调
    private ProgressCallback dubProgressListener = (itemKey, doneBytes, allBytes) -> handleProgress(itemKey, doneBytes, allBytes);

    /**
     * Converts byte progress for the current file into an object-wide percentage: with 1000 bytes
     * already counted, 500 written and 3000 in total, percent is 0.5 and listeners get 50. Unlike
     * the base listener, the raw bytesWritten is forwarded with no 96% cap.
     */
    private void handleProgress(String key, long bytesWritten, long totalSize) {
        double percent = ((float) bytesWritten + uploadObject.getHadUploadedSize()) / uploadObject.getTotalSize();
        Logger2.error("cf_test", "percent:" + percent + "____bytesWritten:" + bytesWritten
                + "____mObjectToUpload.getHadUploadedSize():" + uploadObject.getHadUploadedSize()
                + "____mObjectToUpload.getTotalSize():" + uploadObject.getTotalSize());
        // The cast to int truncates, so 0.499 becomes 49.
        manager.onUploadProgress(uploadObject, (int) (percent * 100));
        //同时上报对象的总字节数
        manager.getProgressListener().progress(key, bytesWritten, uploadObject.getTotalSize());
    }

    /**
     * Runs on the manager's single-thread executor; each call uploads at most one file and then
     * returns.
     */
    @Override
    public void run() {
        //文件对象 可能要上传不止一个文件
        //id 和 url 都已存在的文件视为已上传，跳过
        for (UploadItem uploadItem : uploadObject.getUploadItems()) {
            // cancelled is set by DubCompleteCallback after a non-success code, so a re-queued run
            // stops here without uploading.
            if (cancelled) {
                return;
            }
            // An item is skipped only when it has both a nonzero id and a URL; an item with a URL
            // but id 0 is uploaded again, which is looser than the base class, where either value
            // marks the item as done.
            if (uploadItem.getUploadId() != 0 && !TextUtils.isEmpty(uploadItem.getFileUrl())) {
                continue;
            }
            // A missing path or a deleted file fails the whole object, and the files after it are
            // not tried.
            if (TextUtils.isEmpty(uploadItem.getFilePath()) || !new File(uploadItem.getFilePath()).exists()) {
                manager.onUploadError(uploadObject, -1, "\u4e0a\u4f20\u6587\u4ef6\u4e22\u5931\uff01");
                return;
            }
            File file = new File(uploadItem.getFilePath());
            // The key comes from the file's absolute path and is passed to the chunk uploader;
            // UploadManager.findLastApiType builds the same kind of key to look up the saved
            // record.
            String recorderKey = uploadConfig.fileNameGenerator.generate(file.getAbsolutePath(), file);
            Logger2.info("cf_test", "recorderKey:" + recorderKey + "____file:" + uploadItem.getFilePath());
            // The callback holds this task only through a weak reference; the file length is
            // stored in its time field.
            CompleteCallback uploadCallback = new DubCompleteCallback(dubCompleteListener, file.length(), this);
            // Must run before the chunk upload so that the request carries the rewritten type.
            applyDubType(uploadItem);
            //每次只上传一个文件
            new DubChunkUploadTask(apiConfig, uploadConfig, uploadItem, uploadCallback, dubProgressListener,
                    uploader, recorderKey, uploadStrategy).run();
            // Returning after the first started file keeps it to one file per run; the remaining
            // files wait for uploadNextFile to re-queue this task.
            return;
        }
        //所有文件都已上传，直接按成功回调
        CompleteCallback uploadCallback = new DubCompleteCallback(dubCompleteListener, uploadObject.getUploadItems().get(uploadObject.getUploadItems().size() - 1).getFileSize(), this);
        UploadResult uploadResult = UploadResult.success();
        uploadCallback.complete(uploadObject.getUploadItems().get(uploadObject.getUploadItems().size() - 1).getUploadKey(), uploadResult, null);
    }

    /**
     * Rewrites the upload type for audio items when the host contains "upload.voice" or
     * "upload.dub"; other hosts and an empty host leave the item untouched.
     */
    private void applyDubType(UploadItem uploadItem) {
        if (TextUtils.isEmpty(uploadHost)) {
            return;
        }
        if (((uploadHost.contains("upload.voice") || uploadHost.contains("upload.dub")))) {
            if (UploadType.audio.getName().equals(uploadItem.getUploadType())
                    || UploadType.audioDefault.getName().equals(uploadItem.getUploadType())) {
                // The new type is the caller type plus "NewDub" plus the old type with its first
                // letter upper-cased; type "abc" with caller type "C" gives "CNewDubAbc".
                uploadItem.setUploadTypeNew(uploadItem.getCallerTypeNew()
                        + "NewDub" + uploadItem.getUploadType().substring(0, 1).toUpperCase() + uploadItem.getUploadType().substring(1));
            }
        }
    }

    /**
     * Only DubCompleteCallback calls this, through its weak reference.
     */
    private void cancel() {
        this.cancelled = true;
    }

    /**
     * Puts this same task object back on the manager's queue; its cancelled flag and its done
     * items carry over into the next run.
     */
    private void uploadNextFile() {
        Logger2.error("cf_test", "____uploadNextFile____");
        manager.submitTask(this);
    }

    /**
     * Sits between the chunk uploader and dubCompleteListener: it marks the task cancelled on a
     * failed code, then moves delivery to ThreadUtil.runOnMainThread.
     */
    private static class DubCompleteCallback implements CompleteCallback {
        final CompleteCallback delegate;
        final long time;
        /**
         * Weak, so a pending callback does not keep a finished task alive; if the task is already
         * collected, the cancel step is skipped.
         */
        final WeakReference<DubUploadTask> task;

        DubCompleteCallback(com.ximalaya.ting.android.upload.callback.CompleteCallback delegate, long time, DubUploadTask task) {
            this.delegate = delegate;
            this.time = time;
            this.task = new WeakReference<>(task);
        }

        @Override
        public void complete(final String itemKey, final UploadResult uploadResult, final JSONObject jsonObject) {
            // Dub results are judged by isSuccessCode, while the base callback uses isSuccess; a
            // null result skips the cancel and is still delivered.
            if (uploadResult != null && !uploadResult.isSuccessCode()) {
                DubUploadTask task = this.task.get();
                if (task != null) {
                    task.cancel();
                }
            }

            // Cancelling before the hand-off means that any re-run of the task already sees the
            // flag.
            ThreadUtil.runOnMainThread(() -> deliver(itemKey, uploadResult, jsonObject));
        }

        private void deliver(String itemKey, UploadResult uploadResult, JSONObject jsonObject) {
            // A Throwable from the listener is printed and swallowed, so it never reaches the
            // posting thread.
            try {
                delegate.complete(itemKey, uploadResult, jsonObject);
            }catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
