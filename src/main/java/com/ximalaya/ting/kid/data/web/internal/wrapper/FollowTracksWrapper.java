/*
 * Paged response envelope. Its data carries the total size, page size, current page and the
 * FollowTrackWrapper entries of that page.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.data.web.internal.wrapper.upload.FollowTrackWrapper;

import java.util.List;

@SuppressWarnings("unused")
public class FollowTracksWrapper extends BaseWrapper<FollowTracksWrapper.Data> {

    public static class Data {
        public int totalSize;
        public int pageSize;
        public int currentPage;
        public List<FollowTrackWrapper> content;
    }

}
