/*
 * Immutable page of results: a read-only list view, a more-pages flag and an overall count.
 */
package com.ximalaya.ting.kid.domain.model.common;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class Items<T> implements Serializable {
    
    public final List<T> items;
    public final boolean hasMore;
    public final long totalCount;
    
    public Items(List<T> items, boolean hasMore, long totalCount) {
        // Wraps the caller's list as a view without copying it; a null list throws.
        this.items = Collections.unmodifiableList(items);
        this.hasMore = hasMore;
        this.totalCount = totalCount;
    }
}
