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
    int total;

    /**
     * The parameter order puts pageSize before pageNum, unlike the field order.
     */
    public PageInfo(int pageSize, int pageNum, boolean hasMore, List<Object> items) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.hasMore = hasMore;
        this.items = items;
    }

    /**
     * A page as the paged answers give it: the current page, the total count, the page size.
     */
    public PageInfo(int pageNum, int total, int pageSize) {
        this.pageNum = pageNum;
        this.total = total;
        this.pageSize = pageSize;
    }
}
