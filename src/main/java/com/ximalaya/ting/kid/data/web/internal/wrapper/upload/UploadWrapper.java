/*
 * Result of one upload step: the ret status and msg, plus md5, context and server IP. convert
 * keeps only the last three and renames ctx to context. ret and msg show up only through toString.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.upload;

import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.upload.UploadInfo;

public class UploadWrapper implements Convertible<UploadInfo> {

    public int ret;
    public String msg;
    public String md5;
    public String ctx;
    public String serverIp;

    @Override
    public UploadInfo convert() {
        UploadInfo uploadInfo = new UploadInfo();
        uploadInfo.md5 = md5;
        uploadInfo.context = ctx;
        uploadInfo.serverIp = serverIp;
        return uploadInfo;
    }

    @Override
    public String toString() {
        return "UploadWrapper{" +
                "ret=" + ret +
                ", msg='" + msg + '\'' +
                ", md5='" + md5 + '\'' +
                ", ctx='" + ctx + '\'' +
                ", serverIp='" + serverIp + '\'' +
                '}';
    }


}
