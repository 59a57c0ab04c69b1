/*
 * Track entry of a scene playlist, carrying its own data plus a summary of its album. It is filled
 * only through the Builder: call builder, chain the with methods in any order, then call build.
 */
package com.ximalaya.ting.kid.domain.model.scene;

/**
 * A track of a scene playlist.
 */
public class SceneTrack {

    private String albumCoverPath;
    private long albumId;
    private String albumShortInfo;
    private String albumTitle;
    private long albumUid;
    private int duration;
    private boolean tryOut;
    private int no;
    private int hasRichIntro;
    private int status;
    private String title;
    private long trackSourceId;
    private String viewTitle;
    private int vipType;

    /**
     * Creates a fresh builder, and therefore a fresh track, on every call; builders are not
     * shared.
     */
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Every with method writes into this single instance, and fields never set keep their Java
         * defaults of 0, false or null. Since build returns this same object, one builder yields
         * one track, and with calls made later still change it.
         */
        private final SceneTrack built = new SceneTrack();

        public Builder withAlbumCoverPath(String albumCoverPath) {
            built.albumCoverPath = albumCoverPath;
            return this;
        }

        public Builder withAlbumId(long albumId) {
            built.albumId = albumId;
            return this;
        }

        public Builder withAlbumShortInfo(String albumShortInfo) {
            built.albumShortInfo = albumShortInfo;
            return this;
        }

        public Builder withAlbumTitle(String albumTitle) {
            built.albumTitle = albumTitle;
            return this;
        }

        public Builder withAlbumUid(long albumUid) {
            built.albumUid = albumUid;
            return this;
        }

        public Builder withDuration(int duration) {
            built.duration = duration;
            return this;
        }

        public Builder withTryOut(boolean tryOut) {
            built.tryOut = tryOut;
            return this;
        }

        public Builder withNo(int no) {
            built.no = no;
            return this;
        }

        public Builder withHasRichIntro(int hasRichIntro) {
            built.hasRichIntro = hasRichIntro;
            return this;
        }

        public Builder withStatus(int status) {
            built.status = status;
            return this;
        }

        public Builder withTitle(String title) {
            built.title = title;
            return this;
        }

        public Builder withTrackSourceId(long trackSourceId) {
            built.trackSourceId = trackSourceId;
            return this;
        }

        public Builder withViewTitle(String viewTitle) {
            built.viewTitle = viewTitle;
            return this;
        }

        public Builder withVipType(int vipType) {
            built.vipType = vipType;
            return this;
        }

        /**
         * Does no validation: a track with no title or album id is returned as it is.
         */
        public SceneTrack build() {
            return built;
        }
    }
}
