/*
 * Collects statistics for one uploaded block and turns them into a JSON string for reporting.
 * parseResponse copies the HTTP status, return code, error message, token and attempt count from
 * an UploadResult into a new instance. Callers fill the other values through setters. getMapData
 * writes selected fields as strings. It adds the network type only when the upload manager's
 * context is set, and the location only when the key provider returns a non-empty one. The Gson
 * names for block count and index match the hyphenated keys getMapData writes.
 */
package com.ximalaya.ting.android.upload.model.stat;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.android.upload.UploadManager;
import com.ximalaya.ting.android.upload.b.UploadResult;
import com.ximalaya.ting.android.upload.e.NetworkChecker;

import org.json.JSONObject;

public class MakeBlockStat {

    private long uploaded;
    private long blockSize;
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
    /**
     * Gson writes these two fields as "block-count" and "block-num", the same keys getMapData
     * uses.
     */
    @SerializedName("block-count")
    private int blockCount;
    @SerializedName("block-num")
    private int blockIndex;
    private String token;

    /**
     * A null result still gives a usable stat with zero and null defaults, never null.
     */
    public static MakeBlockStat parseResponse(UploadResult result){
        MakeBlockStat stat = new MakeBlockStat();
        if(result == null){
            return stat;
        }
        stat.setResponseHttpStatus(result.statusCode);
        stat.setResponseRet(result.retCode);
        stat.setReason(result.errorMessage);
        stat.setToken(result.token);
        stat.setRetryCount(result.attempt);
        stat.setBlockSize(result.chunkIndex);
        return stat;
    }

    /**
     * Each value goes through "" + so the JSON holds strings: retryCount 2 becomes "2", and a null
     * reason or token becomes "null".
     */
    public String getMapData(){
        JSONObject request = new JSONObject();
        // Any exception is printed, and whatever keys were added before it are still returned.
        try {
            request.put("uploaded", "" + getUploaded());
            request.put("blockSize", "" + getBlockSize());
            request.put("uploadAt", "" + getUploadAt());
            request.put("uploadCost", "" + getUploadCost());

            request.put("retryCount", "" + getRetryCount());
            // The network type is read live from the static context at serialisation time, not
            // from the net field.
            if(UploadManager.context != null){
                request.put("net", "" + NetworkChecker.getNetworkType(UploadManager.context));
            }
            // Both the config and its key provider are checked for null before asking for a
            // location. An empty location leaves the key out entirely.
            if(UploadManager.getUploadConfig() != null
                    && UploadManager.getUploadConfig().keyProvider != null){
                String locationProvider = UploadManager.getUploadConfig().keyProvider.getLocation();
                if(!TextUtils.isEmpty(locationProvider)) {
                    request.put("location", "" + locationProvider);
                }
            }
            request.put("responseRet", "" + getResponseRet());
            request.put("responseHttpStatus", "" + getResponseHttpStatus());
            // The sdk key is always "android", whatever the sdk field holds.
            request.put("sdk", "android");
            request.put("reason", ""+getReason());

            request.put("block-count", "" + getBlockCount());
            request.put("token", "" + getToken());
            request.put("block-num", "" + getBlockIndex());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request.toString();
    }

    public long getUploaded() {
        return uploaded;
    }

    public void setUploaded(long uploaded) {
        this.uploaded = uploaded;
    }

    public long getBlockSize() {
        return blockSize;
    }

    public void setBlockSize(long blockSize) {
        this.blockSize = blockSize;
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

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Serialised under "block-count" in both getMapData and Gson output.
     */
    public int getBlockCount() {
        return blockCount;
    }

    public void setBlockCount(int blockCount) {
        this.blockCount = blockCount;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
    /**
     * Serialised under "block-num"; it is set only through setBlockIndex.
     */
    public int getBlockIndex() {
        return blockIndex;
    }

    public void setBlockIndex(int blockIndex) {
        this.blockIndex = blockIndex;
    }
}
