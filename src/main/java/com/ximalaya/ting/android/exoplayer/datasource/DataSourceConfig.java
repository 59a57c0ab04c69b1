package com.ximalaya.ting.android.exoplayer.datasource;

import android.net.Uri;

import java.io.IOException;

import okhttp3.Response;

/**
 * 播放网络请求工具
 */
public interface DataSourceConfig {

    /**
     * range is null when the whole resource is wanted. Otherwise it is a Range value such as
     * "bytes=100-199".
     */
    Response getResponse(String range, boolean allowGzip, Uri uri) throws IOException;

    String getCacheDir();

    /**
     * Receives FLV data.
     *
     * @param type data type
     * @param data FLV data
     */
    void flvDataOutput(int type, byte[] data);

    /**
     * 是否使用本地SO解码
     */
    boolean useFfmpegExtensionDecoder();
}
