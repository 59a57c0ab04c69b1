/*
 * Converts a textbook recommendation block into a HomeSection. RecommendCWrapper uses it for entry
 * types 10 and 11 and also reads its moreText and moreLink.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.recommend;

import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.column.HomeSection;

import java.util.Collections;
import java.util.List;

public class RecommendTextBookRecommendWrapper implements Convertible<HomeSection> {
  public int uiType;
  public int column = 1;

  public String moreText;
  public String moreLink;

  public BannersWrapper banner;

  public List<Object> items = Collections.emptyList();

  @Override
  public HomeSection convert() {
    HomeSection homeSection = new HomeSection();
    homeSection.setSortOrder(column);
    // A missing or zero uiType becomes style 1.
    homeSection.setUiStyle(uiType == 0 ? 1 : uiType);
    homeSection.setItems(items);

    // Only the banners of the nested wrapper are kept; its background and UI type are dropped.
    if (banner != null) {
      homeSection.setBanners(banner.convert().banners);
    }

    return homeSection;
  }
}
