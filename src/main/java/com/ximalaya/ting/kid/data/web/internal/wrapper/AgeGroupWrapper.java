/*
 * Copies the id, name and display name into a new AgeGroup, in that constructor order.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.account.AgeGroup;

@SuppressWarnings("unused")
public class AgeGroupWrapper implements Convertible<AgeGroup> {

    public long ageGroupId;

    public String name;

    public String displayName;

    @Override
    public AgeGroup convert() {
        return new AgeGroup(ageGroupId, name, displayName);
    }

}
