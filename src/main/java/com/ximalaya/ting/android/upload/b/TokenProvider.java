/*
 * Single-method contract that turns an UploadItem into a TokenResponse.
 */
package com.ximalaya.ting.android.upload.b;

import com.ximalaya.ting.android.upload.model.TokenResponse;
import com.ximalaya.ting.android.upload.model.UploadItem;

public interface TokenProvider {

    TokenResponse requestToken(UploadItem uploadItem);
}
