/*
 * Read-only view of the account, for code that only needs to look; AccountService extends it.
 */
package com.ximalaya.ting.kid.domain.service;

import com.ximalaya.ting.kid.domain.model.account.Account;

/**
 * Read access to the logged-in account.
 */
public interface AccountHolder {
    Account getCurrentAccount();

    boolean isPreviewMode();

    boolean isPreviewAccount();
}
