/*
 * A single shared instance, reached through getInstance, keeps its VIP listeners in a
 * copy-on-write set.
 */
package com.ximalaya.ting.kid.domain.service;

import com.ximalaya.ting.kid.domain.model.account.Account;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the listeners of the account's VIP authorization.
 */
public class VipManager {

    public interface VipListener {
        void onVipAuthorizationChanged(Account account);
    }

    private static final VipManager INSTANCE = new VipManager();

    /**
     * A listener added twice is held once, and iteration walks a snapshot, so a removal never
     * disturbs a pass already in progress.
     */
    private final Set<VipListener> listeners = new CopyOnWriteArraySet<>();

    public static VipManager getInstance() {
        return INSTANCE;
    }

    public void removeVipListener(VipListener listener) {
        listeners.remove(listener);
    }
}
