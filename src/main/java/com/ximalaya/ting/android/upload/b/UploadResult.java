/*
 * Record of one upload attempt with final core fields, built through UploadResultBuilder by
 * UploadClient and the static factories, plus a few mutable fields that callers fill in
 * afterwards. Its predicates classify the outcome from statusCode, errorMessage, retCode, code and
 * json. They test success under the ret or code convention, cancellation, network and server
 * errors, and whether a retry applies.
 */
package com.ximalaya.ting.android.upload.b;

import android.text.TextUtils;

import com.ximalaya.ting.android.upload.model.MkFileResponse;
import com.ximalaya.ting.android.upload.model.MkFileResponseNew;

import java.util.Locale;

import org.json.JSONObject;

public final class UploadResult {

    private static final String SDK_VER = "7.3.10";

    /**
     * The public non-final fields up to isFile, and the two response holders, are not set by the
     * constructor; callers assign them after build.
     */
    public int chunkIndex;

    public String fileKey;

    public int attempt;

    public String token;

    public long startTime;

    public boolean isFile;

    public final String code;

    public MkFileResponse mkFileResponse;

    public MkFileResponseNew mkFileResponseNew;

    public MkFileResponse getMkFileResponse() {
        if (mkFileResponse != null) {
            return mkFileResponse;
        } else {
            return null;
        }
    }

    public void setMkFileResponse(MkFileResponse mkFileResponse) {
        this.mkFileResponse = mkFileResponse;
    }

    private UploadResult(JSONObject json, int statusCode, int retCode, String path, String serverIp, long duration, long sent, String errorMessage, String uploadId, long fileSize, boolean isFile,
            String code) {
        this.json = json;
        this.statusCode = statusCode;
        this.path = path;
        this.duration = duration;
        this.errorMessage = errorMessage;
        this.serverIp = serverIp;

        this.responseInfo = "";

        // Construction time in whole epoch seconds: milliseconds divided by 1000, truncated.
        this.time = System.currentTimeMillis() / 1000;
        this.sent = sent;
        this.uploadId = uploadId;
        this.fileSize = fileSize;
        this.retCode = retCode;
        this.isFile = isFile;
        this.code = code;
    }

    public final JSONObject json;

    public final int statusCode;

    public final long duration;

    public final String errorMessage;

    public final String serverIp;

    public final String responseInfo;

    public final String path;

    public final long time;

    public final long sent;

    public final String uploadId;

    public final long fileSize;

    public final int retCode;

    public MkFileResponseNew getMkFileResponseNew() {
        if (mkFileResponseNew != null) {
            return mkFileResponseNew;
        } else {
            return null;
        }
    }

    public void setMkFileResponseNew(MkFileResponseNew mkFileResponseNew) {
        this.mkFileResponseNew = mkFileResponseNew;
    }

    /**
     * -2 is the value isCancelled tests for, the same status UploadClient assigns to a
     * cancellation.
     */
    public static UploadResult cancelledByUser(String uploadId) {
        return new UploadResultBuilder()
                .setStatusCode(-2)
                .setUploadId(uploadId)
                .setErrorMessage("cancelled by user")
                .build();
    }

    /**
     * 2000 makes isSuccess and isSuccessCode true regardless of the other fields.
     */
    public static UploadResult success() {
        return new UploadResultBuilder()
                .setStatusCode(2000)
                .build();
    }

    /**
     * 3000 is neither a network nor a server status, so this result is not retryable.
     */
    public static UploadResult checksumFailed() {
        return new UploadResultBuilder()
                .setStatusCode(3000)
                .setErrorMessage("上传文件摘要校验出错！")
                .build();
    }

    /**
     * -3 is not in the isNetworkError set, so a result built here is not retryable.
     */
    public static UploadResult fromException(Exception e, String uploadId) {
        return new UploadResultBuilder()
                .setStatusCode(-3)
                .setUploadId(uploadId)
                .setErrorMessage(e.getMessage())
                .build();
    }

    public static class UploadResultBuilder {

        /**
         * An unset status reads as -1, which counts as a network error; an unset message is empty,
         * which isSuccess treats as no error but isRetryable treats as present.
         */
        private int statusCode = -1;

        private String errorMessage = "";

        private long duration;

        private String path;

        private String uploadId;

        private long fileSize;

        private int retCode = 0;

        private JSONObject json;

        private String code;

        private boolean isFile;

        private String serverIp;

        private long sent;

        public UploadResultBuilder setStatusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public UploadResultBuilder setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        public UploadResultBuilder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public UploadResultBuilder setServerIp(String remoteAddress) {
            String ip = ("" + remoteAddress).split(":")[0];
            this.serverIp = ip.substring(Math.max(0, ip.indexOf("/") + 1));
            return this;
        }

        public UploadResultBuilder setPath(String path) {
            this.path = path;
            return this;
        }

        public UploadResultBuilder setSent(long sent) {
            this.sent = sent;
            return this;
        }

        public UploadResultBuilder setUploadId(String uploadId) {
            this.uploadId = uploadId;
            return this;
        }

        public UploadResultBuilder setFileSize(long fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public UploadResultBuilder setJson(JSONObject json) {
            this.json = json;
            return this;
        }

        public UploadResultBuilder setRetCode(int retCode) {
            this.retCode = retCode;
            return this;
        }

        public UploadResultBuilder setCode(String code) {
            this.code = code;
            return this;
        }

        public UploadResult build() {
            return new UploadResult(json, statusCode, retCode, path, serverIp, duration, sent, errorMessage, uploadId, fileSize, isFile, code);
        }

    }

    public boolean isCancelled() {
        return statusCode == -2;
    }

    public boolean isSuccess() {
        // Success under the ret convention: a 200 status, an empty or null message, a JSON object
        // and retCode 0, or else the 2000 marker.
        return (statusCode == 200 && TextUtils.isEmpty(errorMessage) && json != null && retCode == 0) || statusCode == 2000;
    }

    public boolean isSuccessCode() {
        // Same test under the code convention, requiring code "000000"; a 200 with
        // {"code":"000000"} passes both checks because retCode stays 0.
        return (statusCode == 200 && TextUtils.isEmpty(errorMessage) && json != null && "000000".equals(code)) || statusCode == 2000;
    }

    public boolean isNetworkError() {
        // These are the statuses UploadClient assigns to I/O failures and signer errors, plus the
        // builder's -1 default.
        return (statusCode == -1
                || statusCode == -1003
                || statusCode == -1004
                || statusCode == -1001
                || statusCode == -1005);
    }

    public boolean isServerError() {
        // Any 5xx status except 579; for example 503 counts and 579 does not.
        return statusCode >= 500 && statusCode < 600 && statusCode != 579;
    }

    public boolean isRetryable() {
        // A retry applies when the result is not cancelled and is either a network status or a 200
        // with a non-null message; a 200 with ret 1 and a msg qualifies, while 503 or -3 does not.
        if (!isCancelled() && (isNetworkError() || statusCode == 200 && errorMessage != null) && !isServerError()) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // One-line summary for logs, formatted with the English locale so that the numbers use
        // ASCII digits.
        return String.format(Locale.ENGLISH, "{ver:%s,ResponseInfo:%s,status:%d,  path:%s, serverIp:%s, duration:%d s, time:%d, sent:%d,error:%s}",
                SDK_VER, responseInfo, statusCode, path, serverIp, duration, time, sent, errorMessage);
    }
}
