/*
 * Bridges the player's current item to a play-history record. PlayingRecord holds the playing
 * track and album, and its fill methods copy parts of it into a PlayRecord builder. Each fill
 * method returns the record, so the calls chain. The builder is passed in rather than kept, so the
 * caller owns it and decides the order of fills and when to build.
 */
package com.ximalaya.ting.kid.domain.model.userdata;

/**
 * What is playing now, as the player reports it for the play history.
 */
public class PlayingInfo {

    /**
     * The playing track and its album; fills a play-record builder step by step.
     */
    public static class PlayingRecord {
        private long albumId;
        private long recordId;
        private long trackId;
        private int vipType;
        /**
         * True until set otherwise; nothing in this class changes it.
         */
        private boolean zh = true;
        private int labelType;
        private String trackName;
        private String albumName;
        private String coverImageUrl;
        private int trackIndex;
        private int duration;
        private int breakSecond;
        private Extra extra;

        public long getAlbumId() {
            return albumId;
        }

        public long getRecordId() {
            return recordId;
        }

        public long getTrackId() {
            return trackId;
        }

        public int getVipType() {
            return vipType;
        }

        public boolean isZh() {
            return zh;
        }

        public int getLabelType() {
            return labelType;
        }

        public Extra getExtra() {
            return extra;
        }

        /**
         * Copies only the display and position fields. Ids, VIP type and label type are not
         * written here, and the on-shelf state is left to fillExtra.
         */
        public PlayingRecord fillBuilder(PlayRecord.PlayRecordBuilder builder) {
            builder.setTrackName(trackName)
                    .setAlbumName(albumName)
                    .setCoverImageUrl(coverImageUrl)
                    .setTrackIndex(trackIndex)
                    .setDuration(duration)
                    .setBreakSecond(breakSecond);
            return this;
        }

        /**
         * A record without extra counts as on shelf.
         */
        public PlayingRecord fillExtra(PlayRecord.PlayRecordBuilder builder, Extra extra) {
            // A null extra counts as on shelf; otherwise its onShelf flag decides, and that flag
            // defaults to true. The extra passed in is used, not the record's own extra field.
            builder.setOnShelf(extra == null || extra.onShelf);
            return this;
        }

        public PlayingRecord fillPlayRecordType(PlayRecord.PlayRecordBuilder builder, int playRecordType) {
            builder.setPlayRecordType(playRecordType);
            return this;
        }
    }

    /**
     * Album state that comes with the playing record.
     */
    public static class Extra {
        /**
         * Defaults to true, so a freshly made Extra also reads as on shelf.
         */
        public boolean onShelf = true;
    }
}
