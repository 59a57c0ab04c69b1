/*
 * Wraps a ready-made result string: toOldString returns that string when it is non-empty,
 * otherwise the JSON built by toString.
 */
package com.ximalaya.ting.android.hybridview;

import android.text.TextUtils;

public class OldNativeResponse extends NativeResponse {

    private String mResult = null;

    public OldNativeResponse(long errno, String errmsg) {
        super(errno, errmsg);
    }

    public OldNativeResponse(String oldStrResult) {
        super(0, "success");
        mResult = oldStrResult;
    }

    public String toOldString() {
        if (!TextUtils.isEmpty(mResult)) {
            return mResult;
        }
        return toString();
    }

    public static OldNativeResponse parse(String oldStrResult){
        return new OldNativeResponse(oldStrResult);
    }
}
