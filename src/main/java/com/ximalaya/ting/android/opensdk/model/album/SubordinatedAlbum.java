/*
 * Plain bean pairing an album id and title. Track.updateBaseInfoByTrack copies the reference, so
 * both tracks then share one object.
 */
package com.ximalaya.ting.android.opensdk.model.album;

/** The album a track belongs to. */
public class SubordinatedAlbum {
    private long albumId;
    private String albumTitle;

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }
}
