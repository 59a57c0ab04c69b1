/*
 * Response wrapper whose payload converts into a domain share detail, converting the nested album
 * and read-record wrappers while passing the like count, sample info and share URL through
 * unchanged.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.data.web.internal.wrapper.upload.FollowTrackWrapper;
import com.ximalaya.ting.kid.domain.model.record.RecordUgcSampleInfo;
import com.ximalaya.ting.kid.domain.model.share.UgcShareDetail;

public class UgcShareDetailWrapper extends BaseWrapper<UgcShareDetailWrapper.Data> {
    public static class Data implements Convertible<UgcShareDetail> {
        public long likeCount;
        public AlbumWrapper albumInfo;
        public FollowTrackWrapper readInfo;
        public RecordUgcSampleInfo ugcInfo;
        public String shareUrl;

        @Override
        public UgcShareDetail convert() {
            // albumInfo and readInfo must be non-null because convert is called on each; ugcInfo
            // and shareUrl are passed on without any check.
            return new UgcShareDetail(likeCount, albumInfo.convert(), readInfo.convert(), ugcInfo, shareUrl);
        }
    }
}
