/*
 * A banner group used as one column item: its uiType code, a home background, and a read-only list
 * of banners.
 */
package com.ximalaya.ting.kid.domain.model.column;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class Banners implements ColumnItem, Serializable {

    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_LOOP = 2;

    /**
     * uiType=1表示单图, uiType=2表示轮播图
     */
    public final int uiType;

    public final HomeBackground homeBg;
    public final List<Banner> banners;

    public Banners(int uiType, HomeBackground homeBg, List<Banner> banners) {
        this.uiType = uiType;
        this.homeBg = homeBg;
        // Wraps the list without copying it. A null list throws NullPointerException, and later
        // edits to the passed list show through.
        this.banners = Collections.unmodifiableList(banners);
    }
}
