/*
 * Holds a banner block's background settings, UI type and BannerV2Wrapper items, and converts them
 * into a Banners model. RecommendCWrapper and RecommendTextBookRecommendWrapper both convert it
 * but keep only the resulting banners.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.recommend;

import com.ximalaya.ting.kid.data.web.internal.wrapper.BannerV2Wrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.column.Banners;
import com.ximalaya.ting.kid.domain.model.column.HomeBackground;

import java.util.Collections;
import java.util.List;

public class BannersWrapper implements Convertible<Banners> {

    private int bgType;

    public int getBgType() {
        return this.bgType;
    }

    public void setBgType(int bgType) {
        this.bgType = bgType;
    }

    private String bgInvoke;

    public String getBgInvoke() {
        return this.bgInvoke;
    }

    public void setBgInvoke(String bgInvoke) {
        this.bgInvoke = bgInvoke;
    }

    private int uiType;

    public int getUiType() {
        return this.uiType;
    }

    public void setUiType(int uiType) {
        this.uiType = uiType;
    }

    /**
     * Starts as an empty list, so convert still has a list to bulk-convert when the JSON omits
     * items.
     */
    private List<BannerV2Wrapper> items = Collections.emptyList();

    public List<BannerV2Wrapper> getItems() {
        return this.items;
    }

    public void setItems(List<BannerV2Wrapper> items) {
        this.items = items;
    }

    @Override
    public Banners convert() {
        HomeBackground homeBackground = new HomeBackground();
        // bgInvoke becomes the background image URL and bgType its type, the same mapping
        // HomeBgWrapper and RecommendCWrapper.Mix use.
        homeBackground.setImageUrl(bgInvoke);
        homeBackground.setType(bgType);
        return new Banners(uiType, homeBackground, BaseWrapper.bulkConvert(items));
    }
}
