/*
 * Response envelope whose data holds a list of AgeGroupWrapper entries, each convertible to
 * AgeGroup.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import java.util.List;

@SuppressWarnings("unused")
public class AgeGroupsWrapper extends BaseWrapper<AgeGroupsWrapper.Data> {

    public static class Data {

        public List<AgeGroupWrapper> ageGroupList;

    }

}
