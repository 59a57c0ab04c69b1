/*
 * Pairs an upload token string with its Strategy; toString embeds the Strategy's own toString, or
 * null.
 */
package com.ximalaya.ting.kid.domain.model.upload;

/**
 * 上传令牌
 */
public class UploadToken {
    public String token;
    public Strategy strategy;

    @Override
    public String toString() {
        return "UploadToken{" +
                "token='" + token + '\'' +
                ", strategy=" + strategy +
                '}';
    }
}
