/*
 * Reduces the search carousel response to just the item titles, in list order.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.search;

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.search.SearchCarouselItem;

import java.util.ArrayList;
import java.util.List;

public class SearchCarouselWrapper extends BaseWrapper<SearchCarouselWrapper.Data>
        implements Convertible<List<String>> {

    @Override
    public List<String> convert() {
        // The list is presized to the source size. convert reads data.searchCarouselS directly, so
        // both the payload and its list must be present; three items yield their three titles in
        // the same order.
        List<String> titles = new ArrayList<>(data.searchCarouselS.size());
        for (SearchCarouselItem item : data.searchCarouselS) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    static class Data {
        private List<SearchCarouselItem> searchCarouselS;
    }
}
