/*
 * Records one upload as three public strings: an MD5 value, a context and a server IP, each null
 * until assigned. toString quotes every value.
 */
package com.ximalaya.ting.kid.domain.model.upload;

/**
 * 上传记录
 */
public class UploadInfo {
    /**
     * Note that toString shortens context to "ctx".
     */
    public String md5;
    public String context;
    public String serverIp;

    @Override
    public String toString() {
        return "Upload{" +
                "md5='" + md5 + '\'' +
                ", ctx='" + context + '\'' +
                ", serverIp='" + serverIp + '\'' +
                '}';
    }

}
