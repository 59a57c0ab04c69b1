/*
 * A single callback with no arguments, so it reports only that the account changed and not what it
 * changed to.
 */
package com.ximalaya.ting.kid.domain.service.listener;

/**
 * Hears that the session's account changed.
 */
public interface AccountChangeListener {
    void onAccountChanged();
}
