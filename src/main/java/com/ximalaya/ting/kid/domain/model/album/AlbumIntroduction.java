/*
 * Holds the sections of an album introduction; each section is an immutable pair of a title and
 * its content text.
 */
package com.ximalaya.ting.kid.domain.model.album;

/**
 * The introduction of an album, in sections of a title and its content.
 */
public class AlbumIntroduction {

    public static class Section {
        public final String title;
        public final String content;

        public Section(String title, String content) {
            this.title = title;
            this.content = content;
        }
    }
}
