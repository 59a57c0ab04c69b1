/*
 * Response wrapper for one page of read records, carrying the page number, page size, total size
 * and the records as FollowTrackWrapper items.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.data.web.internal.wrapper.upload.FollowTrackWrapper;

import java.util.List;

public class ReadingsWrapper extends BaseWrapper<ReadingsWrapper.Data>  {
    public static class Data {
        public int currentPage;
        public int pageSize;
        public int totalSize;
        public List<FollowTrackWrapper> readRecordVOList;
    }
}
