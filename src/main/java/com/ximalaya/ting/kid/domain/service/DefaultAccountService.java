/*
 * Account service that keeps no account state of its own: every query reads the data source, and
 * every change writes to it and then tells the registered account listeners. Refresh and logout
 * pass a wrapping callback to the data source, so listeners hear of success before the caller
 * does. ServiceManager builds one of these over its data source and hands it out under several
 * names.
 */
package com.ximalaya.ting.kid.domain.service;

import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The account service over an account data source: the data source keeps the state, this class
 * tells the listeners.
 */
class DefaultAccountService implements Repo {

    private final AccountDataSource dataSource;
    /**
     * Copy-on-write, so a listener may add or remove listeners while being notified, and a
     * listener added twice is kept only once.
     */
    private final Set<com.ximalaya.ting.kid.domain.service.listener.AccountListener> listeners = new CopyOnWriteArraySet<>();

    DefaultAccountService(AccountDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public Account getCurrentAccount() {
        return dataSource.getAccount();
    }

    @Override
    public boolean isLoggedIn() {
        return dataSource.isLoggedIn();
    }

    @Override
    public Child getSelectedChild() {
        return dataSource.getSelectedChild();
    }

    @Override
    public boolean isPreviewMode() {
        return dataSource.isPreviewMode();
    }

    @Override
    public boolean isPreviewAccount() {
        Account account = getCurrentAccount();
        // A null account, as before login, counts as not a preview account rather than causing a
        // failure.
        return account != null && account.isPreviewModeEnabled();
    }

    @Override
    public void updateBasicInfo(Account.BasicInfo basicInfo) {
        // Stores first, then notifies, so listeners that read the account see the new info.
        dataSource.setAccountInfo(basicInfo);
        notifyAccountChanged();
    }

    @Override
    public void updateThirdPartyInfos(List<Account.ThirdPartyUserInfo> infos, boolean notify) {
        // The flag also goes to the data source; with notify false, no listener is told here.
        dataSource.updateBindStatus(infos, notify);
        if (notify) {
            notifyAccountChanged();
        }
    }

    @Override
    public void addChild(Child child) {
        dataSource.setDefaultChild(child);
        notifyAccountChanged();
    }

    @Override
    public void addAccountListener(com.ximalaya.ting.kid.domain.service.listener.AccountListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeAccountListener(com.ximalaya.ting.kid.domain.service.listener.AccountListener listener) {
        listeners.remove(listener);
    }

    @Override
    public ApiCallbacks.Cancelable refreshAccount(ApiCallbacks.Callback2<Void> callback) {
        // The caller's callback is wrapped: success notifies listeners first, and errors pass
        // straight through without notifying anyone.
        return dataSource.refreshAccount(notifyingAccountChanged(callback));
    }

    @Override
    public ApiCallbacks.Cancelable logout(final ApiCallbacks.Callback2<Void> callback) {
        return dataSource.logout(notifyingAccountChanged(callback));
    }

    /** Tells the account listeners once the call succeeds, then hands the result on to the callback. */
    private ApiCallbacks.Callback2<Void> notifyingAccountChanged(final ApiCallbacks.Callback2<Void> callback) {
        // The wrapper keeps the empty onCancel and onComplete defaults, so those two events never
        // reach the caller's callback.
        return new ApiCallbacks.Callback2<Void>() {
            @Override
            public void onSuccess(Void data) {
                notifyAccountChanged();
                // A null callback is allowed: listeners are still told on success, and errors are
                // simply dropped.
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(Throwable cause) {
                if (callback != null) {
                    callback.onError(cause);
                }
            }
        };
    }

    private void notifyAccountChanged() {
        // Runs the listeners on the calling thread in the order they were added. A listener that
        // throws stops the rest, and the exception reaches the caller.
        for (com.ximalaya.ting.kid.domain.service.listener.AccountListener listener : listeners) {
            listener.onAccountChanged();
        }
    }
}
