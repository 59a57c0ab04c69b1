/*
 * Response envelope for deleting user content; the inherited data carries only a success flag.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.upload;

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;

public class DelUgcWrapper extends BaseWrapper<DelUgcWrapper.Data> {

    public static class Data {
        public boolean success;
    }
}
