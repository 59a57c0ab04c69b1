/*
 * One home section holding banners, home albums, untyped items, a ui style code and a sort order,
 * all filled through setters. HomeStyledSection extends it with layout values.
 */
package com.ximalaya.ting.kid.domain.model.column;

import com.ximalaya.ting.kid.domain.model.album.HomeAlbum;

import java.util.List;

public class HomeSection {

    private List<Banner> banners;
    private List<HomeAlbum> albums;
    /**
     * Raw objects, so elements of any type may appear here.
     */
    private List<Object> items;
    private int uiStyle;
    private int sortOrder;

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }

    public void setAlbums(List<HomeAlbum> albums) {
        this.albums = albums;
    }

    public void setUiStyle(int uiStyle) {
        this.uiStyle = uiStyle;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setItems(List<Object> items) {
        this.items = items;
    }
}
