/*
 * Converts a frequently played entry into a FrequentlyPlaying through its builder. It carries the
 * album, track, cover, playback position, payment and label fields.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.column.FrequentlyPlaying;

@SuppressWarnings("unused")
public class FrequentlyPlayingWrapper implements Convertible<FrequentlyPlaying> {

    public long albumId;

    /**
     * Passed to the builder as the album name.
     */
    public String title;

    /**
     * Passed to the builder as the duration.
     */
    public int length;

    public int vipType;

    public int albumType;

    public int labelType;

    public long trackId;

    public String coverPath;

    public boolean isPaid;

    /**
     * Passed unchanged through setBreakSecond.
     */
    public int breakSecond;

    @Override
    public FrequentlyPlaying convert() {
        return FrequentlyPlaying.createBuilder()
                .setAlbumId(albumId)
                .setAlbumName(title)
                .setDuration(length)
                .setVipType(vipType)
                .setAlbumType(albumType)
                .setTrackId(trackId)
                .setCoverImageUrl(coverPath)
                .setBreakSecond(breakSecond)
                .setPaid(isPaid)
                .setLabelType(labelType)
                .build();
    }
}
