/*
 * Implements Convertible for ColumnItem, but convert returns null for every instance.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.column.ColumnItem;

@SuppressWarnings("unused")
public class ColumnItemWrapper implements Convertible<ColumnItem> {

    @Override
    public ColumnItem convert() {

        return null;
    }
}
