/*
 * An album on the home page that may carry one track. Its title becomes the track's name whenever
 * a track is present. HomeAlbumBuilder's build routes to buildHomeAlbum.
 */
package com.ximalaya.ting.kid.domain.model.album;

import com.ximalaya.ting.kid.domain.model.track.Track;

import java.io.Serializable;

public class HomeAlbum extends Album implements Serializable {

    public Track track;

    @Override
    public String getTitle() {
        // With no track, falls back to the album name from Album.getTitle.
        if (track != null) {
            return track.name;
        }
        return super.getTitle();
    }

    private HomeAlbum(HomeAlbumBuilder builder) {
        super(builder);
        track = builder.track;
    }

    /**
     * setTrack returns HomeAlbumBuilder, but inherited setters return AlbumBuilder, so call
     * setTrack before them in a chain.
     */
    public static class HomeAlbumBuilder extends AlbumBuilder {

        private Track track;

        @Override
        public Album build() {
            return buildHomeAlbum();
        }

        public HomeAlbumBuilder setTrack(Track track) {
            this.track = track;
            return this;
        }

        public HomeAlbum buildHomeAlbum() {
            return new HomeAlbum(this);
        }
    }
}
