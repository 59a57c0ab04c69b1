/*
 * Uploads one local file to the server in fixed-size blocks and then asks the server to merge
 * them. Each run does one step: get a token if none is held, upload the block at uploadedOffset,
 * or post the merge. The result handlers then resubmit the same instance through UploadManager for
 * the next step or a retry. Progress, block contexts, token and trace id live in an
 * UploadFileRecord that can be saved to the session's record store and restored from it. Every end
 * of the upload goes through completeCallback, and retryCount is a single retry budget bounded by
 * threadCount.
 */
package com.ximalaya.ting.android.upload;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.upload.b.ProgressListener;
import com.ximalaya.ting.android.upload.b.UploadCallback;
import com.ximalaya.ting.android.upload.b.UploadClient;
import com.ximalaya.ting.android.upload.b.UploadResult;
import com.ximalaya.ting.android.upload.callback.CompleteCallback;
import com.ximalaya.ting.android.upload.callback.ProgressCallback;
import com.ximalaya.ting.android.upload.callback.ResultCallback;
import com.ximalaya.ting.android.upload.common.UploadUrls;
import com.ximalaya.ting.android.upload.d.UploadConfig;
import com.ximalaya.ting.android.upload.e.ByteHelper;
import com.ximalaya.ting.android.upload.e.KeyProvider;
import com.ximalaya.ting.android.upload.e.NetworkChecker;
import com.ximalaya.ting.android.upload.e.RequestSigner;
import com.ximalaya.ting.android.upload.model.MergeFileRequest;
import com.ximalaya.ting.android.upload.model.MkFileResponseNew;
import com.ximalaya.ting.android.upload.model.PutBlockResponseNew;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Handles chunk upload queries, builds upload payloads, and parses results.
 */
public final class DubChunkUploadTask implements Runnable {

    /**
     * Makes the token, block and merge requests. Each call returns its UploadResult directly, so
     * handlers run on the same thread.
     */
    private final UploadClient httpClient;
    private final UploadConfig uploadSession;
    private final String recordKey;
    private final CompleteCallback completeCallback;
    private final byte[] blockBuffer;
    private final ProgressCallback progressListener;

    private File file;
    private RandomAccessFile randomAccessFile;
    private UploadItem uploadItem;
    private UploadFileRecord uploadRecord;
    private final UploadContext options;

    /**
     * Bytes confirmed by the server. It moves by chunkSize only after a verified block, so it
     * stays on block boundaries until it reaches fileSize, which switches the next step to the
     * merge.
     */
    private long uploadedOffset;
    /**
     * Counts every retry, of any kind, and is copied into results as attempt.
     */
    private int retryCount;

    private int blockSize;
    private final long fileSize;
    private final String uploadKey;

    /**
     * Indexed by block number. restoreProgress can replace it with the contexts array from a saved
     * record.
     */
    private String[] blockContexts;

    /**
     * The stats timing window. It starts at the token request or, for a resumed upload, at the
     * first block request.
     */
    private long startTime;
    private long endTime;
    /**
     * Set when the merge request is sent. Stats include it only when it is later than startTime.
     */
    private long mkFileTime;

    /**
     * MD5 of the block just read in uploadChunk. onPutBlockDone compares it with the server's
     * reply for the same block.
     */
    private String lastMd5;
    private PutBlockResponseNew putBlockResponse;

    /**
     * May be null, in which case reportStats does nothing.
     */
    private ResultCallback statsReporter;

    /**
     * A new UUID for each token request, or the one restored from the saved record. It is sent as
     * x-tId once set.
     */
    private String traceId;
    private String uploadDomain;

