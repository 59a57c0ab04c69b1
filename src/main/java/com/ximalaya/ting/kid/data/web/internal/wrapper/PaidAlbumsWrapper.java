package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.paging.Page;

import java.util.List;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class PaidAlbumsWrapper extends BaseWrapper<PaidAlbumsWrapper.Data> implements Convertible<Page> {

    public static class Data {

        List<Object> content;

        boolean last;

        int pageNo;

        int pageSize;

    }

    @Override
    public Page convert() {
        // Content is passed through as raw objects. A null data throws NullPointerException.
        return new Page(data.pageNo, data.pageSize, data.last, data.content);
    }
}
