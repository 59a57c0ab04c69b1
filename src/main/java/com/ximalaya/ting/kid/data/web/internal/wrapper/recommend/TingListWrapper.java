/*
 * Converts a listening-list entry into a Highlight. typeId becomes the rank, and the tingListList
 * items pass through unconverted.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.recommend;

import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.column.Highlight;

import java.util.List;

public class TingListWrapper implements Convertible<Highlight> {

    private int typeId;

    private String title;

    private String subTitle;

    private List<Object> tingListList;

    @Override
    public Highlight convert() {
        Highlight highlight = new Highlight();
        highlight.setRank(typeId);
        highlight.setTitle(title);
        highlight.setSubtitle(subTitle);
        highlight.setItems(tingListList);
        return highlight;
    }
}
