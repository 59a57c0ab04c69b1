/*
 * Carries no details; the receiver must read the new data itself.
 */
package com.ximalaya.ting.android.routeservice.base;

/**
 * Told when the data a service keeps, such as the play history, has changed.
 */
public interface IXmDataChangedCallback {

    void onDataChanged();
}
