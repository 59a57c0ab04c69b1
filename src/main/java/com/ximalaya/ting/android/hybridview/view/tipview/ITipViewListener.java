/*
 * Each callback passes the TipView itself, so one listener can serve several; onHide also gives
 * the state that was left.
 */
package com.ximalaya.ting.android.hybridview.view.tipview;

/**
 * Told when the tip view over a page changes what it shows.
 */
public interface ITipViewListener {
    void onShowLoading(TipView tipView);

    void onHide(int lastState, TipView tipView);

    void onShowError(int errorCode, String errorMsg, TipView tipView);
}
