package com.ximalaya.ting.android.upload.d;

import com.ximalaya.ting.android.upload.model.UploadFileRecord;

/**
 * Provides the operations for managing the record of file uploading
 * 
 */
public interface RecordStore {

    /**
     * save the record with the given key
     *
     * @param key the file path hash key identifying the uploading
     * @param record the record about the file uploading, will be stored as bytes.
     */
    void save(String key, UploadFileRecord record);

    /**
     * Load and parse the uploading record from the identified file
     *
     * @param key the file path hash key, which represents the file uploading record
     * @return the parsed record
     */
    UploadFileRecord load(String key);

    /**
     * delete the record with the given key
     *
     * @param key the file path hash key
     */
    void delete(String key);

}
