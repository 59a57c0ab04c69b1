/*
 * Converts one album entry from a list response into an Album through the Album builder. It copies
 * identity, display, counter, recommendation and action fields, and converts the tags.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.album.Album;

import java.util.List;

@SuppressWarnings("unused")
public class AlbumWrapper implements Convertible<Album> {

    public long albumId;

    public boolean isFree;

    public boolean isAuthorized;

    public boolean isRead;

    public String recSrc;

    public String recTrack;

    /**
     * Reaches the builder as the album's position, not under its own name.
     */
    public int offset;

    public String coverPath;

    public String createAt;

    /**
     * Reaches the builder through setType, so the Album's type is this VIP code.
     */
    public int vipType;

    public String shortIntro;

    public String richIntro;

    public int trackCount;

    public long playCount;

    public int isFinished;

    public String title;

    public boolean isPaid;

    public boolean isDeleted;

    public int sourceType;

    public long sourceId;

    public int albumType;

    public long albumUid;

    public List<TagWrapper> tagList;

    public boolean subscribe;

    public String action;

    public int actionType;

    public int labelType;

    @Override
    public Album convert() {
        // A null tagList gives null tags, because bulkConvert returns null for null input. Each
        // setter call is independent, so their order does not matter.
        return Album.createBuilder()
                .setAlbumId(albumId)
                .setReadSupported(isRead)
                .setRecSrc(recSrc)
                .setRecTrack(recTrack)
                .setPosition(offset)
                .setCoverImageUrl(coverPath)
                .setCreateTime(createAt)
                .setType(vipType)
                .setBriefIntro(shortIntro)
                .setTrackCount(trackCount)
                .setPlayTimes(playCount)
                .setAlbumType(albumType)
                .setLabelType(labelType)
                .setTags(BaseWrapper.bulkConvert(tagList))
                .setUid(albumUid)
                .setAlbumName(title)
                .setSubscribe(subscribe)
                .setAction(action)
                .setActionType(actionType)
                .build();
    }

}
