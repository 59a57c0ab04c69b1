/*
 * A flat record of a subscribed track and its album, copied field by field into a SubscribeTrack.
 * It extends BaseWrapper typed on SubscribeTrack, but convert reads only this class's own fields,
 * not the inherited data.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.upload;

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.common.Tag;
import com.ximalaya.ting.kid.domain.model.track.SubscribeTrack;

import java.util.List;

public class SubscribeTrackWrapper extends BaseWrapper<SubscribeTrack> implements Convertible<SubscribeTrack> {

    public long trackId;
    public long albumId;
    public long sourceId;
    public long albumUid;
    public String title;
    public String shortIntro;
    public String coverPath;
    public int vipType;
    public long recordId;
    public String recordTitle;
    public long recordDuration;
    public int recordIsPaid;
    public boolean recordIsTryOut;
    public int recordStatus;
    /**
     * tags already holds domain Tag objects, so it passes through without conversion and is shared
     * by reference.
     */
    public List<Tag> tags;
    /**
     * The boolean isPaid and the int recordIsPaid are separate values, and each is set separately
     * below.
     */
    public boolean isPaid;
    public int recordNo;
    public int recordVipType;
    public int recordAacv164Size;
    public int recordAacv224Size;
    public int playCount;
    public int hasRichIntro;
    public boolean recordIsDelete;
    public String playPath;

    @Override
    public SubscribeTrack convert() {
        // Each of the 24 fields is copied once. Only isPaid uses a setter (setPaid) whose name
        // differs from its field, and setter order does not follow field order, so a new field
        // needs a matching setter call here.
        SubscribeTrack subscribeTrack = new SubscribeTrack();
        subscribeTrack.setAlbumId(albumId);
        subscribeTrack.setSourceId(sourceId);
        subscribeTrack.setAlbumUid(albumUid);
        subscribeTrack.setTitle(title);
        subscribeTrack.setShortIntro(shortIntro);
        subscribeTrack.setCoverPath(coverPath);
        subscribeTrack.setRecordId(recordId);
        subscribeTrack.setRecordTitle(recordTitle);
        subscribeTrack.setRecordDuration(recordDuration);
        subscribeTrack.setRecordIsPaid(recordIsPaid);
        subscribeTrack.setRecordIsTryOut(recordIsTryOut);
        subscribeTrack.setRecordStatus(recordStatus);
        subscribeTrack.setTags(tags);
        subscribeTrack.setPaid(isPaid);
        subscribeTrack.setRecordAacv164Size(recordAacv164Size);
        subscribeTrack.setRecordAacv224Size(recordAacv224Size);
        subscribeTrack.setTrackId(trackId);
        subscribeTrack.setRecordNo(recordNo);
        subscribeTrack.setRecordVipType(recordVipType);
        subscribeTrack.setPlayCount(playCount);
        subscribeTrack.setRecordIsDelete(recordIsDelete);
        subscribeTrack.setPlayPath(playPath);
        subscribeTrack.setVipType(vipType);
        subscribeTrack.setHasRichIntro(hasRichIntro);
        return subscribeTrack;
    }
}
