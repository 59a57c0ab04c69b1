/*
 * Records statistics for one whole-file upload, such as resume offset, bytes sent, size, timing,
 * retries, response codes and concurrency, and turns them into a JSON string. parseResponse fills
 * the response-related fields from an UploadResult, and callers set the timing and progress
 * values. getJsonString writes selected fields as strings and always includes the network type.
 * The location is written in a separate step and only when the key provider supplies a non-empty
 * one.
 */
package com.ximalaya.ting.android.upload.model.stat;

import android.text.TextUtils;

import com.ximalaya.ting.android.upload.UploadManager;
import com.ximalaya.ting.android.upload.b.UploadResult;
import com.ximalaya.ting.android.upload.e.NetworkChecker;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeFileStat {
    private long offset;//断点位置
    private long uploaded; //流量
    /**
     * Taken from the result's fileSize in parseResponse, not measured here.
     */
    private long fileSize;
    private long uploadAt;
    private long uploadCost;
    private int retryCount;
    private String net;
    private String location;
    private int responseRet;
    private int responseHttpStatus;
    private String responseMsg;
    private String sdk;
    private long uid;
    private String reason;
    private String fileName;
    private String fileExt;
    /**
     * Concurrency level, written to the JSON under "conCurrent".
     */
    private int conCurrent;

    // 上传策略 id。
    private int strategyId;

    /**
     * A null result gives an instance with default values instead of null.
     */
    public static MakeFileStat parseResponse(UploadResult result) {
        MakeFileStat stat = new MakeFileStat();
        if (result == null) {
            return stat;
        }
        stat.setResponseHttpStatus(result.statusCode);
        stat.setResponseRet(result.retCode);
        // A null or empty error message is stored as "", so the JSON shows "" rather than "null".
        stat.setReason(TextUtils.isEmpty(result.errorMessage)?"":result.errorMessage);
        stat.setRetryCount(result.attempt);
        stat.setFileSize(result.fileSize);
        stat.setFileName(result.token);
        stat.setFileExt(result.fileKey);
        return stat;
    }

    /**
     * Every value is turned into a string with "" +, so offset 1024 is written as "1024". A
     * JSONException is printed and the keys added before it remain.
     */
    public String getJsonString() {
        JSONObject request = new JSONObject();
        try {
            request.put("uploaded", "" + getUploaded());
            request.put("offset", "" + getOffset());
            request.put("fileSize", "" + getFileSize());
            request.put("uploadAt", "" + getUploadAt());
            request.put("uploadCost", "" + getUploadCost());
            request.put("retryCount", "" + getRetryCount());
            // Unlike MakeBlockStat, this reads the network type from UploadManager.context on
            // every call without first checking the context, and it ignores the net field.
            request.put("net", "" + NetworkChecker.getNetworkType(UploadManager.context));
            request.put("responseRet", "" + getResponseRet());
            request.put("responseHttpStatus", "" + getResponseHttpStatus());
            // A fixed "android" is written, not the sdk field.
            request.put("sdk", "android");
            request.put("reason", "" + getReason());
            request.put("fileName", "" + getFileName());
            request.put("fileExt", "" + getFileExt());
            request.put("conCurrent", "" + getConCurrent());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Location is added outside the first try block, so it is still attempted even if an
        // earlier put threw partway.
        if (UploadManager.getUploadConfig() != null
                && UploadManager.getUploadConfig().keyProvider != null) {
            String locationProvider = UploadManager.getUploadConfig().keyProvider.getLocation();
            if (!TextUtils.isEmpty(locationProvider)) {
                try {
                    // The key is written only when the provider returns a non-empty value, so
                    // reports may omit "location".
                    request.put("location", "" + locationProvider);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return request.toString();
    }

    /**
     * Offset is the resume point within the file, while uploaded counts the bytes actually sent.
     */
    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getUploaded() {
        return uploaded;
    }

    public void setUploaded(long uploaded) {
        this.uploaded = uploaded;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getUploadAt() {
        return uploadAt;
    }

    public void setUploadAt(long uploadAt) {
        this.uploadAt = uploadAt;
    }

    public long getUploadCost() {
        return uploadCost;
    }

    public void setUploadCost(long uploadCost) {
        this.uploadCost = uploadCost;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileExt() {
        return fileExt;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }

    public int getConCurrent() {
        return conCurrent;
    }

    public void setConCurrent(int conCurrent) {
        this.conCurrent = conCurrent;
    }

    public int getStrategyId() {
        return strategyId;
    }

    /**
     * The strategy id is kept on the object, and getJsonString does not include it.
     */
    public void setStrategyId(int strategyId) {
        this.strategyId = strategyId;
    }

    public String getNet() {
        return net;
    }

    public void setNet(String net) {
        this.net = net;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getResponseRet() {
        return responseRet;
    }

    public void setResponseRet(int responseRet) {
        this.responseRet = responseRet;
    }

    public int getResponseHttpStatus() {
        return responseHttpStatus;
    }

    public void setResponseHttpStatus(int responseHttpStatus) {
        this.responseHttpStatus = responseHttpStatus;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public void setResponseMsg(String responseMsg) {
        this.responseMsg = responseMsg;
    }

    public String getSdk() {
        return sdk;
    }

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getReason() {
        return reason;
    }

    /**
     * Normally set by parseResponse, which turns a null message into "". A direct call with null
     * makes getJsonString write "null".
     */
    public void setReason(String reason) {
        this.reason = reason;
    }

}
