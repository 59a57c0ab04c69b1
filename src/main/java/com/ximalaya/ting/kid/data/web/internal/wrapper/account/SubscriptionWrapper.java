/*
 * Converts a subscribed album record into a domain ReadingRecord through its builder, copying most
 * fields directly and turning two integer codes into booleans.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.account;

import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.userdata.ReadingRecord;

public class SubscriptionWrapper implements Convertible<ReadingRecord>{
    public long albumId;
    public long albumUid;
    public String title;
    public int albumType;
    public String coverPath;
    public int isFinished;
    public boolean isPaid;  // 是否是付费专辑
    public long lastTrackUpAt;
    public String lastUpTrackTitle;
    public String shortIntro;
    public String richIntro;
    public int status;      // unshelf专辑. 1: 已下架
    public int vipType;
    public int labelType;

    @Override
    public ReadingRecord convert() {
        return ReadingRecord.createBuilder()
                .setAlbumId(albumId)
                .setAlbumUid(albumUid)
                .setTitle(title)
                .setAlbumType(albumType)
                .setCoverPath(coverPath)
                .setFinished(isFinished == 1)
                .setPaid(isPaid)
                .setLastTrackUpAt(lastTrackUpAt)
                .setLastUpTrackTitle(lastUpTrackTitle)
                .setShortIntro(shortIntro)
                .setRichIntro(richIntro)
                .setOffShelf(status == 1)
                .setVipType(vipType)
                .setLabelType(labelType)
                .build();
    }
}
