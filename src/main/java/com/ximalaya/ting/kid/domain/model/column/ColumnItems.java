/*
 * A list of column items with a has-more flag and a total, all handed unchanged to the generic
 * Items base.
 */
package com.ximalaya.ting.kid.domain.model.column;

import com.ximalaya.ting.kid.domain.model.common.Items;

import java.io.Serializable;
import java.util.List;

public class ColumnItems extends Items<ColumnItem> implements Serializable {

    public ColumnItems(List<ColumnItem> items, boolean hasMore, long total) {
        super(items, hasMore, total);
    }
}
