/*
 * Immutable bundle of what the share page of a user's reading shows: the like count, the album,
 * the followed track, the recording info and the share link. All are fixed at construction and
 * held as given.
 */
package com.ximalaya.ting.kid.domain.model.share;

import com.ximalaya.ting.kid.domain.model.album.Album;
import com.ximalaya.ting.kid.domain.model.record.RecordUgcSampleInfo;
import com.ximalaya.ting.kid.domain.model.upload.FollowTrack;

/**
 * What a shared reading recording shows: likes, the album, the reading and its share link.
 */
public class UgcShareDetail {

    private final long likeCount;
    private final Album album;
    private final FollowTrack followTrack;
    private final RecordUgcSampleInfo ugcInfo;
    private final String shareUrl;

    public UgcShareDetail(long likeCount, Album album, FollowTrack followTrack,
                          RecordUgcSampleInfo ugcInfo, String shareUrl) {
        this.likeCount = likeCount;
        this.album = album;
        this.followTrack = followTrack;
        this.ugcInfo = ugcInfo;
        this.shareUrl = shareUrl;
    }
}
