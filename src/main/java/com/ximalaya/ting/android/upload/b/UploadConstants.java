package com.ximalaya.ting.android.upload.b;

/**
 * Gives the device location for the upload statistics.
 */
public interface UploadConstants {

    /**
     * Where the device is, as the upload statistics report it; null or empty when unknown.
     */
    String getLocation();
}
