/*
 * Uploads a local file to a server in fixed-size blocks and can resume from a saved progress
 * record. run opens the file and loads any saved offset, then resumeUpload gets a token if there
 * is none, sends the block at uploadedOffset and, when the response is verified, stores that
 * block's server context, advances the offset, saves the record and resubmits this runnable
 * through UploadManager. Once the offset reaches the file size, makeFile posts the joined contexts
 * so the server can assemble the file. Instance fields carry the state between these resubmitted
 * runs, and every final outcome goes through the wrapped callback, which first closes the file.
 */
package com.ximalaya.ting.android.upload;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.upload.e.ByteHelper;
import com.ximalaya.ting.android.upload.b.ProgressListener;
import com.ximalaya.ting.android.upload.b.TokenProvider;
import com.ximalaya.ting.android.upload.b.UploadClient;
import com.ximalaya.ting.android.upload.b.UploadResult;
import com.ximalaya.ting.android.upload.b.UploadCallback;
import com.ximalaya.ting.android.upload.a.StatReporter;
import com.ximalaya.ting.android.upload.callback.CompleteCallback;
import com.ximalaya.ting.android.upload.callback.ProgressCallback;
import com.ximalaya.ting.android.upload.common.UploadUrls;
import com.ximalaya.ting.android.upload.d.UploadConfig;
import com.ximalaya.ting.android.upload.e.HeaderMap;
import com.ximalaya.ting.android.upload.e.NetworkChecker;
import com.ximalaya.ting.android.upload.util.UploadCancelSignal;
import com.ximalaya.ting.android.upload.model.MkFileResponse;
import com.ximalaya.ting.android.upload.model.PutBlockResponse;
import com.ximalaya.ting.android.upload.model.TokenResponse;
import com.ximalaya.ting.android.upload.model.UploadFileRecord;
import com.ximalaya.ting.android.upload.model.UploadItem;
import com.ximalaya.ting.android.xmutil.Logger2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Each run handles a single step, either one block or the final assembly, and then either finishes
 * through the callback or resubmits itself, so only one step of a given task is in flight at a
 * time.
 */
public final class ChunkUploadTask implements Runnable {
    /**
     * Hex MD5 of the bytes most recently read for a block; it is compared with the md5 in the
     * put-block response before the block counts as uploaded.
     */
    private String blockMd5;
    private final UploadConfig uploadConfig;
    private File file;
    private final long fileSize;
    private String tokenKey;
    private final HeaderMap requestHeaders;
    private final long lastModified;
    private RandomAccessFile randomAccessFile;
    /**
     * Holds one server context string per block, in block order; makeFile joins them with commas.
     * It may be replaced by the array from a saved record.
     */
    private String[] contexts;
    private int blockSize;
    /**
     * Reused for every block and sized to blockSize; a short final block fills only its first read
     * bytes.
     */
    private final byte[] buffer;
    private final CompleteCallback callback;
    private final com.ximalaya.ting.android.upload.callback.ProgressCallback progressListener;
    private final UploadClient client;
    /**
     * Shared by all blocks and by makeFile, and never reset in this class, so retries spent on
     * earlier blocks reduce the retries left for later ones.
     */
    private int retryCount;
    private final String uploadKey;
    private UploadItem uploadItem;
    private UploadFileRecord fileRecord;
    private final String recordKey;
    /**
     * Bytes confirmed by the server; it grows one whole block at a time until it equals fileSize.
     */
    private long uploadedOffset;
    private final UploadContext taskContext;
    private PutBlockResponse putBlockResponse;

