/*
 * Parses one page of recommended albums and converts its album list into HomeAlbum models.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.recommend;

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.data.web.internal.wrapper.HomeAlbumWrapper;
import com.ximalaya.ting.kid.domain.model.album.HomeAlbum;

import java.util.List;

public class RecommendFeedWrapper extends BaseWrapper<RecommendFeedWrapper.Data> {

    public static class Data implements Convertible<List<HomeAlbum>> {
        private int uiType;
        public int pageSize;
        public int totalSize;
        public int currentPage;
        public boolean isLast;
        public int column;

        public List<HomeAlbumWrapper> albumList;

        @Override
        public List<HomeAlbum> convert() {
            // Only albumList reaches the result; the paging, uiType and column fields are parsed
            // but not used in the conversion.
            return bulkConvert(albumList);
        }

    }

}
