/*
 * Response envelope for a column content list whose mixed entries convert to ColumnItem by their
 * type tag.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.column.Banners;
import com.ximalaya.ting.kid.domain.model.column.ColumnItem;
import com.ximalaya.ting.kid.domain.model.column.HomeBackground;

import java.util.List;

@SuppressWarnings("unused")
public class ColumnItemsWrapper extends BaseWrapper<ColumnItemsWrapper.Data> {

    public static class Data {

        public List<Mix> contentList;

        /**
         * Stays true unless a value is assigned.
         */
        public boolean isLast = true;

        public long totalCount;

    }

    public static class Mix implements Convertible<ColumnItem> {

        public String type;

        public List<BannerWrapper> bigPicList;

        public AlbumWrapper album;

        public AlbumPackageWrapper theme;

        @Override
        public ColumnItem convert() {
            // "theme" converts theme. "bigPic" wraps the converted banners in a Banners with 1 and
            // a fresh HomeBackground. "album" converts album. Any other type gives null, and a
            // null type throws.
            if (type.equals("theme")) {
                return theme.convert();
            } else if (type.equals("bigPic")) {
                return new Banners(1, new HomeBackground(), bulkConvert(bigPicList));
            } else if (type.equals("album")) return album.convert();
            return null;
        }
    }
}
