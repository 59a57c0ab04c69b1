/*
 * A TrackedDialog implementation holding a title, plus a Builder that wraps an
 * AlertDialog.Builder. The setters for checked, ignore, page id and layout name do nothing, so
 * FireworkBaseDialogFragment's hand-off has no effect on it. Only getRealTitle responds,
 * converting the title field to a string, or null when the field is unset.
 */
package com.ximalaya.ting.android.firework.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class CompatAlertDialog implements TrackedDialog {

    public static class Builder<T extends Builder> {
        private Context context;
        private AlertDialog.Builder dialogBuilder;

        public Builder(Context context) {
            dialogBuilder = new AlertDialog.Builder(context);
            this.context = context;
        }

    }

    private CharSequence title;


    private CompatAlertDialog() {
    }

    @Override
    public String getRealTitle() {
        return title != null ? title.toString() : null;
    }

    @Override
    public void setChecked(boolean checked) {
    }

    @Override
    public void setIgnore(boolean ignore) {
    }

    @Override
    public void setPageId(String pageId) {

    }

    @Override
    public void setDlgTitle(String dlgTitle) {

    }

}
