/*
 * Parses a paged home feed whose content is a list of mixed entries and turns each Mix into a
 * HomePage. Each Mix carries the union of the fields that any entry kind may use. convert copies
 * the shared header fields and the background, then itemType picks the one block to fill. Entries
 * of types 1 and 12 keep their items as raw JSON, which is parsed into a type chosen by itemType.
 * Nested wrappers such as HomePartitionWrapper, BannersWrapper and
 * RecommendTextBookRecommendWrapper are converted along the way.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.recommend;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.kid.data.web.internal.http.ResultCallback;
import com.ximalaya.ting.kid.data.web.internal.wrapper.BannerV2Wrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.data.web.internal.wrapper.HomeAlbumWrapper;
import com.ximalaya.ting.kid.domain.model.column.ColumnEntry;
import com.ximalaya.ting.kid.domain.model.column.ColumnSpacer;
import com.ximalaya.ting.kid.domain.model.column.HomeAlbumSection;
import com.ximalaya.ting.kid.domain.model.column.HomeBackground;
import com.ximalaya.ting.kid.domain.model.column.HomePage;
import com.ximalaya.ting.kid.domain.model.column.HomeSection;
import com.ximalaya.ting.kid.domain.model.column.HomeStyledSection;
import com.ximalaya.ting.kid.domain.model.column.HomeYouZanImage;
import com.ximalaya.ting.kid.domain.model.column.InfoCard;
import com.ximalaya.ting.kid.domain.model.column.SectionList;
import com.ximalaya.ting.kid.domain.model.column.TextBookGradeTermAndBook;
import com.ximalaya.ting.kid.domain.model.column.YouZanBlock;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RecommendCWrapper extends BaseWrapper<RecommendCWrapper.Data> {

    public static class Data {
        public int pageSize;
        public int totalSize;
        public int currentPage;
        public boolean isLast;
        public Map<String, String> groupMap;
        public TextBookGradeTermAndBook termAndGradeInfo;

        /**
         * Defaults to an empty list, so a response without content has nothing to iterate.
         */
        public List<Mix> content = Collections.emptyList();
    }

    static class Mix implements Convertible<HomePage> {
        int itemType;
        int pageId;
        String title;
        int currentPage;
        int pageSize;
        boolean hasMore;
        String itemId;
        int viewId;
        String viewCoverUrl;

        ColumnSpacer educationBook;

        int term;
        int grade;
        int groupId;
        String groupTitle;

        String dataTag;
        String moreText;
        String moreLink;
        BannersWrapper banner;
        int bgType;
        String bgInvoke;

        /**
         * The empty default keeps bulkConvert and the size check in case 2 working when an entry
         * has no partitions.
         */
        List<HomePartitionWrapper> homePartitionList = Collections.emptyList();

        List<HomeAlbumWrapper> mostListens = Collections.emptyList();
        List<HomeAlbumWrapper> albumList = Collections.emptyList();
        /**
         * column defaults to 1 and is passed as the sort order in cases 6, 7 and 9.
         */
        int column = 1;
        int uiType;
        boolean isLast;

        RecommendTextBookRecommendWrapper recommend;
        List<Object> ranks;

        List<TingListWrapper> tingListList = Collections.emptyList();

        @Override
        public HomePage convert() {
            HomePage homePage = new HomePage();
            homePage.itemType = itemType;
            homePage.pageId = pageId;
            homePage.title = title;
            homePage.moreLink = moreLink;
            homePage.moreText = moreText;
            homePage.itemId = itemId;
            homePage.dataTag = dataTag;
            homePage.viewId = viewId;

            // Every entry gets a background, even when bgType and bgInvoke were absent and still
            // hold 0 and null.
            HomeBackground homeBackground = new HomeBackground();
            homeBackground.setType(bgType);
            homeBackground.setImageUrl(bgInvoke);
            homePage.setHomeBackground(homeBackground);

            // itemType selects which block of the page this entry fills
            switch (itemType) {
                case 1: //banner
                    // items is parsed here as a list of BannerV2Wrapper and then converted.
                    // Without items, the page gets an empty banner list instead of null.
                    if (items != null) {
                        homePage.setBanners(bulkConvert((List<BannerV2Wrapper>) ResultCallback.gson.fromJson(items, new TypeToken<List<BannerV2Wrapper>>(){}.getType())));
                        break;
                    }
                    homePage.setBanners(Collections.emptyList());
                    break;
                case 2:
                    SectionList sectionList = new SectionList();
                    sectionList.setSections(bulkConvert(homePartitionList));
                    // The total is never below 1: no partitions gives 1, and three partitions give
                    // 3.
                    sectionList.setTotal(homePartitionList.size() == 0 ? 1 : homePartitionList.size());
                    homePage.setSectionList(sectionList);
                    break;
                case 3:
                    HomeAlbumSection albumSection = new HomeAlbumSection();
                    albumSection.setHasMore(hasMore);
                    albumSection.setAlbums(bulkConvert(albumList));
                    homePage.setAlbumSection(albumSection);
                    break;
                case 4:
                    homePage.setHomeAlbums(bulkConvert(mostListens));
                    break;
                case 5:
                    InfoCard infoCard = new InfoCard();
                    infoCard.setText(viewCoverUrl);
                    homePage.setInfoCard(infoCard);
                    break;
                case 6:
                case 7:
                    // Types 6 and 7 build the same HomeSection. Only the banners of the nested
                    // BannersWrapper are kept; its background and UI type are dropped.
                    HomeSection homeSection = new HomeSection();
                    homeSection.setUiStyle(uiType);
                    homeSection.setSortOrder(column);
                    if (banner != null) {
                        homeSection.setBanners(banner.convert().banners);
                    }
                    homeSection.setAlbums(bulkConvert(albumList));
                    homePage.setHomeSection(homeSection);
                    break;
                case 8:
                    // Ranks pass through as raw objects, with no conversion.
                    homePage.setItems(ranks);
                    break;
                case 9:
                    HomeStyledSection homeStyledSection = new HomeStyledSection();
                    homeStyledSection.setAlbums(bulkConvert(albumList));
                    homeStyledSection.setUiStyle(uiType);
                    homeStyledSection.setSortOrder(column);
                    // This style reuses paging and id fields as layout values: isLast becomes
                    // showTitle, currentPage and pageSize the top and bottom padding, and pageId
                    // and viewId the start and end margins.
                    homeStyledSection.setShowTitle(isLast);
                    homeStyledSection.setPaddingTop(currentPage);
                    homeStyledSection.setPaddingBottom(pageSize);
                    homeStyledSection.setMarginStart(pageId);
                    homeStyledSection.setMarginEnd(viewId);
                    homePage.setHomeStyledSection(homeStyledSection);
                    break;
                case 10:
                case 11:
                    ColumnEntry columnEntry = new ColumnEntry();
                    columnEntry.term = term;
                    columnEntry.grade = grade;
                    columnEntry.groupTitle = groupTitle;
                    columnEntry.groupId = groupId;
                    columnEntry.isMoreGroup = isMoreGroup;
                    columnEntry.educationBook = educationBook;
                    // When a recommend block is present, its moreText and moreLink replace the
                    // page values set above, even when they are null.
                    if (recommend != null) {
                        columnEntry.recommend = recommend.convert();
                        homePage.moreText = recommend.moreText;
                        homePage.moreLink = recommend.moreLink;
                    }
                    homePage.setColumnEntry(columnEntry);
                    break;
                case 12: //有赞
                    // Without items no YouZanBlock is set, unlike case 1, which sets an empty
                    // banner list.
                    if (items != null) {
                        List<HomeYouZanImage> youZanImages = ResultCallback.gson.fromJson(items, new TypeToken<List<HomeYouZanImage>>(){}.getType());
                        YouZanBlock youZanBlock = new YouZanBlock();
                        youZanBlock.images = youZanImages;
                        youZanBlock.type = type;
                        homePage.setYouZanBlock(youZanBlock);
                    }
                    break;
            }
            // An itemType outside the listed cases matches nothing in the switch, so that page
            // carries only the header fields and the background.
            return homePage;
        }

        /**
         * type and items are read only by the banner and YouZan cases above; items stays raw JSON
         * until itemType decides what to parse it as.
         */
        int type;
        JsonArray items;

        /**
         * isMoreGroup is copied into the ColumnEntry for types 10 and 11.
         */
        boolean isMoreGroup;
    }
}
