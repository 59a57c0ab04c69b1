/*
 * Response envelope that converts itself into an AlbumBundle of guide text, album detail and first
 * track.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.data.web.internal.wrapper.content.TracksWrapperV2;
import com.ximalaya.ting.kid.domain.model.album.AlbumBundle;
import com.ximalaya.ting.kid.domain.model.track.Track;

public class NewerRecommendAlbumInfoWrapper extends BaseWrapper<NewerRecommendAlbumInfoWrapper.Data> implements Convertible<AlbumBundle> {

    public static class Data {
        public AlbumDetailWrapper albumDetail;

        public TracksWrapperV2.Data trackRecordResponse;

        /**
         * Empty unless a value is assigned.
         */
        public String guideIntroduction = "";
    }

    @Override
    public AlbumBundle convert() {

        // Needs data, albumDetail and trackRecordResponse to be set, and at least one entry in the
        // converted track data. The first entry is cast to Track.
        return new AlbumBundle(data.guideIntroduction,
                data.albumDetail.convert(),
                (Track) data.trackRecordResponse.convert().getData().get(0));
    }
}
