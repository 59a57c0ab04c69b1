/*
 * Process-wide registry of authorization listeners, reached through getInstance; the single
 * instance is created when the class loads.
 */
package com.ximalaya.ting.kid.domain.service;

import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.account.Account;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the listeners of resource authorization (a purchase that unlocks a resource) and of VIP authorization.
 */
public class AuthorizationService {

    public interface OnAuthorizationChangedListener {
        void onResourceAuthorizationChanged(ResId resourceId, boolean isAuthorized);

        void onVipAuthorizationChanged(Account account);
    }

    private static final AuthorizationService INSTANCE = new AuthorizationService();

    /**
     * Copy-on-write set: adding the same listener twice keeps one entry, and iterating it while
     * listeners are being added never throws ConcurrentModificationException.
     */
    private final Set<OnAuthorizationChangedListener> listeners = new CopyOnWriteArraySet<>();

    public static AuthorizationService getInstance() {
        return INSTANCE;
    }

    public void addOnAuthorizationChangedListener(OnAuthorizationChangedListener listener) {
        listeners.add(listener);
    }
}
