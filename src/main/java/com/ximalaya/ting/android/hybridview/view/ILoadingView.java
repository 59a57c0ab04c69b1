/*
 * Four calls: show the animation, hide it, ask whether it is showing, and get the View that draws
 * it.
 */
package com.ximalaya.ting.android.hybridview.view;

import android.view.View;

/**
 * The animation shown while a page loads.
 */
public interface ILoadingView {
    void showLoading();

    void hideLoading();

    boolean isShowing();

    View getView();
}