    /**
     * The file length is read once here, and all block arithmetic uses fileSize rather than
     * reading the file again.
     */
    DubChunkUploadTask(final UploadClient httpClient, UploadConfig uploadSession, UploadItem uploadItem, final CompleteCallback completeCallback, final ProgressCallback progressCallback, UploadContext uploadContext, String uploadKey, ResultCallback resultCallback) {
        this.httpClient = httpClient;
        this.uploadSession = uploadSession;
        this.uploadItem = uploadItem;
        // The store key comes from the uploadKey argument, while the uploadKey field below comes
        // from the item. Saved progress and reported results can therefore use different keys.
        this.recordKey = uploadKey;
        this.file = new File(uploadItem.getFilePath());
        this.fileSize = file.length();
        this.uploadKey = uploadItem.getUploadKey();
        this.randomAccessFile = null;
        // Wraps the caller's callback so the open file is closed before every completion,
        // whichever path ends the upload.
        this.completeCallback = (u, r, o) -> finishWithCallback(completeCallback, u, r, o);
        // A null context falls back to UploadContext.defaults(), so options itself is never null
        // when cancelSignal and retryWaiter are read.
        this.options = null == uploadContext ? UploadContext.defaults() : uploadContext;
        this.progressListener = progressCallback;
        // blockSize must be positive, because it divides the file size here, the offset for the
        // block index, and the remaining length.
        this.blockSize = uploadSession.blockSize;
        // One buffer is reused for every block, so its contents are only valid up to the length
        // read for the current block.
        this.blockBuffer = new byte[blockSize];
        // Block count is fileSize / blockSize rounded up. For example, 10 MB with 4 MB blocks
        // gives 3 slots, and an empty file gives 0. Each slot later holds that block's server
        // context.
        this.blockContexts = new String[(int) ((this.fileSize + blockSize - 1) / blockSize)];
        this.statsReporter = resultCallback;
        this.startTime = 0;
        this.endTime = 0;
        this.mkFileTime = 0;
    }

