/*
 * Response envelope whose data holds a single AlbumDetailWrapper for one album.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

public class AlbumDetailResponseWrapper extends BaseWrapper<AlbumDetailResponseWrapper.Data> {

    public static class Data {
        public AlbumDetailWrapper albumDetail;
    }

}
