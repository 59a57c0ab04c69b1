/*
 * Response envelope whose data lists text sections. Each SectionWrapper converts its title and
 * content into an AlbumIntroduction.Section.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.album.AlbumIntroduction;

import java.util.List;

public class AlbumIntroductionWrapper extends BaseWrapper<AlbumIntroductionWrapper.Data> {

    public static class SectionWrapper implements Convertible<AlbumIntroduction.Section> {

        public String title;

        public String content;

        @Override
        public AlbumIntroduction.Section convert() {
            // The title comes first in the constructor, then the content.
            return new AlbumIntroduction.Section(title, content);
        }
    }

    public static class Data {

        public List<SectionWrapper> textPictures;

    }

}
