/*
 * Holds the data for one menu entry: a tag, title, icon string, style and text color for a built
 * item, or a ready-made custom view, plus an optional click callback. Most fields are public, so
 * any code holding an instance can read or change them directly.
 */
package com.ximalaya.ting.android.hybridview.view;

import android.view.View;

import com.ximalaya.ting.android.hybridview.NoProguard;

public class MenuItemHolder implements NoProguard {
    public View            _selfView;
    public CrossFadeIcon   _crossFadeIcon;
    public String          itemTag;
    public String          icon;
    public int             style;
    public CharSequence    title;
    /**
     * ARGB with full alpha; items that never call setTextColor keep it.
     */
    public int textColor = 0xffffffff;//白色
    private OnMenuItemClickedListener mOnMenuItemClickedListener;

    public MenuItemHolder(String tag, CharSequence title, String icon,
                          int style) {
        itemTag = tag;
        this.title = title;
        this.icon = icon;
        this.style = style;
    }

    public MenuItemHolder(String tag, CharSequence title, String icon,
                          int style, OnMenuItemClickedListener listener) {
        itemTag = tag;
        this.title = title;
        this.icon = icon;
        this.style = style;

        mOnMenuItemClickedListener = listener;
    }

    /**
     * Custom-view form: title and icon stay null and style stays 0.
     */
    public MenuItemHolder(String tag, View view) {
        itemTag = tag;
        _selfView = view;
    }

    public OnMenuItemClickedListener getOnMenuItemClickedListener() {
        return mOnMenuItemClickedListener;
    }

    public void setOnMenuItemClickedListener(
            OnMenuItemClickedListener onMenuItemClickedListener) {
        mOnMenuItemClickedListener = onMenuItemClickedListener;
    }

    /**
     * Only replaces the stored string; nothing here redraws a view.
     */
    public void replaceIcon(String icon){

        this.icon = icon;
    }

    /**
     * Does nothing when no listener has been set.
     */
    public void onMenuItemClicked() {

        if (mOnMenuItemClickedListener != null)
            mOnMenuItemClickedListener.onMenuItemClicked();
    }
    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public interface OnMenuItemClickedListener {
        void onMenuItemClicked();
    }
}
