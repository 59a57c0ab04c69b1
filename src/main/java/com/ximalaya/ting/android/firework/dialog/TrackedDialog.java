/*
 * Lets callers tag a dialog with a page id and title, or mark it so the show-time gate is skipped.
 */
package com.ximalaya.ting.android.firework.dialog;

public interface TrackedDialog {
    void setIgnore(boolean ignore);

    void setPageId(String pageId);

    void setDlgTitle(String title);

    void setChecked(boolean checked);

    String getRealTitle();
}
