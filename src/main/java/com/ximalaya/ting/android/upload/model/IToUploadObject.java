/*
 * Declares the contract for a batch of files uploaded together. Items are added, each finished
 * upload is recorded by its key, and byte-count getters let callers show progress across the
 * batch.
 */
package com.ximalaya.ting.android.upload.model;

import java.util.List;

import org.json.JSONObject;

public interface IToUploadObject {

    public void addUploadItem(UploadItem uploadItem);

    /**
     * Records the server id and duration for the item with this key; the boolean result is defined
     * by implementations.
     */
    public boolean setFileUploadId(String uploadKey, long uploadId, float duration);

    /**
     * @return boolean whether all files upload finished
     */
    public boolean setFileUploadUrl(String uploadKey, String response, long uploadId, float duration);

    public boolean setUploadResponse(JSONObject response);

    public void resetHadUploadedSize();

    public long getTotalSize();

    public boolean isUploadMyItem(String uploadKey);

    public List<UploadItem> getUploadItems();

    public long getHadUploadedSize();

    public String getUploadHost();

    public void setUploadHost(String host);

    public UploadItem getUploadItem(String uploadKey);
}