    public ChunkUploadTask(final UploadClient client, final UploadConfig config, final UploadItem uploadItem, final CompleteCallback completeCallback, final com.ximalaya.ting.android.upload.callback.ProgressCallback progressCallback, final UploadContext uploadContext, final String recordKey, String tokenKey) {
        this.client = client;
        this.uploadConfig = config;
        this.uploadItem = uploadItem;
        this.recordKey = recordKey;
        this.file = new File(uploadItem.getFilePath());
        this.fileSize = this.file.length();
        this.uploadKey = uploadItem.getUploadKey();
        this.requestHeaders = new HeaderMap();
        this.randomAccessFile = null;
        // Wraps the caller's callback so the file handle is closed on every completion path,
        // whether success, failure or cancel, before the result is passed on.
        this.callback = (key, result, json) -> {
            if (this.randomAccessFile != null) {
                try {
                    this.randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            completeCallback.complete(key, result, json);
        };
        // A null context falls back to defaults so that cancelSignal and retryWaiter can always be
        // dereferenced.
        this.taskContext = ((uploadContext == null) ? UploadContext.defaults() : uploadContext);
        this.progressListener = progressCallback;
        // Must run before buffer and contexts are allocated, because both sizes depend on
        // blockSize.
        this.initBlockSize();
        this.buffer = new byte[this.blockSize];
        // Ceiling division gives the block count: fileSize 10 and blockSize 4 give (10 + 3) / 4 =
        // 3 slots, and an empty file gives 0.
        this.contexts = new String[(int) ((this.fileSize + this.blockSize - 1L) / this.blockSize)];
        this.lastModified = this.file.lastModified();
        this.tokenKey = tokenKey;
    }

    private void initBlockSize() {
        this.blockSize = this.uploadConfig.blockSize;
    }

    /**
     * A block counts as accepted only with HTTP 200, no error message and a body that
     * PutBlockResponse can parse.
     */
    private static boolean isUploadSuccess(final UploadResult uploadResult, final JSONObject putBlockResponse) {
        return uploadResult.statusCode == 200 && uploadResult.errorMessage == null && isValidPutBlock(putBlockResponse);
    }

    private static boolean isValidPutBlock(final JSONObject jsonObject) {
        return PutBlockResponse.parse(jsonObject) != null;
    }

    /**
     * True for 200 to 499, except 400, when the body is not a valid put-block response. For
     * example, 200 with an unparseable body gives true, while 400 or 503 give false and are left
     * to isRetryable.
     */
    private static boolean shouldRetry(final UploadResult uploadResult, final JSONObject jsonObject) {
        return uploadResult.statusCode < 500 && uploadResult.statusCode >= 200 && !isValidPutBlock(jsonObject) && uploadResult.statusCode != 400;
    }

    @Override
    public void run() {
        // A zero offset means a fresh task or no progress yet, so the record is loaded or
        // recreated; loading also sets fileRecord, which later steps dereference.
        if (this.uploadedOffset == 0L) {
            this.uploadedOffset = this.loadRecordOffset();
        }
        // The file is opened once and reused by later resubmitted runs until the wrapped callback
        // closes it.
        if (this.randomAccessFile == null) {
            try {
                this.randomAccessFile = new RandomAccessFile(this.file, "r");
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                this.callback.complete(this.uploadKey, UploadResult.fromException(ex, getToken()), null);
                return;
            }
        }
        this.resumeUpload();
    }

    private void startUpload() {
        UploadManager.submitRunnable(this);
    }

    /**
     * Returns -1 only after the failure has already been reported through the callback, so callers
     * just stop; otherwise it returns the provider's ret value or 0.
     */
    private int requestUploadToken() {
        if (UploadManager.getUploadConfig() != null) {
            final TokenProvider tokenProvider = UploadManager.getUploadConfig().listener;
            if (tokenProvider != null) {
                // A configured token provider replaces the server request; its failure invokes the
                // completion callback and returns -1.
                final int ret = this.applyTokenResponse(tokenProvider.requestToken(this.uploadItem));
                if (ret < 0) {
                    this.callback.complete(this.uploadKey, UploadResult.fromException(new IOException("token request failed"), getToken()), null);
                    return -1;
                }
                return ret;
            }
        }
        // Fallback: request the token from the upload server
        final RequestBody create = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "");
        Map<String, String> params = new HashMap<>();
        try {
            params.put("fileName", URLEncoder.encode(file.getName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("fileSize", file.length() + "");
        params.put("uploadType", uploadItem.getUploadType());
        if (!TextUtils.isEmpty(uploadItem.getCallerType())) {
            params.put("callerType", uploadItem.getCallerType());
        }
        if (UploadManager.context != null) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    Logger2.info("do_ep", "entry_key:" + entry.getKey() + "__entry_value:" + entry.getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The signature is added to params before they are turned into the URL, so this call
            // must stay ahead of the query string.
            EncryptUtil.getInstance(UploadManager.context).addSignature(UploadManager.context, params);
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    Logger2.info("do_ep", "entry_key:" + entry.getKey() + "__entry_value:" + entry.getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String url = UploadUrls.getUploadTokenUrl() + "?" + ByteHelper.toQueryString(params);
        Logger2.info("cf_test", "updateToken:" + url);
        final Request.Builder builder = new Request.Builder().url(url).post(create);
        final UploadResult executeResult = this.client.executeUpload(builder, null, null, this.file.length());
        if (this.parseTokenResponse(executeResult) < 0) {
            this.callback.complete(this.uploadKey, executeResult, executeResult.json);
            return -1;
        }
        return 0;
    }

    /**
     * Malformed JSON leaves the TokenResponse null, and a null response is rejected by
     * applyTokenResponse with -1.
     */
    private int parseTokenResponse(final UploadResult uploadResult) {
        if (uploadResult != null && uploadResult.json != null) {
            final Type type = new TypeToken<TokenResponse>() {
            }.getType();
            TokenResponse o = null;
            try {
                o = new Gson().fromJson(uploadResult.json.toString(), type);
            } catch (JsonSyntaxException ex) {
                ex.printStackTrace();
            }
            return this.applyTokenResponse(o);
        }
        return -1;
    }

    /**
     * Accepts a response only when ret is non-negative, not 50001, and the token is non-empty. It
     * needs fileRecord to be set already, as run ensures. saveRecord(0) returns at once, so the
     * token lives only in memory here.
     */
    private int applyTokenResponse(final TokenResponse fileRecord) {
        if (fileRecord != null && fileRecord.getRet() != 50001 && fileRecord.getRet() >= 0 && !TextUtils.isEmpty(fileRecord.getToken())) {
            this.fileRecord.setTokenResponse(fileRecord);
            this.saveRecord(0L);
            return fileRecord.getRet();
        }
        return -1;
    }

    /**
     * Reads the block at offset into the shared buffer and posts it; a seek or read failure ends
     * the task through the callback with an exception result.
     */
    private void uploadBlock(final long offset, final int blockSize, final ProgressListener progressListener, final UploadCallback uploadCallback, final IUpCancellationSignal upCancellationSignal) {
        int read;
        try {
            this.randomAccessFile.seek(offset);
            read = this.randomAccessFile.read(this.buffer, 0, blockSize);
            Logger2.error("cf_test", "blockSize:___" + blockSize + "____length:__" + read);
        } catch (IOException ex) {
            ex.printStackTrace();
            this.callback.complete(this.uploadKey, UploadResult.fromException(ex, getToken()), null);
            return;
        }
        // When fewer bytes than a full block are read, only those bytes are hashed so the MD5
        // matches what is sent. For example, fileSize 10 and blockSize 4 give a final block at
        // offset 8 with read 2, so a 2-byte copy is hashed.
        if (this.blockSize != read) {
            final byte[] array = new byte[read];
            System.arraycopy(this.buffer, 0, array, 0, read);
            this.blockMd5 = ByteHelper.md5Hex(array);
            Logger2.error("cf_test", "数据不够一个容器");
        } else {
            this.blockMd5 = ByteHelper.md5Hex(this.buffer);
            Logger2.error("cf_test", "刚刚够:_" + this.blockMd5);
        }
        String url = UploadUrls.getMakeBlockUrl(tokenKey);
        Logger2.info("cf_test", "updateToken:" + url);
        this.postOctetStream(url, this.buffer, 0, read, progressListener, uploadCallback, upCancellationSignal);
    }

    private void makeFile(final UploadCallback uploadCallback, final IUpCancellationSignal upCancellationSignal) {
        // The body is "ctxList=" followed by the block contexts joined with commas, in block
        // order.
        final byte[] bytes = ("ctxList=" + ByteHelper.join(this.contexts, ",")).getBytes();
        String url;
        if (UploadCancelSignal.isVideoFile(file.getAbsolutePath())) {
            url = UploadUrls.getMakeVideoFileUrl(tokenKey, file.length(), UploadCancelSignal.getFileType(this.file.getPath()));
        } else {
            url = UploadUrls.getMakeFileUrl(tokenKey, file.length(), UploadCancelSignal.getFileType(file.getPath()));
        }
        Logger2.info("cf_test", "updateToken:" + url);
        // A failed assembly deletes the saved record, so a later attempt does not resume from
        // contexts the server rejected.
        final UploadCallback uploadCallback2 = (result, json) -> {
            if (!result.isSuccess()) {
                this.removeRecord();
            }
            uploadCallback.complete(result, json);
        };
        this.postText(url, bytes, 0, bytes.length, null, uploadCallback2, upCancellationSignal);
    }

    /**
     * requestHeaders is shared across calls, so headers set here stay for later requests; the
     * server IP from earlier blocks is sent once a record holds one.
     */
    private void postOctetStream(final String s, final byte[] array, final int n, final int n2, final ProgressListener progressListener, final UploadCallback uploadCallback, final IUpCancellationSignal upCancellationSignal) {
        this.requestHeaders.put("Content-Type", "application/octet-stream");
        this.requestHeaders.put("XimaAuthorization", this.getToken());
        if (this.fileRecord != null && !TextUtils.isEmpty(this.fileRecord.getServerIp())) {
            this.requestHeaders.put("x-clamper-server-ip", this.fileRecord.getServerIp());
        }
        final UploadResult executeResult = this.client.uploadBytes(s, array, n, n2, this.requestHeaders, this.getToken(), this.fileSize, progressListener, upCancellationSignal);
        uploadCallback.complete(executeResult, executeResult.json);
    }

    private void postText(final String s, final byte[] array, final int n, final int n2, final ProgressListener progressListener, final UploadCallback uploadCallback, final IUpCancellationSignal upCancellationSignal) {
        this.requestHeaders.put("Content-Type", "text/plain");
        this.requestHeaders.put("XimaAuthorization", this.getToken());
        if (this.fileRecord != null && !TextUtils.isEmpty(this.fileRecord.getServerIp())) {
            this.requestHeaders.put("x-clamper-server-ip", this.fileRecord.getServerIp());
        }
        final UploadResult executeResult = this.client.uploadBytes(s, array, n, n2, this.requestHeaders, this.getToken(), this.fileSize, progressListener, upCancellationSignal);
        uploadCallback.complete(executeResult, executeResult.json);
    }

    /**
     * Returns an empty string, never null, when no token is stored; resumeUpload takes that empty
     * value as the cue to request one.
     */
    private String getToken() {
        return (this.fileRecord != null && this.fileRecord.getTokenResponse() != null && !TextUtils.isEmpty(this.fileRecord.getTokenResponse().getToken())) ? this.fileRecord.getTokenResponse().getToken() : "";
    }

    /**
     * Remaining bytes, capped at blockSize. For example, fileSize 10 and blockSize 4 give 4 at
     * offset 0 and 4, then 2 at offset 8.
     */
    private long nextBlockSize(final long n) {
        final long n2 = this.fileSize - n;
        final long n3 = this.blockSize;
        return (n2 >= n3) ? n3 : n2;
    }

    private boolean isCancelled() {
        return this.taskContext.cancelSignal.isCancelled();
    }

    private void resumeUpload() {
        // Cancellation is checked at the start of each run, so it takes effect between blocks
        // rather than in the middle of one.
        if (this.isCancelled()) {
            final UploadResult cancelledByUser = UploadResult.cancelledByUser(this.getToken());
            this.callback.complete(this.uploadKey, cancelledByUser, null);
            return;
        }
        // A token is requested only when none is held; on failure requestUploadToken has already
        // completed the task.
        if ((this.getToken() == null || TextUtils.isEmpty(this.getToken())) && this.requestUploadToken() < 0) {
            return;
        }
        // Every byte has been confirmed, so the remaining step is asking the server to assemble
        // the blocks.
        if (this.uploadedOffset == this.fileSize) {
            this.makeFile(new UploadCallback() {
                @Override
                public void complete(UploadResult result, JSONObject json) {
                    // Fills the reporting fields: startTime receives fileSize, token receives the
                    // file name and fileKey the extension with its dot, so "a.mp3" gives ".mp3".
                    result.isFile = true;
                    result.attempt = ChunkUploadTask.this.retryCount;
                    result.startTime = fileSize;
                    if (ChunkUploadTask.this.file != null) {
                        String name = ChunkUploadTask.this.file.getName();
                        result.token = name;
                        if (!TextUtils.isEmpty(name) && name.contains(".")) {
                            result.fileKey = name.substring(name.lastIndexOf("."), name.length());
                        }
                    }
                    try {
                        StatReporter.reportStat(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // On a network error while offline, the task waits through retryWaiter and
                    // gives up only if still offline; otherwise it falls through to the retry
                    // logic below.
                    if (result.isNetworkError() && !NetworkChecker.isNetworkAvailable()) {
                        taskContext.retryWaiter.execute();
                        if (!NetworkChecker.isNetworkAvailable()) {
                            callback.complete(uploadKey, result, json);
                            return;
                        }
                    }

                    if (result.isSuccess()) {
                        ChunkUploadTask.this.removeRecord();
                        MkFileResponse mkFileResponse = null;
                        try {
                            mkFileResponse = new Gson().fromJson(json.toString(), MkFileResponse.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        result.setMkFileResponse(mkFileResponse);
                        callback.complete(uploadKey, result, json);
                    } else if (result.isRetryable() && retryCount < uploadConfig.retryCount + 1) {
                        retryCount++;
                        startUpload();
                    } else {
                        callback.complete(uploadKey, result, json);
                    }
                }
            }, this.taskContext.cancelSignal);
            return;
        }
        // The cast is safe because the value is capped at blockSize, which is an int.
        final int n = (int) this.nextBlockSize(this.uploadedOffset);
        // Reports overall progress by adding the bytes sent in the current block to the offset
        // already confirmed.
        final ProgressListener progressListener = (currentSize, totalSize) -> this.progressListener.progress(this.uploadKey, this.uploadedOffset + currentSize, totalSize);
        final UploadCallback uploadCallback2 = (result, json) -> {
            result.attempt = this.retryCount;
            // chunkIndex is given n, the byte length of this block.
            result.chunkIndex = n;
            try {
                StatReporter.reportStat(result);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (result.isNetworkError() && !NetworkChecker.isNetworkAvailable()) {
                taskContext.retryWaiter.execute();
                if (!NetworkChecker.isNetworkAvailable()) {
                    callback.complete(uploadKey, result, json);
                    return;
                }
            }

            if (result.isCancelled()) {
                callback.complete(uploadKey, result, json);
                return;
            }

            if (!ChunkUploadTask.isUploadSuccess(result, json)) {
                // A 401 drops the token and deletes the stored record so the next run requests a
                // new token; the in-memory offset and contexts are kept.
                if (result.statusCode == 401 && this.retryCount < this.uploadConfig.retryCount) {
                    this.fileRecord.setTokenResponse(null);
                    this.removeRecord();
                    ++this.retryCount;
                    this.startUpload();
                } else if ((ChunkUploadTask.shouldRetry(result, json) || result.isRetryable()) && this.retryCount < this.uploadConfig.retryCount) {
                    ++this.retryCount;
                    this.startUpload();
                } else {
                    this.callback.complete(this.uploadKey, result, json);
                }
            } else if (json == null && this.retryCount < this.uploadConfig.retryCount) {
                ++this.retryCount;
                this.startUpload();
            } else {
                this.putBlockResponse = PutBlockResponse.parse(json);
                // The response must carry a non-empty ctx and an md5 equal to the local blockMd5;
                // otherwise the same block is resent or, once retries run out, the task ends with
                // checksumFailed.
                if (this.putBlockResponse == null || TextUtils.isEmpty(this.putBlockResponse.getCtx()) || !this.putBlockResponse.getMd5().equals(this.blockMd5)) {
                    Logger2.error("cf_test", "mMd5__错误————————" + ((this.putBlockResponse == null) ? "" : this.putBlockResponse.getMd5()));
                    if (this.retryCount < this.uploadConfig.retryCount) {
                        ++this.retryCount;
                        this.startUpload();
                    } else {
                        final UploadResult checksumFailed = UploadResult.checksumFailed();
                        this.callback.complete(this.uploadKey, checksumFailed, json);
                    }
                } else {
                    // The slot index comes from the offset before it advances. For example, offset
                    // 8 with blockSize 4 fills slot 2.
                    this.contexts[(int) (this.uploadedOffset / this.blockSize)] = this.putBlockResponse.getCtx();
                    this.fileRecord.setServerIp(this.putBlockResponse.getServerIp());
                    this.uploadedOffset += n;
                    // The record is saved after each confirmed block, so a restart resumes at the
                    // next block instead of resending this one.
                    this.saveRecord(this.uploadedOffset);
                    // Resubmitting instead of looping lets the next run recheck cancellation and
                    // the token before the next block is sent.
                    this.startUpload();
                }
            }
        };
        this.uploadBlock(this.uploadedOffset, n, progressListener, uploadCallback2, this.taskContext.cancelSignal);
    }

    /**
     * A saved record is reused only when its offset is non-zero, its size matches, it has
     * contexts, it is not expired, and it has a server IP whenever its first context is set. Any
     * other record is deleted, and upload restarts at 0 with a new record.
     */
    private long loadRecordOffset() {
        if (this.uploadConfig.recordStore == null) {
            this.fileRecord = new UploadFileRecord(this.file);
            return 0L;
        }
        final UploadFileRecord record = this.uploadConfig.recordStore.load(this.recordKey);
        if (record == null) {
            this.fileRecord = new UploadFileRecord(this.file);
            return 0L;
        }
        final long offset = record.getOffset();
        final long modifyTime = record.getModifyTime();
        final long size = record.getSize();
        final String[] contexts = record.getContexts();
        final String serverIp = record.getServerIp();
        if (offset != 0L && size == this.fileSize && contexts != null && contexts.length != 0 && !this.isRecordExpired(modifyTime) && (TextUtils.isEmpty(contexts[0]) || !TextUtils.isEmpty(serverIp))) {
            this.fileRecord = record;
            this.contexts = this.fileRecord.getContexts();
            // A first context that is empty or holds the literal text "null" makes the record
            // unusable, so it is discarded and upload restarts from 0.
            if (TextUtils.isEmpty(this.contexts[0]) || "null".equals(this.contexts[0])) {
                this.removeRecord();
                this.fileRecord = new UploadFileRecord(this.file);
                return 0L;
            }
            return offset;
        } else {
            this.removeRecord();
            this.fileRecord = new UploadFileRecord(this.file);
            return 0L;
        }
    }

    // Records older than seven days are discarded
    private boolean isRecordExpired(final long n) {
        // The age is measured from modifyTime, which saveRecord sets to the time of the last save.
        return System.currentTimeMillis() - n > 604800000L;
    }

    private void removeRecord() {
        if (this.uploadConfig.recordStore != null) {
            this.uploadConfig.recordStore.delete(this.recordKey);
        }
    }

    /**
     * Nothing is persisted until an offset greater than zero exists, that is, until the first
     * block has been confirmed, and nothing is saved when no record store is configured.
     */
    private void saveRecord(final long offset) {
        if (this.uploadConfig.recordStore == null) {
            return;
        }
        if (offset == 0L) {
            return;
        }
        if (this.fileRecord != null) {
            this.fileRecord.setContexts(this.contexts);
            this.fileRecord.setModifyTime(System.currentTimeMillis());
            this.fileRecord.setOffset(offset);
            this.fileRecord.setSize(this.fileSize);
            this.fileRecord.setLastUploadApiType(1);
            this.uploadConfig.recordStore.save(this.recordKey, this.fileRecord);
        }
    }
}
