/*
 * Implementers must supply onAccountChanged; onAccountStateChanged has an empty default body.
 */
package com.ximalaya.ting.kid.domain.service.listener;

/**
 * Hears that the logged-in account changed (login, logout, new profile data).
 */
public interface AccountListener {
    void onAccountChanged();

    default void onAccountStateChanged() {
    }
}
