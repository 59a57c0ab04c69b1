/*
 * Deserialized track record that convert turns into a domain Track through its builder, copying
 * most fields one to one. A few values are adapted on the way: playCount is widened to long, and
 * the sample setter is called first with whether sampleDuration is non-zero and then with
 * isTryOut.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.track.Track;

public class TrackWrapper implements Convertible<Track> {
    public long trackUid;
    public long trackSourceId;
    public String title;
    public int no;
    public int status;
    public int duration;
    public String createdAt;
    public boolean isPaid;
    public boolean hasUgcRecord;
    public boolean isFree;
    public boolean isTryOut;
    public int aacv164Size;
    public int aacv224Size;
    public int playCount;
    public int vipType;
    public long recordId;
    public int totalLength;
    public int sampleDuration;
    public int recordType;
    public int hasRichIntro;
    public long albumId;
    public boolean isAuthorized;
    public boolean isVideo;

    @Override
    public Track convert() {
        return Track.createBuilder()
                .setNeedCharge(isPaid)
                .setSample(sampleDuration !=0)
                .setSample(isTryOut)
                .setType(vipType)
                .setId(trackSourceId)
                .setName(title)
                .setDuration(duration)
                .setCreateTime(createdAt)
                .setVideo(isVideo)
                .setAlbumId(albumId)
                .setRecordId(recordId)
                .setHasRichIntro(hasRichIntro)
                .setSampleDuration(sampleDuration)
                .setPlayTimes((long) playCount)
                .setEpisodeNo(no)
                .setTotalLength(totalLength)
                .setAacv164Size(aacv164Size)
                .setAacv224Size(aacv224Size)
                .setRecordType(recordType)
                .setHasUgcRecord(hasUgcRecord)
                .build();
    }
}
