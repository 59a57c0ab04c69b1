/*
 * The page drives this layer through paired show and hide calls, for full-page loading and for
 * component loading. It reports download progress through publishProcess and shows errors with
 * separate button and close listeners. setLoadingView lets the host swap the loading animation and
 * reports, as a boolean, whether the new one was taken; setTipViewListener receives the state
 * changes.
 */
package com.ximalaya.ting.android.hybridview.view.tipview;

import android.view.View;

import com.ximalaya.ting.android.hybridview.component.CompPage;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.view.ILoadingView;

/**
 * The layer over a hybrid page that shows loading, component download progress and errors.
 */
public interface TipView {
    void showLoading();

    void hideLoading();

    void showCompLoading(String tip);

    void hideCompLoading();

    void publishProcess(int progress, long totalSize);

    void showOldCompEntrance(Component compInfo, CompPage currentPage, View.OnClickListener clickListener);

    void showError(int errorCode, String errorMsg, View.OnClickListener errorBtnListener, View.OnClickListener errorCloseListener);

    void hide();

    boolean setLoadingView(ILoadingView loadingView);

    void setTipViewListener(ITipViewListener tipViewListener);

    View getView();
}
