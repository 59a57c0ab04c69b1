/*
 * The listener passed in receives the outcome of the refresh the app performs.
 */
package com.ximalaya.ting.android.hybridview;

/**
 * Set by the app: fetches the current component list and hands it to HybridAPI.updateComp.
 */
public interface ToRefreshCompListener {
    void refresh(RefreshResultListener listener);
}
