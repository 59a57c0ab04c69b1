/*
 * Unwraps the ageView list from the response; Gson has already parsed its elements as AgePageView
 * objects.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.recommend;

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.column.AgePageView;

import java.util.Collections;
import java.util.List;

public class AgePageViewsWrapper extends BaseWrapper<AgePageViewsWrapper.Data>
        implements Convertible<List<AgePageView>> {
    static class Data {
        List<AgePageView> ageView;
    }

    @Override
    public List<AgePageView> convert() {
        // A missing list becomes an immutable empty list; otherwise the parsed list itself is
        // returned, not a copy.
        return data.ageView == null ? Collections.emptyList() : data.ageView;
    }

}
