/*
 * An Android AlertDialog subclass whose show() asks FireworkManager whether it may appear before
 * it displays. It builds a NativeDialog from the page id and dialog title, and after showing it
 * records and registers the show with DialogUtil. While the dialog is up, the FireworkManager
 * showing flag is raised, and dismiss() lowers it. The nested Builder sends every standard setter
 * through generic apply* methods, so subclass builders can chain calls and keep their own type.
 * buildDialog() then copies the builder's tracking fields onto the new dialog.
 */
package com.ximalaya.ting.android.firework.dialog;

import android.app.AlertDialog;
import android.app.MySysAlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ximalaya.ting.android.firework.DialogUtil;
import com.ximalaya.ting.android.firework.FireworkManager;
import com.ximalaya.ting.android.firework.model.NativeDialog;
import com.ximalaya.ting.android.time.TimeProvider;

class XmBaseAlertDialog extends MySysAlertDialog implements TrackedDialog {
    /**
     * When true, show() skips the gate and the record and register steps, but it still raises the
     * showing flag.
     */
    private boolean ignore = false;
    /**
     * Has the same effect on show() as ignore, but it is set only through setChecked; the builder
     * never copies it.
     */
    private boolean checked = false;
    /**
     * This id and dlgTitle identify the dialog to DialogUtil and to the NativeDialog, and either
     * may be null until show() fills both from DialogUtil.findDialogInfo.
     */
    private String pageId;
    private String dlgTitle;
    /**
     * Title text captured by the builder so that getRealTitle can report it.
     */
    private CharSequence title;
    /**
     * Passed to DialogUtil.initDialog on the gated path; only buildDialog assigns it.
     */
    private boolean cancelable;

