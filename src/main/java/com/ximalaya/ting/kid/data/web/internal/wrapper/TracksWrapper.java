/*
 * Response wrapper for one page of tracks, with page counters and TrackWrapper records.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import java.util.List;

public class TracksWrapper extends BaseWrapper<TracksWrapper.Data> {
    public static class Data {
        public int currentPage;
        public int pageSize;
        public int totalSize;
        public List<TrackWrapper> trackRecordList;
    }
}
