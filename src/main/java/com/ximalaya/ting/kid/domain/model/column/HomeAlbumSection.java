/*
 * A list of home albums plus a has-more flag. hasMore is a boxed Boolean, so it can be null, which
 * is distinct from false.
 */
package com.ximalaya.ting.kid.domain.model.column;

import com.ximalaya.ting.kid.domain.model.album.HomeAlbum;

import java.util.List;

public class HomeAlbumSection {

    private Boolean hasMore;
    private List<HomeAlbum> albums;

    public void setHasMore(Boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setAlbums(List<HomeAlbum> albums) {
        this.albums = albums;
    }
}
