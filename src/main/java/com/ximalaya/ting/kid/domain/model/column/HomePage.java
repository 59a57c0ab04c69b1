/*
 * Aggregates what one home page result can hold: background, banners, section list, album section,
 * home albums, an info card, a column entry, a YouZanBlock, a plain or styled section, and untyped
 * items. Paging, title and share values come alongside these. The nested objects are private and
 * reachable here only through setters, while paging, titles and share values are public fields.
 */
package com.ximalaya.ting.kid.domain.model.column;

import com.ximalaya.ting.kid.domain.model.album.HomeAlbum;

import java.util.List;

public class HomePage {
    private HomeBackground homeBackground;
    private List<Banner> banners;
    private SectionList sectionList;
    private HomeAlbumSection albumSection;
    private List<HomeAlbum> homeAlbums;
    private InfoCard infoCard;
    private HomeSection section;
    /**
     * Untyped elements, so a reader must check each element's type before use.
     */
    private List<Object> items;
    private HomeStyledSection styledSection;
    private ColumnEntry columnEntry;
    private YouZanBlock youZanBlock;
    /**
     * Public paging values, assigned directly rather than through setters; each stays 0 until set.
     */
    public int total;
    public int pageNum;
    public int pageSize;
    public String title;
    public String subtitle;

    /**
     * 分享标题
     */
    public String shareTitle;

    /**
     * Share image address, used together with shareTitle and shareUrl.
     */
    public String shareImage;

    /**
     * 分享链接
     */
    public String shareUrl;

    public void setHomeBackground(HomeBackground homeBackground) {
        this.homeBackground = homeBackground;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }

    public void setSectionList(SectionList sectionList) {
        this.sectionList = sectionList;
    }

    public void setHomeAlbums(List<HomeAlbum> homeAlbums) {
        this.homeAlbums = homeAlbums;
    }

    public void setSection(HomeSection section) {
        this.section = section;
    }

    public void setItems(List<Object> items) {
        this.items = items;
    }

    public void setStyledSection(HomeStyledSection styledSection) {
        this.styledSection = styledSection;
    }

    public void setAlbumSection(HomeAlbumSection albumSection) {
        this.albumSection = albumSection;
    }

    public void setColumnEntry(ColumnEntry columnEntry) {
        this.columnEntry = columnEntry;
    }

    public void setInfoCard(InfoCard infoCard) {
        this.infoCard = infoCard;
    }

    public void setYouZanBlock(YouZanBlock youZanBlock) {
        this.youZanBlock = youZanBlock;
    }
}
