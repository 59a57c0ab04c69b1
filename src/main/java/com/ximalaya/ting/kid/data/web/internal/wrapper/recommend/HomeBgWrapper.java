/*
 * Builds a HomeBackground whose type comes from bgType and whose image URL comes from bgInvoke.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.recommend;

import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.column.HomeBackground;

public class HomeBgWrapper implements Convertible<HomeBackground> {
    private int bgType;
    private String bgInvoke;

    @Override
    public HomeBackground convert() {
        HomeBackground homeBackground = new HomeBackground();
        homeBackground.setType(bgType);
        homeBackground.setImageUrl(bgInvoke);
        return homeBackground;
    }
}
