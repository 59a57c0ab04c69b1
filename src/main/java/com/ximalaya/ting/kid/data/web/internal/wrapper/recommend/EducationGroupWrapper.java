/*
 * Parses education column groups and normalizes them so callers always get non-null lists.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.recommend;

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.column.ColumnEntryList;

import java.util.Collections;
import java.util.List;

public class EducationGroupWrapper extends BaseWrapper<EducationGroupWrapper.Data> {

    public static class Data implements Convertible<List<ColumnEntryList>> {
        public List<ColumnEntryList> groups;

        @Override
        public List<ColumnEntryList> convert() {
            // A missing groups list gives an immutable empty list.
            if (groups == null) {
                return Collections.emptyList();
            }
            // Groups are changed in place: each null entries becomes an immutable empty list, and
            // the same list object is returned.
            for (ColumnEntryList group : groups) {
                if (group.entries == null) {
                    group.entries = Collections.emptyList();
                }
            }
            return groups;
        }
    }
}
