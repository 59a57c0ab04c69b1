/*
 * Response wrapper for a grade upload that reports a success flag and an error code, with no
 * conversion.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.recommend;

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;

public class UploadBabyGradeWrapper extends BaseWrapper<UploadBabyGradeWrapper.Data> {
    public static class Data {
        public boolean success;
        public int errorCode;
    }
}