    /**
     * A failure to close is only printed, and the caller's callback still runs with the same
     * arguments.
     */
    private void finishWithCallback(CompleteCallback callback, String key, UploadResult response, JSONObject payload) {
        if (null != this.randomAccessFile) {
            try {
                this.randomAccessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        callback.complete(key, response, payload);
    }

    /**
     * A block counts as accepted only when HTTP is 200, the result code is "000000", there is no
     * error message, and the parsed block payload also carries "000000".
     */
    private boolean isSuccessful(UploadResult response, JSONObject payload) {
        return response.statusCode == 200 && "000000".equals(response.code) && (response.errorMessage == null) && isBlockOk(payload);
    }

    private boolean isBlockOk(JSONObject payload) {
        // A null parse result counts as not ok, so isSuccessful also fails in that case.
        PutBlockResponseNew pbrn = PutBlockResponseNew.parse(payload);
        return pbrn != null && "000000".equals(pbrn.getCode());
    }

    /**
     * Covers statuses 200–499 whose block payload is not ok. These are retried unless the status
     * is 400. Statuses of 500 and above return false here and are left to isRetryable.
     */
    private boolean shouldRetryBlock(UploadResult response, JSONObject payload) {
        if (response.statusCode < 500 && response.statusCode >= 200 && !isBlockOk(payload)) {
            return response.statusCode != 400;
        }
        return false;
    }

    /**
     * Restores saved progress, opens the file and uploads the next chunk.
     */
    @Override
    public void run() {
        // Zero means nothing has been uploaded in this task yet, so saved progress is consulted.
        // Once a block succeeds, later scheduled runs keep the in-memory offset.
        if (this.uploadedOffset == 0) {
            this.uploadedOffset = restoreProgress();
        }
        // The file stays open across rescheduled runs and is closed only through completeCallback.
        if (this.randomAccessFile == null) {
            try {
                // Opened read-only. uploadChunk seeks to each block's offset within it before
                // reading.
                this.randomAccessFile = new RandomAccessFile(file, "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A missing file ends the upload with an exception result built from the current
                // token and a null payload.
                this.completeCallback.complete(uploadKey, UploadResult.fromException(e, currentToken()), null);
                return;
            }
        }
        uploadNextChunk();
    }

    private void scheduleSelf() {
        // Resubmits this same instance, so offset, retry count, record and trace id carry over to
        // the next run unchanged.
        UploadManager.submitRunnable(this);
    }

    /**
     * A configured listener supplies the token directly, and no HTTP request is made. Returns a
     * negative value on failure.
     */
    private int requestUploadToken() {
        // On the listener path, applyToken's return value is passed straight back. uploadNextChunk
        // treats any value of zero or more as success, including a positive ret.
        if (UploadManager.getUploadConfig() != null && UploadManager.getUploadConfig().listener != null) {
            int ret = applyToken(UploadManager.getUploadConfig().listener.requestToken(uploadItem));
            if (ret < 0) {
                // Failure already ends the upload here, so the caller only sees the negative value
                // and returns.
                this.completeCallback.complete(uploadKey, UploadResult.fromException(new IOException("upload token unavailable"), currentToken()), null);
            }
            return ret;
        }
        // All parameters travel in the query string, and the form-encoded body is empty.
        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "");
        Map<String, String> params = new HashMap<>();
        try {
            // UTF-8 is always available in Java, so the catch only satisfies the checked
            // exception.
            params.put("fileName", URLEncoder.encode(file.getName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("fileSize", "" + file.length());
        params.put("uploadType", uploadItem.getUploadTypeNew());
        // callerType is left out of the query when the item has none.
        if (!TextUtils.isEmpty(uploadItem.getCallerTypeNew()))
            params.put("callerType", uploadItem.getCallerTypeNew());

        String requestUr = UploadUrls.getTokenUrl() + "?" + ByteHelper.toQueryString(params);
        Logger2.info("cf_test", "updateToken:" + requestUr);
        Request.Builder builder = new Request.Builder().url(requestUr).post(body);

        // The timing window and a fresh trace id start at the token request. The trace id is later
        // sent as x-tId and stored with the saved progress.
        startTime = endTime = System.currentTimeMillis();
        traceId = UUID.randomUUID().toString();
        UploadResult response = httpClient.executeUpload(builder, null, null, file.length());
        // On failure, the token response and its JSON reach the caller, and -1 stops
        // uploadNextChunk.
        if (this.parseTokenResult(response) < 0) {
            this.completeCallback.complete(uploadKey, response, response.json);
            return -1;
        }
        return 0;
    }

    /**
     * Returns -1 when there is no response or no JSON body. Otherwise it returns the result of
     * applyToken.
     */
    private int parseTokenResult(UploadResult response) {
        if (response == null || response.json == null) {
            return -1;
        }
        // A nonzero retCode is reported to stats, but parsing goes on, so applyToken may still
        // accept the token.
        if (response.retCode != 0) {
            reportStats(response, "token");
        }
        TokenResponse tokenResponse = null;
        Type type = new TypeToken<TokenResponse>() {
        }.getType();
        try {
            tokenResponse = new Gson().fromJson(response.json.toString(), type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return applyToken(tokenResponse);
    }

    private int applyToken(TokenResponse tokenResponse) {
        if (tokenResponse == null) {
            return -1;
        }
        // A ret of 50001, a negative ret, or an empty token is all treated as failure.
        if (tokenResponse.getRet() == 50001 || tokenResponse.getRet() < 0 || TextUtils.isEmpty(tokenResponse.getToken())) {
            return -1;
        }
        // The token is kept on the record, which is where currentToken and buildHeaders read it.
        // Without a record, the next step would find no token and request another.
        if (null != uploadRecord) {
            uploadRecord.setTokenResponse(tokenResponse);
        }
        // This domain is used to build both the block upload URL and the merge URL.
        uploadDomain = tokenResponse.getUploadDomain();
        saveProgress(0);
        // The server's ret value is returned, so any ret of zero or more other than 50001, with a
        // token present, counts as success.
        return tokenResponse.getRet();
    }

    private void uploadChunk(Map<String, String> headers, Map<String, String> formData, long offset,
                             int length, final ProgressListener listener, final UploadCallback callback, final IUpCancellationSignal signal) {
        try {
            randomAccessFile.seek(offset);
            randomAccessFile.read(blockBuffer, 0, length);
        } catch (IOException e) {
            e.printStackTrace();
            this.completeCallback.complete(uploadKey, UploadResult.fromException(e, currentToken()), null);
            return;
        }
        //最后一个数据块,并不一定够一个完整的数据块
        if (blockSize != length) {
            // The MD5 covers exactly length bytes. A short last block is copied out so that
            // leftover bytes from earlier blocks past length are not hashed.
            byte[] bytes = new byte[length];
            System.arraycopy(blockBuffer, 0, bytes, 0, length);
            lastMd5 = ByteHelper.md5Hex(bytes);
            Logger2.error("cf_test", "数据不够一个容器");
        } else {
            // A full block is hashed straight from the shared buffer, with no copy.
            byte[] bytes = blockBuffer;
            lastMd5 = ByteHelper.md5Hex(bytes);
            Logger2.error("cf_test", "刚刚够:_" + lastMd5);
        }


        // formData (chunks, chunk and, when present, multipartId) goes into the query string, and
        // only the block bytes form the body.
        String putBlockUrl = UploadUrls.getBlockUploadUrl(uploadDomain) + "?" + ByteHelper.toQueryString(formData);
        Logger2.info("cf_test", "putBlock:" + putBlockUrl);
        // Kept if the token request already set it, so the window starts at the first request this
        // task made.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        // endTime marks when the latest request was sent, not when it finished.
        endTime = System.currentTimeMillis();
        // The whole buffer is passed, but only the first length bytes go into the request body.
        sendBlock(putBlockUrl, blockBuffer, length, headers, listener, callback, signal);
    }

    private void makeFile(final UploadCallback callback, final IUpCancellationSignal signal) {
        // Merges the block contexts into one file on the server.
        Map<String, String> headers = buildHeaders();
        // An empty multipart id is sent when there is no record.
        String multipartId = uploadRecord != null ? uploadRecord.getMultipartId() : "";
        MergeFileRequest request = buildMergeRequest(multipartId);
        // The same JSON string is signed and sent as the body, so the signed payload matches what
        // the server receives.
        String payload = new Gson().toJson(request);
        // The signature is computed before x-tId and the server-ip header are added, so those two
        // entries are not in the map being signed.
        headers.put("x-xfm-signature", RequestSigner.sign(headers, new HashMap<>(), "POST", payload, KeyProvider.selectKey(uploadItem.getCallerTypeNew())));
        if (!TextUtils.isEmpty(traceId)) {
            headers.put("x-tId", traceId);
        }
        if (uploadRecord != null && !TextUtils.isEmpty(uploadRecord.getServerIp()))
            headers.put("x-xfm-upload-server-ip", uploadRecord.getServerIp());

        // Tells the server the file fits in a single block.
        if (fileSize <= blockSize) {
            headers.put("x-xfm-upload-single", String.valueOf(true));
        }

        String uploadUrl = UploadUrls.getMergeUrl(uploadDomain);
        Logger2.info("cf_test", "makeFile:" + uploadUrl);
        // finishMakeFile runs first and drops saved progress on a failed merge, then passes the
        // result on to the callback from uploadNextChunk.
        final UploadCallback finalCallback = (fileResponse, fileResponsePayload) -> finishMakeFile(callback, fileResponse, fileResponsePayload);
        endTime = mkFileTime = System.currentTimeMillis();
        // The merge gets no progress listener and uses the same cancel signal as the block
        // uploads.
        postJson(uploadUrl, payload, headers, finalCallback, signal);
    }

    private void finishMakeFile(UploadCallback callback, UploadResult response,
                                JSONObject payload) {
        // A failed merge drops the saved progress, so a later attempt starts from the first block.
        if (!response.isSuccessCode()) {
            clearRecord();
        }
        callback.complete(response, payload);
    }

    private void sendBlock(String blockUrl, byte[] block, int length, Map<String, String> headers, final ProgressListener listener, UploadCallback callback, IUpCancellationSignal signal) {
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), block, 0, length);
        // The call is synchronous, and the callback runs on the same thread before this method
        // returns.
        UploadResult response = httpClient.uploadMultipart(blockUrl, body, headers, currentToken(), fileSize, listener, signal, true);
        callback.complete(response, response.json);
    }

    /**
     * Works like sendBlock with a JSON body, but has no progress listener and passes false as the
     * last flag.
     */
    private void postJson(String requestUrl, String requestBody, Map<String, String> headers, UploadCallback callback, IUpCancellationSignal signal) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), requestBody);
        UploadResult response = httpClient.uploadMultipart(requestUrl, body, headers, currentToken(), fileSize, null, signal, false);
        callback.complete(response, response.json);
    }

    /**
     * Returns an empty string when no token is held, and uploadNextChunk then requests a new one.
     */
    private String currentToken() {
        if (uploadRecord == null || uploadRecord.getTokenResponse() == null || TextUtils.isEmpty(uploadRecord.getTokenResponse().getToken()))
            return "";
        return uploadRecord.getTokenResponse().getToken();
    }

    /**
     * Returns the smaller of blockSize and the bytes left. For example, with a 10 MB file, 4 MB
     * blocks and offset 8 MB, it returns 2 MB.
     */
    private long remainingLength(long offset) {
        long remaining = fileSize - offset;
        return remaining >= blockSize ? (int) blockSize : remaining;
    }

    private boolean isCancelled() {
        // Checked once at the start of each step. The same signal is also passed with each
        // request.
        return this.options.cancelSignal.isCancelled();
    }

    /**
     * Each run does one step: check for cancel, make sure a token is held, then either merge or
     * upload one block. Follow-up steps come back through scheduleSelf.
     */
    private void uploadNextChunk() {
        if (isCancelled()) {
            UploadResult response = UploadResult.cancelledByUser(currentToken());
            completeCallback.complete(uploadKey, response, null);
            return;
        }

        String uploadToken = currentToken();
        // requestUploadToken has already called completeCallback when it fails, so returning is
        // enough. On success, the new token is read later through currentToken.
        if ((uploadToken == null || TextUtils.isEmpty(uploadToken)) && requestUploadToken() < 0) {
            return;
        }

        final ProgressListener progressListener = (progress, total) -> reportProgress(progress, total);

        // All blocks are done. An empty file reaches the merge at once, with an empty context
        // list.
        if (uploadedOffset == fileSize) {
            makeFile((fileResponse, fileResponsePayload) -> onMakeFileDone(fileResponse, fileResponsePayload), this.options.cancelSignal);
            return;
        }

        // The narrowing keeps the value, since it is never larger than blockSize, which is an int.
        int chunkSize = (int) remainingLength(uploadedOffset);
        // chunkSize is captured so that a verified block moves the offset by exactly the number of
        // bytes sent.
        final UploadCallback chunkCallback = (response, payload) -> onPutBlockDone(chunkSize, response, payload);

        Map<String, String> headers = buildHeaders();

        Map<String, String> formData = new HashMap<>();
        // For example, a 10 MB file with 4 MB blocks sends chunks=3, with chunk 0, 1 and 2 at
        // offsets 0, 4 MB and 8 MB.
        formData.put("chunks", String.valueOf(blockContexts.length));
        // Offsets only advance by whole blocks until the last one, so dividing by blockSize gives
        // the block index.
        formData.put("chunk", String.valueOf((int) (uploadedOffset / blockSize)));
        // On a fresh upload, multipartId is absent until a block response supplies one.
        if (uploadRecord != null && !TextUtils.isEmpty(uploadRecord.getMultipartId()))
            formData.put("multipartId", uploadRecord.getMultipartId());
        // The signature covers the headers and the form data. x-tId and the server-ip header are
        // added after signing.
        headers.put("x-xfm-signature", RequestSigner.sign(headers, formData, "POST", "", KeyProvider.selectKey(uploadItem.getCallerTypeNew())));
        if (!TextUtils.isEmpty(traceId)) {
            headers.put("x-tId", traceId);
        }
        if (uploadRecord != null && !TextUtils.isEmpty(uploadRecord.getServerIp()))
            headers.put("x-xfm-upload-server-ip", uploadRecord.getServerIp());

        uploadChunk(headers, formData, uploadedOffset, chunkSize, progressListener, chunkCallback, this.options.cancelSignal);
    }

    private void reportProgress(long current, long total) {
        // The listener reports bytes within the current block. Adding uploadedOffset turns that
        // into progress through the whole file.
        this.progressListener.progress(this.uploadKey, uploadedOffset + current, total);
    }

    private void onMakeFileDone(UploadResult response, JSONObject payload) {
        // Stats are reported for every merge result, whether it succeeded or failed.
        reportStats(response, "mkfile");
        // isFile marks this result as the merge result, and attempt records how many retries came
        // before it.
        response.isFile = true;
        response.attempt = retryCount;
        // These result fields are reused to carry the file size, the file name and the extension
        // including the dot. For example, "a.mp3" gives ".mp3".
        response.startTime = fileSize;

        if (this.file != null) {
            String fileName = file.getName();
            response.token = fileName;
            if (!TextUtils.isEmpty(fileName) && fileName.contains(".")) {
                response.fileKey = fileName.substring(fileName.lastIndexOf("."));
            }
        }

        // On a network error with no connectivity, the task waits once through retryWaiter and
        // then checks again. If still offline, it ends. If connectivity is back, handling
        // continues below.
        if (response.isNetworkError()) {
            if (!NetworkChecker.isNetworkAvailable()) {
                // retryWaiter runs inline, and connectivity is checked again as soon as it
                // returns.
                this.options.retryWaiter.execute();
                if (!NetworkChecker.isNetworkAvailable()) {
                    this.completeCallback.complete(uploadKey, response, payload);
                    return;
                }
            }
        }

        if (response.isSuccessCode()) {
            // Merge succeeded, so the cached progress can be released.
            clearRecord();
            MkFileResponseNew mkFileResponseNew = null;
            try {
                // The data field is read as text and parsed into MkFileResponseNew. Malformed JSON
                // leaves a null result attached, and success is still reported.
                mkFileResponseNew = new Gson().fromJson(payload.optString("data"), MkFileResponseNew.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            response.setMkFileResponseNew(mkFileResponseNew);
            this.completeCallback.complete(uploadKey, response, payload);
            return;
        }

        // retryCount is never reset, so threadCount limits retries across all blocks and the merge
        // together, not per block.
        if (payload == null && response.statusCode != -1001) {
            // For example, with a null payload, statusCode 500, retryCount 0 and threadCount 3,
            // the step is retried. Any response that carries a payload ends the upload instead.
            if (this.retryCount < this.uploadSession.threadCount) {
                this.retryCount++;
                // The rerun finds uploadedOffset still equal to fileSize and the in-memory token
                // still held, so it posts the merge again.
                this.scheduleSelf();
                return;
            }
        }
        this.completeCallback.complete(uploadKey, response, payload);
    }

    private void onPutBlockDone(int chunkSize, UploadResult response, JSONObject payload) {
        // The block's byte length, not its index, is stored in chunkIndex.
        response.attempt = retryCount;
        response.chunkIndex = chunkSize;
        // Uses the same offline wait as onMakeFileDone: one wait, one recheck, then the upload
        // ends if there is still no network.
        if (response.isNetworkError()) {
            if (!NetworkChecker.isNetworkAvailable()) {
                this.options.retryWaiter.execute();
                if (!NetworkChecker.isNetworkAvailable()) {
                    this.completeCallback.complete(uploadKey, response, payload);
                    return;
                }
            }
        }

        // A cancelled request ends the upload with no retry and no stats.
        if (response.isCancelled()) {
            this.completeCallback.complete(this.uploadKey, response, payload);
        } else if (isSuccessful(response, payload)) {
            // The retry happens only while budget remains. After that, the null payload goes on to
            // parsing below.
            if (null == payload && this.retryCount < this.uploadSession.threadCount) {
                this.retryCount++;
                this.scheduleSelf();
                return;
            }
            // Check the MD5 to ensure the block uploaded correctly
            // Save block context
            putBlockResponse = PutBlockResponseNew.parse(payload);
            // A block is kept only when the response has a non-empty ctx and the server's MD5
            // equals the MD5 computed locally.
            if (null != putBlockResponse && !TextUtils.isEmpty(putBlockResponse.getCtx()) && putBlockResponse.getMd5().equals(lastMd5)) {
                // Contexts are stored by block index, and the merge request sends them in that
                // order.
                this.blockContexts[(int) (this.uploadedOffset / this.blockSize)] = putBlockResponse.getCtx();
                // Server and CDN ips are overwritten by each accepted block, so the record holds
                // the latest. Later requests send the server ip as x-xfm-upload-server-ip.
                if (uploadRecord != null) {
                    this.uploadRecord.setServerIp(putBlockResponse.getServerIp());
                    this.uploadRecord.setCdnIp(putBlockResponse.getCndIp());
                    // The multipart id comes from the first block response that carries one and is
                    // not replaced afterwards.
                    if (TextUtils.isEmpty(this.uploadRecord.getMultipartId()))
                        this.uploadRecord.setMultipartId(putBlockResponse.getMultipartId());
                }
                // Persist progress
                this.uploadedOffset += chunkSize;
                // The offset advances only after a verified block and is saved before
                // rescheduling, so a restart resumes at the next block.
                saveProgress(uploadedOffset);
                // The next run uploads the following block or, once the offset equals fileSize,
                // posts the merge.
                scheduleSelf();
            } else {
                Logger2.error("cf_test", "mMd5__错误————————" + (putBlockResponse == null ? "" : putBlockResponse.getMd5()));
                // MD5 check failed, upload the block again
                if (this.retryCount < this.uploadSession.threadCount) {
                    // uploadedOffset did not move, so the rerun reads and sends the same block
                    // again.
                    this.retryCount++;
                    this.scheduleSelf();
                    return;
                }

                // Reached once the retry budget is used up while MD5s still disagree.
                UploadResult result = UploadResult.checksumFailed();
                // A checksum-failed result replaces the server response, but the server payload
                // still goes to the caller.
                this.completeCallback.complete(this.uploadKey, result, payload);
            }
        } else {
            // On 401, the token and the saved record are dropped. The next run finds no token and
            // requests one, and the in-memory offset is kept.
            if (response.statusCode == 401) {
                // Once the budget is spent, a 401 falls through to the stats report and ends the
                // upload.
                if (this.retryCount < this.uploadSession.threadCount) {
                    // Request a new upload token.
                    if (this.uploadRecord != null) {
                        this.uploadRecord.setTokenResponse(null);
                    }
                    // Deleting the stored record stops a later restart from reusing the rejected
                    // token. The in-memory offset and contexts stay as they are.
                    clearRecord();
                    this.retryCount++;
                    this.scheduleSelf();
                    return;
                }
            } else {
                // This covers statuses 200 to 499 with a payload that is not ok, except 400.
                if (shouldRetryBlock(response, payload)) {
                    if (this.retryCount < this.uploadSession.threadCount) {
                        this.retryCount++;
                        this.scheduleSelf();
                        return;
                    }
                } else {
                    // Other statuses, including 400 and any of 500 or above, are retried only if
                    // the response itself says it is retryable.
                    if (response.isRetryable()) {
                        if (this.retryCount < this.uploadSession.threadCount) {
                            this.retryCount++;
                            this.scheduleSelf();
                            return;
                        }
                    }
                }


            }
            // Statistics are reported only for block failures that end the upload.
            reportStats(response, "blk");
            // The caller gets the server response and payload unchanged.
            this.completeCallback.complete(this.uploadKey, response, payload);
        }
    }

    /**
     * A new map is built for every request, so XimaAuthorization always carries the current token,
     * or an empty string when none is held.
     */
    private Map<String, String> buildHeaders() {
        Map<String, String> map = new HashMap<>();
        // Lists by name the three x-xfm headers set just below.
        map.put("x-xfm-signature-headers", "x-xfm-app-key,x-xfm-upload-type,x-xfm-upload-file-name");
        map.put("x-xfm-app-key", uploadItem.getCallerTypeNew());
        map.put("x-xfm-upload-type", uploadItem.getUploadTypeNew());
        map.put("XimaAuthorization", currentToken());
        try {
            map.put("x-xfm-upload-file-name", URLEncoder.encode(file.getName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return map;
    }

    private MergeFileRequest buildMergeRequest(String multipartId) {
        // Gathers everything the server needs to join the blocks: size, ordered contexts, names,
        // type and multipart id.
        MergeFileRequest request = new MergeFileRequest();
        request.setFileSize(fileSize);
        // The list position of each context matches its block index.
        request.setCtxList(new ArrayList<>(Arrays.asList(blockContexts)));
        if (!TextUtils.isEmpty(file.getName()) && file.getName().contains(".")) {
            // The extension without the dot. For example, "a.mp3" gives "mp3", unlike fileKey in
            // onMakeFileDone, which keeps the dot.
            request.setFileExtName(file.getName().substring(file.getName().lastIndexOf(".") + 1));
        }
        request.setUploadType(uploadItem.getUploadTypeNew());
        // The device type is fixed to "android", matching the value in reportStats.
        request.setDeviceType("android");
        request.setFileName(file.getName());
        request.setAppkey(uploadItem.getCallerTypeNew());
        request.setMultipartId(multipartId);
        return request;
    }

    /**
     * Builds one flat map per report with shared fields, then adds the URL and error fields for
     * the phase: "token", "blk" or "mkfile".
     */
    private void reportStats(UploadResult response, final String phase) {
        if (null != response && null != statsReporter) {
            Map<String, Object> test = new HashMap<>();
            test.put("traceId", traceId);
            test.put("moduleName", phase);
            test.put("appKey", uploadItem.getCallerTypeNew());
            test.put("uploadType", uploadItem.getUploadTypeNew());
            test.put("deviceType", "android");
            test.put("httpStatus", response.statusCode);
            test.put("fileName", file.getName());
            test.put("fileSize", fileSize);
            test.put("startTime", startTime);
            test.put("endTime", endTime);
            test.put("projectName", "青禾分片上传器");
            // The merge time is included only once a merge has started after the window began.
            if (mkFileTime > startTime)
                test.put("mkfileTime", "" + mkFileTime);
            // success changes only the mkfile error message.
            boolean success = "000000".equals(response.code);
            switch (phase) {
                case "token":
                    test.put("currUlr", UploadUrls.getTokenUrl());
                    // The token phase reports the numeric retCode, while the block and merge
                    // phases report the string code.
                    test.put("errorcode", "" + response.retCode);
                    test.put("errorMsg", "" + response.errorMessage);
                    break;
                case "blk":
                    test.put("currUlr", UploadUrls.getBlockUploadUrl(uploadDomain));
                    test.put("errorcode", "" + response.code);
                    test.put("errorMsg", "" + response.errorMessage);
                    // Parsed fresh from response.json, independent of the putBlockResponse field
                    // set in onPutBlockDone.
                    PutBlockResponseNew putBlockResponse = PutBlockResponseNew.parse(response.json);
                    if (null != putBlockResponse) {
                        test.put("cdnIp", putBlockResponse.getCndIp());
                        test.put("serverName", putBlockResponse.getServerIp());
                    }
                    break;
                case "mkfile":
                    test.put("currUlr", UploadUrls.getMergeUrl(uploadDomain));
                    if (uploadRecord != null) {
                        if (!TextUtils.isEmpty(uploadRecord.getServerIp()))
                            test.put("serverName", uploadRecord.getServerIp());
                        if (!TextUtils.isEmpty(uploadRecord.getCdnIp()))
                            test.put("cdnIp", uploadRecord.getCdnIp());
                    }
                    test.put("errorcode", "" + response.code);
                    test.put("errorMsg", success ? "成功" : ("" + response.errorMessage));
                    break;
            }

            this.statsReporter.onResult(test);
        }
    }

    /**
     * Returns the offset to resume from. Zero means starting fresh with a new record for the file.
     * When no record store is configured, an in-memory record is kept and nothing is restored.
     */
    private long restoreProgress() {
        if (this.uploadSession.recordStore == null) {
            if (uploadRecord == null) {
                uploadRecord = new UploadFileRecord(file);
            }
            return 0;
        }
        // Loaded by recordKey, the same key that saveProgress and clearRecord use.
        UploadFileRecord fileRecord = this.uploadSession.recordStore.load(this.recordKey);
        if (null == fileRecord) {
            uploadRecord = new UploadFileRecord(file);
            return 0;
        }
        long savedOffset = fileRecord.getOffset();
        long lastModified = fileRecord.getModifyTime();
        long savedSize = fileRecord.getSize();
        String[] savedContexts = fileRecord.getContexts();
        String serverIP = fileRecord.getServerIp();
        // The saved state is discarded when its offset is 0, the size changed, there are no
        // contexts, it is older than seven days, or a first context exists without a server IP.
        if (savedOffset == 0
                || savedSize != this.fileSize
                || null == savedContexts
                || savedContexts.length == 0
                || isRecordExpired(lastModified)
                || (!TextUtils.isEmpty(savedContexts[0]) && TextUtils.isEmpty(serverIP))) {
            // For example, a record saved for a 5 MB file is deleted when the file is now 6 MB,
            // and the upload starts over at offset 0 with a new record.
            clearRecord();
            uploadRecord = new UploadFileRecord(file);
            return 0;
        } else {
            // The saved record replaces the in-memory one and brings back its token, multipart id
            // and server ip.
            uploadRecord = fileRecord;
            blockContexts = uploadRecord.getContexts();
            if (uploadRecord.getTokenResponse() != null)
                uploadDomain = uploadRecord.getTokenResponse().getUploadDomain();
            // The saved trace id is reused, so requests after a resume keep sending the earlier
            // x-tId.
            traceId = uploadRecord.getTraceId();
            // An empty first context, or one holding the literal text "null", makes the saved
            // state unusable.
            if (TextUtils.isEmpty(blockContexts[0]) || "null".equals(blockContexts[0])) {
                clearRecord();
                uploadRecord = new UploadFileRecord(file);
                return 0;
            }
            // The next step uploads block savedOffset / blockSize, or goes straight to the merge
            // if the offset equals fileSize.
            return savedOffset;
        }
    }

    private boolean isRecordExpired(long lastModified) {
        long currentTime = System.currentTimeMillis();
        // Seven days is 604,800,000 ms, which still fits in an int before it is widened for the
        // comparison.
        return currentTime - lastModified > 7 * 24 * 60 * 60 * 1000;
    }

    private void clearRecord() {
        if (this.uploadSession.recordStore != null) {
            // Only the stored copy is deleted. The in-memory record, its token and the offset stay
            // as they are.
            this.uploadSession.recordStore.delete(this.recordKey);
        }
    }

    private void saveProgress(long completedBytes) {
        // Saving needs a store, a non-zero offset and a record. A call with 0 writes nothing.
        if (this.uploadSession.recordStore != null && completedBytes != 0 && null != this.uploadRecord) {
            // The whole contexts array is written each time, including empty slots for blocks not
            // yet confirmed.
            uploadRecord.setContexts(blockContexts);
            uploadRecord.setModifyTime(System.currentTimeMillis());
            uploadRecord.setOffset(completedBytes);
            uploadRecord.setSize(fileSize);
            uploadRecord.setTraceId(traceId);
            // Marks the saved record as belonging to this upload path, with type 2.
            uploadRecord.setLastUploadApiType(2);
            // Saved under recordKey, the key restoreProgress loads on the next run of a task with
            // the same key.
            this.uploadSession.recordStore.save(this.recordKey, uploadRecord);
        }
    }
}
