/*
 * Callback the firework dialog calls on the back key instead of dismissing.
 */
package com.ximalaya.ting.android.firework.view;

public interface OnBackKeyListener {
    /**
     * 按下了返回键
     */
    void onBackPressed();
}
