/*
 * Response wrapper for one page of subscribed tracks, with paging counters, a last-page flag and
 * the SubscribeTrackWrapper entries.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.data.web.internal.wrapper.upload.SubscribeTrackWrapper;

import java.util.List;

public class SubscribeTracksWrapper extends BaseWrapper<SubscribeTracksWrapper.Data> {
    public static class Data {
        public int totalSize;
        public int pageSize;
        public int pageNo;
        public boolean last;
        public List<SubscribeTrackWrapper> content;
    }
}
