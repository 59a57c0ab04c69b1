/*
 * Combines the read view of AccountHolder and the write view of AccountRepository with child
 * selection, listeners, refresh and logout. The default methods are alternate names that forward
 * to the abstract ones, so an implementation writes each behaviour only once.
 */
package com.ximalaya.ting.kid.domain.service;

import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.repository.AccountRepository;

/**
 * Keeps the logged-in account and its child, and tells listeners when they change.
 */
public interface AccountService extends AccountHolder, AccountRepository {

    /**
     * Adds nothing to the listener type it extends. Either kind can be registered, since the add
     * and remove methods take the base type.
     */
    interface AccountListener extends com.ximalaya.ting.kid.domain.service.listener.AccountListener {
    }

    boolean isLoggedIn();

    Child getSelectedChild();

    void addChild(Child child);

    void addAccountListener(com.ximalaya.ting.kid.domain.service.listener.AccountListener listener);

    void removeAccountListener(com.ximalaya.ting.kid.domain.service.listener.AccountListener listener);

    ApiCallbacks.Cancelable refreshAccount(ApiCallbacks.Callback2<Void> callback);

    /**
     * Clears the account locally whether or not the server call succeeds; a null callback is
     * allowed.
     */
    ApiCallbacks.Cancelable logout(ApiCallbacks.Callback2<Void> callback);

    /**
     * Logs out with a null callback, so the outcome is reported to no caller.
     */
    default void logout() {
        logout(null);
    }

    default Account getAccount() {
        return getCurrentAccount();
    }

    default boolean hasLogin() {
        return isLoggedIn();
    }

    /**
     * Forwards to isPreviewAccount, which asks about the account, not to isPreviewMode.
     */
    default boolean hasPreviewPermission() {
        return isPreviewAccount();
    }

    default void setBasicInfo(Account.BasicInfo basicInfo) {
        updateBasicInfo(basicInfo);
    }

    default void setChild(Child child) {
        addChild(child);
    }
}
