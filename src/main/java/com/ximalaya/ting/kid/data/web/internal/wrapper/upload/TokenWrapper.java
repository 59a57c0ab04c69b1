/*
 * Upload token response made of ret, msg, the token string and an upload strategy; convert keeps
 * only the token and the converted strategy.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.upload;

import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.upload.UploadToken;

public class TokenWrapper implements Convertible<UploadToken> {
    public int ret;
    public String msg;
    public String token;
    public StrategyWrapper strategy;

    @Override
    public String toString() {
        return "TokenWrapper{" +
                "ret=" + ret +
                ", msg='" + msg + '\'' +
                ", token='" + token + '\'' +
                ", strategy=" + strategy +
                '}';
    }

    @Override
    public UploadToken convert() {
        UploadToken uploadToken = new UploadToken();
        uploadToken.token = token;
        // Converting the strategy is left to StrategyWrapper.convert, so strategy must be present
        // in the response before convert is called.
        uploadToken.strategy = strategy.convert();
        return uploadToken;
    }
}
