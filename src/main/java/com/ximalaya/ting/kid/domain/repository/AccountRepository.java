/*
 * Write view of the account, extended by AccountService and implemented by DefaultAccountService.
 */
package com.ximalaya.ting.kid.domain.repository;

import com.ximalaya.ting.kid.domain.model.account.Account;

import java.util.List;

/**
 * Where the login flow writes what the passport returned.
 */
public interface AccountRepository {
    void updateBasicInfo(Account.BasicInfo basicInfo);

    /**
     * With notify false, DefaultAccountService stores the infos without telling account listeners.
     */
    void updateThirdPartyInfos(List<Account.ThirdPartyUserInfo> infos, boolean notify);
}
