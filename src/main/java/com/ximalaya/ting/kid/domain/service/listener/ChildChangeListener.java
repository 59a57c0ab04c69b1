/*
 * A single callback with no arguments, carrying no children or selection, only the fact of the
 * change.
 */
package com.ximalaya.ting.kid.domain.service.listener;

/**
 * Hears that the session's children or selected child changed.
 */
public interface ChildChangeListener {
    void onChildChanged();
}
