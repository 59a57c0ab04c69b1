/*
 * Extends the domain basic-info type with response status fields, so convert returns this same
 * object, status fields included, without copying.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.account;

import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.account.Account;

public class BasicInfoWrapper extends Account.BasicInfo implements Convertible<Account.BasicInfo>{
    public boolean success;
    public int ret;
    public String msg;
    public String checkUUID;
    public String checkCodeUrl;

    @Override
    public Account.BasicInfo convert() {
        return this;
    }
}
