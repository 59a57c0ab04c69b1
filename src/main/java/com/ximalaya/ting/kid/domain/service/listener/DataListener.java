/*
 * A single callback with no arguments, carrying no data, only the fact of the change.
 */
package com.ximalaya.ting.kid.domain.service.listener;

/**
 * Hears that an account data source's data changed.
 */
public interface DataListener {
    void onDataChanged();
}
