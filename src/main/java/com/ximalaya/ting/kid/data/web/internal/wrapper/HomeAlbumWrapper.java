/*
 * Converts a home-page album entry into a HomeAlbum, which holds the usual album fields plus an
 * optional track. convert() first builds a Track from the nested SimpleTrack's id and title, or
 * uses null when there is none. It then fills the HomeAlbum builder with the album fields and
 * attaches that track last, before buildHomeAlbum.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.album.HomeAlbum;
import com.ximalaya.ting.kid.domain.model.track.Track;

import java.util.List;

@SuppressWarnings("unused")
public class HomeAlbumWrapper implements Convertible<HomeAlbum> {

    /**
     * Minimal track holder; only its id and title reach the built Track.
     */
    private static class SimpleTrack {

        long trackId;

        String trackTitle;
    }

    public String action;

    public int actionType;

    public long albumId;

    public boolean isFree;

    public boolean isAuthorized;

    public boolean isRead;

    public String recSrc;

    public String recTrack;

    public int offset;

    public String coverPath;

    public String createAt;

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

    public int labelType;

    public long albumUid;

    public List<TagWrapper> tagList;

    public boolean subscribe;

    SimpleTrack track;

    @Override
    public HomeAlbum convert() {
        // A missing track leaves the HomeAlbum with a null track rather than an empty Track.
        Track track = (this.track != null) ?
                Track.createBuilder()
                        .setId(this.track.trackId)
                        .setName(this.track.trackTitle)
                        .build()
                : null;
        // The cast restores the HomeAlbumBuilder type after the shared setters, so that setTrack
        // and buildHomeAlbum can follow in the chain. A null tagList gives null tags, and offset
        // and vipType reach the builder as position and type.
        return ((HomeAlbum.HomeAlbumBuilder) new HomeAlbum.HomeAlbumBuilder()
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
                .setTags(BaseWrapper.bulkConvert(tagList))
                .setUid(albumUid)
                .setAlbumName(title)
                .setSubscribe(subscribe)
                .setAction(action)
                .setActionType(actionType)
                .setLabelType(labelType))
                .setTrack(track)
                .buildHomeAlbum();
    }
}
