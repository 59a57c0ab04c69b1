/*
 * Turns a response holding one age group into an AgeGroup by delegating to the nested
 * AgeGroupWrapper.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.account.AgeGroup;

@SuppressWarnings("unused")
public class AgeGroupInfoWrapper implements Convertible<AgeGroup> {

    public AgeGroupWrapper data;

    @Override
    public AgeGroup convert() {
        return data.convert();
    }

}
