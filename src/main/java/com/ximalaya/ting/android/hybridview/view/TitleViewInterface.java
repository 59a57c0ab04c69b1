/*
 * A hybrid page uses this contract to set its title text, reach the bar's view and progress bar,
 * and show or hide a close control.
 */
package com.ximalaya.ting.android.hybridview.view;

import android.view.View;
import android.widget.ProgressBar;

import com.ximalaya.ting.android.hybridview.NoProguard;

/**
 * The title bar of a hybrid page.
 */
public interface TitleViewInterface extends NoProguard {
    void setTitle(String title);

    View titleView();

    ProgressBar getProgressBar();

    void setShowClose();

    void hideShowClose();
}
