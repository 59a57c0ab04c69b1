package com.ximalaya.ting.kid.domain.model.paging;

import java.util.List;

/**
 * One page of untyped items.
 */
public class PageInfo {

    int pageNum;
    int pageSize;
    boolean hasMore;
    List<Object> items;

    /**
     * The parameter order puts pageSize before pageNum, unlike the field order.
     */
    public PageInfo(int pageSize, int pageNum, boolean hasMore, List<Object> items) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.hasMore = hasMore;
        this.items = items;
    }
}