    protected XmBaseAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void show() {
        // Any exception is swallowed, so show() always returns normally. If the exception comes
        // after setDialogShowing(true), the flag stays raised until dismiss() runs.
        try {
            // The bypass path shows at once with no gate, frequency update, registration or
            // record, but it still marks a dialog as showing.
            if (ignore || checked) {
                super.show();
                FireworkManager.getInstance().setDialogShowing(true);
            } else {
                // initDialog runs before the id is computed, and it runs even when the gate later
                // refuses the dialog.
                DialogUtil.initDialog(getContext(), this, cancelable, pageId, dlgTitle);

                // The id is derived from pageId and dlgTitle as they are now, which may still be
                // null, because the findDialogInfo fallback runs only after the dialog is shown.
                final String xsType = DialogUtil.getDialogId(pageId, dlgTitle);
                NativeDialog advice = new NativeDialog(DialogUtil.getDialogCode(xsType), pageId, xsType, getRealTitle(), dlgTitle);
                // On refusal, show() returns without showing the window or raising the flag, and
                // nothing is registered or recorded.
                if (!FireworkManager.getInstance().canShow(advice)) {
                    return;
                }
                // The flag is raised before super.show(), so it is already set while the window is
                // being attached.
                FireworkManager.getInstance().setDialogShowing(true);
                super.show();

                // The shared last-show time moves only for dialogs the NativeDialog reports as
                // counted by frequency.
                if (advice.isInFrequency()) {
                    FireworkManager.getInstance().updateLastShowTime(TimeProvider.currentTime());
                }
                if (!ignore && !checked) {
                    // fall back to the page info resolved from the dialog itself
                    if ((pageId == null || dlgTitle == null)) {
                        // Index 0 is taken as the page id and index 1 as the title. Both must be
                        // non-null, or the earlier values are kept, even if they are null.
                        String[] params = DialogUtil.findDialogInfo(this);
                        if (params != null && params[0] != null && params[1] != null) {
                            pageId = params[0];
                            dlgTitle = params[1];
                        }
                    }

                    // Registration and the show record use the values after the fallback, so a
                    // dialog built without ids can still be recorded under the ids resolved from
                    // itself.
                    DialogUtil.registerDialog(pageId, dlgTitle, this);
                    DialogUtil.recordDialogShow(pageId, dlgTitle, TimeProvider.currentTime());
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void dismiss() {
        // The flag is cleared on every dismiss, including for a dialog whose show() was refused
        // and that never appeared.
        super.dismiss();
        FireworkManager.getInstance().setDialogShowing(false);
    }

    @Override
    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }

    @Override
    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    @Override
    public void setDlgTitle(String title) {
        this.dlgTitle = title;
    }

    @Override
    public String getRealTitle() {
        // Returns the builder's title as a String, or null when no title was applied or the
        // resource lookup failed. It feeds the NativeDialog's title slot.
        return title != null ? title.toString() : null;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * The self-bounded T lets a subclass builder chain apply* calls and get its own type back.
     * Each apply* casts the result of the parent setter to T, without checking.
     */
    public static class Builder<T extends XmBaseAlertDialog.Builder> extends MySysAlertDialog.Builder {
        private boolean ignore;
        private Context context;
        private String pageId;
        private String dlgTitle;
        private CharSequence title;
        private boolean cancelable;

        public Builder(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * The title is stored here as well as passed to the parent setter, because only this copy
         * reaches the dialog's title field.
         */
        public T applyTitle(CharSequence title) {
            this.title = title;
            return (T) super.setTitle(title);
        }

        /**
         * The text is resolved at once so getRealTitle has a String. If the resource is missing,
         * the previous title is kept, and the id is still passed to the parent setter.
         */
        public T applyTitleRes(int titleId) {
            try {
                this.title = this.context.getText(titleId);
            } catch (Resources.NotFoundException e) {
            }
            return (T) super.setTitle(titleId);
        }

        public T applyMessage(CharSequence message) {
            return (T) super.setMessage(message);
        }

        public T applyMessageRes(int messageId) {
            return (T) super.setMessage(messageId);
        }

        public T applyIcon(int iconId) {
            return (T) super.setIcon(iconId);
        }

        public T applyIconDrawable(Drawable icon) {
            return (T) super.setIcon(icon);
        }

        public T applyView(View view) {
            return (T) super.setView(view);
        }

        public T applyPositiveButton(CharSequence textId, DialogInterface.OnClickListener listener) {
            return (T) super.setPositiveButton(textId, listener);
        }

        public T applyPositiveButtonRes(int textId, DialogInterface.OnClickListener listener) {
            return (T) super.setPositiveButton(textId, listener);
        }

        public T applyNeutralButton(CharSequence textId, DialogInterface.OnClickListener listener) {
            return (T) super.setNeutralButton(textId, listener);
        }

        public T applyNeutralButtonRes(int textId, DialogInterface.OnClickListener listener) {
            return (T) super.setNeutralButton(textId, listener);
        }

        public T applyNegativeButton(CharSequence textId, DialogInterface.OnClickListener listener) {
            return (T) super.setNegativeButton(textId, listener);
        }

        public T applyNegativeButtonRes(int textId, DialogInterface.OnClickListener listener) {
            return (T) super.setNegativeButton(textId, listener);
        }

        public T applyOnDismissListener(DialogInterface.OnDismissListener listener) {
            return (T) super.setOnDismissListener(listener);
        }

        public T applyCancelable(boolean cancelable) {
            return (T) super.setCancelable(cancelable);
        }

        public T applyItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            return (T) super.setItems(items, listener);
        }

        public T applyItemsRes(int items, DialogInterface.OnClickListener listener) {
            return (T) super.setItems(items, listener);
        }

        public T applySingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            return (T) super.setSingleChoiceItems(items, checkedItem, listener);
        }

        public T applySingleChoiceItemsRes(int items, int checkedItem, DialogInterface.OnClickListener listener) {
            return (T) super.setSingleChoiceItems(items, checkedItem, listener);
        }

        public T applyMultiChoiceItemsRes(int items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
            return (T) super.setMultiChoiceItems(items, checkedItems, listener);
        }

        public T applyMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
            return (T) super.setMultiChoiceItems(items, checkedItems, listener);
        }

        /**
         * The parent's a() is called here, not this class's override, so the call does not loop
         * back. The cast relies on a(Context, int) below, which returns newDialog's
         * XmBaseAlertDialog.
         */
        public XmBaseAlertDialog buildDialog() {
            XmBaseAlertDialog dialog = (XmBaseAlertDialog) super.a();
            dialog.pageId = this.pageId;
            dialog.dlgTitle = this.dlgTitle;
            dialog.cancelable = this.cancelable;
            dialog.ignore = this.ignore;
            dialog.title = this.title;
            return dialog;
        }

        /**
         * This is the factory hook, sent to newDialog so that subclasses only need to override
         * newDialog.
         */
        @Override
        protected MySysAlertDialog a(Context context, int theme) {
            return newDialog(context, theme);
        }

        /**
         * Override this to return a subclass dialog; buildDialog still copies the tracking fields
         * onto it.
         */
        protected XmBaseAlertDialog newDialog(Context context, int theme) {
            return new XmBaseAlertDialog(context, theme);
        }

        /**
         * create() and a() both lead to buildDialog, so the tracking fields are copied whichever
         * entry point a caller uses.
         */
        @Override
        public AlertDialog create() {
            return buildDialog();
        }

        @Override
        public MySysAlertDialog a() {
            return buildDialog();
        }

        /**
         * The platform setters send calls back to the apply* methods. Those call super.setX
         * directly, which avoids these overrides and so cannot recurse. Routing setTitle this way
         * is what records the title.
         */
        @Override
        public AlertDialog.Builder setCancelable(boolean cancelable) {
            return applyCancelable(cancelable);
        }

        @Override
        public AlertDialog.Builder setIcon(int iconId) {
            return applyIcon(iconId);
        }

        @Override
        public AlertDialog.Builder setIcon(Drawable icon) {
            return applyIconDrawable(icon);
        }

        @Override
        public AlertDialog.Builder setItems(int items, DialogInterface.OnClickListener listener) {
            return applyItemsRes(items, listener);
        }

        @Override
        public AlertDialog.Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            return applyItems(items, listener);
        }

        @Override
        public AlertDialog.Builder setMessage(int messageId) {
            return applyMessageRes(messageId);
        }

        @Override
        public AlertDialog.Builder setMessage(CharSequence message) {
            return applyMessage(message);
        }

        @Override
        public AlertDialog.Builder setMultiChoiceItems(int items, boolean[] checkedItems,
                DialogInterface.OnMultiChoiceClickListener listener) {
            return applyMultiChoiceItemsRes(items, checkedItems, listener);
        }

        @Override
        public AlertDialog.Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                DialogInterface.OnMultiChoiceClickListener listener) {
            return applyMultiChoiceItems(items, checkedItems, listener);
        }

        @Override
        public AlertDialog.Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return applyNegativeButtonRes(textId, listener);
        }

        @Override
        public AlertDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return applyNegativeButton(text, listener);
        }

        @Override
        public AlertDialog.Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return applyNeutralButtonRes(textId, listener);
        }

        @Override
        public AlertDialog.Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return applyNeutralButton(text, listener);
        }

        @Override
        public AlertDialog.Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            return applyOnDismissListener(listener);
        }

        @Override
        public AlertDialog.Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return applyPositiveButtonRes(textId, listener);
        }

        @Override
        public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return applyPositiveButton(text, listener);
        }

        @Override
        public AlertDialog.Builder setSingleChoiceItems(int items, int checkedItem, DialogInterface.OnClickListener listener) {
            return applySingleChoiceItemsRes(items, checkedItem, listener);
        }

        @Override
        public AlertDialog.Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                DialogInterface.OnClickListener listener) {
            return applySingleChoiceItems(items, checkedItem, listener);
        }

        @Override
        public AlertDialog.Builder setTitle(int titleId) {
            return applyTitleRes(titleId);
        }

        @Override
        public AlertDialog.Builder setTitle(CharSequence title) {
            return applyTitle(title);
        }

        @Override
        public AlertDialog.Builder setView(View view) {
            return applyView(view);
        }
    }
}
