/*
 * Paged response envelope that converts itself into a PageInfo of untyped content.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.paging.PageInfo;

import java.util.List;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class PaidAlbumsWrapper extends BaseWrapper<PaidAlbumsWrapper.Data> implements Convertible<PageInfo> {

    public static class Data {

        List<Object> content;

        boolean last;

        int pageNo;

        int pageSize;

    }

    @Override
    public PageInfo convert() {
        // The third argument inverts last: last false gives true, and last true gives false.
        return new PageInfo(data.pageSize, data.pageNo, !data.last, data.content);
    }
}
