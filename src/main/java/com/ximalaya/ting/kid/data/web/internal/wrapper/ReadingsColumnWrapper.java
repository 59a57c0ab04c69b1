/*
 * Response wrapper for a page of albums that turns its payload into domain column items. It
 * converts each album in list order and inverts the last-page flag into a has-more flag.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.column.ColumnItem;
import com.ximalaya.ting.kid.domain.model.column.ColumnItems;

import java.util.ArrayList;
import java.util.List;

public class ReadingsColumnWrapper extends BaseWrapper<ReadingsColumnWrapper.Data> {
    public static class Data {
        /**
         * Defaults to true, so a payload that leaves this flag unset reads as the final page.
         */
        public boolean isLast = true;
        public List<AlbumWrapper> contentList;
        public long totalCount;
    }
    public ColumnItems toColumnItems(){
        List<ColumnItem> columnItems = new ArrayList<>();
        // contentList must be non-null here or the loop throws NullPointerException; an empty list
        // yields no items.
        for(AlbumWrapper albumWrapper : data.contentList){
            columnItems.add(albumWrapper.convert());
        }
        // Example: isLast false with totalCount 42 gives items marked as having more pages and a
        // total of 42.
        return new ColumnItems(columnItems, !data.isLast, data.totalCount);
    }
}
