/*
 * Converts a category id and name into a Column, in that constructor order.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.column.Column;

@SuppressWarnings("unused")
public class ColumnWrapper implements Convertible<Column> {

    public long categoryId;

    public String categoryName;

    @Override
    public Column convert() {
        return new Column(categoryId, categoryName);
    }
}
