/*
 * Response envelope whose data lists ColumnWrapper categories, each convertible to Column.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import java.util.List;

@SuppressWarnings("unused")
public class ColumnsWrapper extends BaseWrapper<ColumnsWrapper.Data> {


    public static class Data {

        public List<ColumnWrapper> categoryList;

    }
}
