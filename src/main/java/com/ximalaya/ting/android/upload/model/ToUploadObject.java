/*
 * Keeps the list of UploadItem objects for one upload batch and tracks total and uploaded byte
 * counts for progress. addUploadItem registers items and counts an item that already has a
 * non-zero upload id toward the uploaded size. setFileUploadId and setFileUploadUrl store the
 * result for the item whose key matches, add its size to the uploaded count, and report whether
 * every other item is already done. Sizes are read from the files on disk, so the totals follow
 * the current file lengths.
 */
package com.ximalaya.ting.android.upload.model;

import android.text.TextUtils;

import com.ximalaya.ting.android.upload.common.UploadType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ToUploadObject implements IToUploadObject {
    private volatile List<UploadItem> mUploadItems;
    private volatile long mHadUploadedFileSize;
    private volatile long mTotalSize;

    private String uploadHost;

    @Override
    public synchronized long getTotalSize() {
        if (mUploadItems == null || mUploadItems.size() == 0)
            return 0;
        mTotalSize = 0;
        for (UploadItem item : mUploadItems) {
            mTotalSize += item.getFileSize();
        }
        return mTotalSize;
    }

    @Override
    public boolean isUploadMyItem(String uploadKey) {
        if (mUploadItems == null || mUploadItems.size() == 0)
            return false;
        for (UploadItem item : mUploadItems) {
            // Compares exact keys, which the full UploadItem constructors build as path,
            // underscore, type.
            if (item.getUploadKey().equals(uploadKey))
                return true;
        }
        return false;
    }

    @Override
    public List<UploadItem> getUploadItems() {
        return mUploadItems;
    }

    @Override
    public synchronized void addUploadItem(UploadItem uploadItem) {
        if (mUploadItems == null)
            mUploadItems = new ArrayList<UploadItem>();
        // UploadItem does not override equals, so this only skips adding the very same instance
        // twice.
        if (mUploadItems.contains(uploadItem))
            return;
        mUploadItems.add(uploadItem);
        long itemSize = uploadItem.getFileSize();
        mTotalSize += itemSize;
        // An item that already carries an upload id counts as finished, so a resumed batch starts
        // with its earlier progress.
        if (uploadItem.getUploadId() != 0) {
            mHadUploadedFileSize += itemSize;
        }
    }

    @Override
    public synchronized boolean setFileUploadId(String uploadKey, long uploadId, float duration) {
        // An id of 0 or below is rejected because 0 is what marks an item as not yet uploaded.
        if (mUploadItems == null || mUploadItems.size() == 0 || uploadId <= 0)
            return false;

        // Only the other items decide the result, and the matched item is treated as done. With
        // items A (id 7) and B (id 0), a call for B returns true.
        boolean allUploaded = true;
        for (UploadItem item : mUploadItems) {
            if (item.getUploadKey().equals(uploadKey)) {
                item.setUploadId(uploadId);
                item.setDuration(duration);
                mHadUploadedFileSize += item.getFileSize();
            } else if (item.getUploadId() == 0)
                allUploaded = false;
        }
        return allUploaded;
    }

    @Override
    public String getUploadHost() {
        return uploadHost;
    }

    @Override
    public void setUploadHost(String host) {
        uploadHost = host;
    }

    /**
     * @return boolean whether all files upload finished
     */
    @Override
    public synchronized boolean setFileUploadUrl(String uploadKey, String response, long uploadId, float duration) {
        if (mUploadItems == null || mUploadItems.size() == 0)
            return false;

        boolean allUploaded = true;
        for (UploadItem item : mUploadItems) {
            if (item.getUploadKey().equals(uploadKey)) {
                item.setFileUrl(response);
                item.setUploadId(uploadId);
                item.setDuration(duration);
                mHadUploadedFileSize += item.getFileSize();
            } else
                if (!isItemDownloaded(item))
                    allUploaded = false;
        }
        return allUploaded;
    }

    @Override
    public boolean setUploadResponse(JSONObject response) {
        // Always reports false and ignores the response.
        return false;
    }

    /**
     * An audio item is done once it has a non-zero upload id. Any other type is done once its file
     * URL is non-empty.
     */
    public boolean isItemDownloaded(UploadItem item) {
        if (UploadType.audio.getName().equals(item.getUploadType())) {
            if (item.getUploadId() != 0)
                return true;
        } else {
            if (!TextUtils.isEmpty(item.getFileUrl()))
                return true;
        }
        return false;
    }

    @Override
    public synchronized long getHadUploadedSize() {
        return mHadUploadedFileSize;
    }

    @Override
    public void resetHadUploadedSize() {
        // After a reset, progress grows only through the two result setters. Items that were
        // already uploaded when added are not counted again.
        if (mHadUploadedFileSize != 0) {
            mHadUploadedFileSize = 0;
        }
    }

    @Override
    public UploadItem getUploadItem(String uploadKey) {
        if (mUploadItems == null || mUploadItems.size() == 0)
            return null;
        for (UploadItem item : mUploadItems) {
            // Calls equals on the argument, so an item whose key is null is skipped instead of
            // throwing.
            if (uploadKey.equals(item.getUploadKey())) {
                return item;
            }
        }
        return null;
    }
}
