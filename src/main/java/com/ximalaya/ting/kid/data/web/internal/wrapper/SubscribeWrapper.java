/*
 * Response wrapper reporting whether a subscribe call succeeded and for which album.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

public class SubscribeWrapper extends BaseWrapper<SubscribeWrapper.Data> {
    public static class Data {
        public boolean success;
        public long albumId;
    }
}
