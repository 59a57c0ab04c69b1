/*
 * An AppCompat alert dialog that shows itself first and then decides, from its own layout, whether
 * it was allowed to appear. show() finds the layout id through the decor view, turns it into a
 * resource entry name, and uses that name as the dialog type in a NativeDialog for
 * FireworkManager.canShow. A refused dialog is dismissed right after it appears. An accepted one
 * raises the showing flag, may update the last-show time, and records the show under the page id
 * and the type. The Builder mirrors XmBaseAlertDialog's apply* chaining and copies page id, title,
 * ignore flag and context onto the dialog in create().
 */
package com.ximalaya.ting.android.firework.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.MyAlertDialog;

import com.ximalaya.ting.android.firework.DialogUtil;
import com.ximalaya.ting.android.firework.FireworkManager;
import com.ximalaya.ting.android.firework.model.NativeDialog;
import com.ximalaya.ting.android.time.TimeProvider;

public class XmBaseV7AlertDialog extends MyAlertDialog implements TrackedDialog {
    private boolean ignore = false;
    /**
     * Set only through setChecked. It skips gating once the layout type has been found, but it
     * still raises the showing flag.
     */
    private boolean checked = false;
    private String pageId;
    private String dlgTitle;
    /**
     * The builder's context, assigned only in create(). show() uses it to ask FireworkManager for
     * a page id when none was set, so it is null for dialogs made without the Builder.
     */
    private Context context;
    private CharSequence title;

    protected XmBaseV7AlertDialog(Context context, int theme) {
        super(context, theme);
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
    public void show() {
        // The window is shown before any gating, so on the refused path it appears briefly and is
        // then dismissed.
        super.show();
        // Unlike XmBaseAlertDialog, ignore here returns before the showing flag is raised.
        if (ignore) {
            return;
        }

        // Exceptions are swallowed, and the dialog stays shown whatever step failed.
        try {
            Window window = this.getWindow();
            // With no window there is no decor view to search, so the dialog stays shown without
            // being tracked.
            if (window == null) {
                return;
            }
            View view = window.getDecorView();
            // 根据视图获取布局id
            int layoutId = DialogUtil.findLayoutId(view);
            // A result of 0 means no layout was found. The dialog then stays shown with no gate,
            // no flag and no record.
            if (layoutId != 0) {
                Resources resources = this.getContext().getResources();
                // 根据布局id获取布局缩写
                String xsType = resources.getResourceEntryName(layoutId);
                // An empty entry name gives no usable type, so the dialog is left shown and
                // untracked.
                if (TextUtils.isEmpty(xsType)) {
                    return;
                }
                // Checked dialogs count as showing but skip the gate and the record. Because this
                // test comes after the layout lookup, a checked dialog with no layout id raises no
                // flag.
                if (checked) {
                    FireworkManager.getInstance().setDialogShowing(true);
                    return;
                }

                // The page id is filled in only when it is missing. That needs the context that
                // create() copies in; otherwise null is passed to getPageId.
                if (this.pageId == null) {
                    this.pageId = FireworkManager.getInstance().getPageId(context);
                }

                // The default is the runtime class name, for example
                // com.ximalaya.ting.android.firework.dialog.XmBaseV7AlertDialog for this class.
                // getCanonicalName gives null for anonymous or local subclasses, which leaves
                // dlgTitle null.
                if (dlgTitle == null) {
                    dlgTitle = this.getClass().getCanonicalName();
                }
                // 创建NativeDialog对象
                NativeDialog advice = new NativeDialog(DialogUtil.getDialogCode(xsType), pageId, xsType, getRealTitle(), dlgTitle);
                // 判断能否显示弹窗
                if (!FireworkManager.getInstance().canShow(advice)) {
                    // Refusal hides the dialog that is already on screen. The dismiss() override
                    // also lowers the showing flag.
                    this.dismiss();
                    return;
                }

                FireworkManager.getInstance().setDialogShowing(true);

                // The shared last-show time moves only when the NativeDialog reports that it
                // counts toward frequency.
                if (advice.isInFrequency()) {
                    FireworkManager.getInstance().updateLastShowTime(TimeProvider.currentTime());
                }
                if (!ignore && !checked) {
                    // The show is recorded under the layout entry name, not dlgTitle, and this
                    // path never calls DialogUtil.registerDialog.
                    DialogUtil.recordDialogShow(this.pageId, xsType, TimeProvider.currentTime());
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void dismiss() {
        // The flag is cleared on every dismiss, including the one that follows a refused show.
        super.dismiss();
        FireworkManager.getInstance().setDialogShowing(false);
    }

    @Override
    public String getRealTitle() {
        return title != null ? title.toString() : null;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Self-bounded generic builder. Each apply* casts the parent setter's return to T without
     * checking, so subclass builders can chain their own methods.
     */
    public static class Builder<T extends XmBaseV7AlertDialog.Builder> extends MyAlertDialog.Builder {
        private boolean ignore;
        private String pageId;
        private String dlgTitle;
        private Context context;
        private CharSequence title;

        /**
         * The parent's dialog factory is sent to newDialog, which is what lets create() cast the
         * result to XmBaseV7AlertDialog.
         */
        @Override
        protected MyAlertDialog createDialog(Context context, int theme) {
            return newDialog(context, theme);
        }

        public Builder(Context context) {
            super(context);
            this.context = context;
        }

        public T applyTitle(CharSequence title) {
            this.title = title;
            return (T) super.setTitle(title);
        }

        /**
         * Resolves the text at once for getRealTitle. On a missing resource, the earlier title is
         * kept and the id still goes to the parent setter.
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
         * The cast relies on createDialog returning newDialog's instance. The builder's fields are
         * copied after super.create(), so a subclass dialog built by newDialog receives them too.
         */
        @Override
        public XmBaseV7AlertDialog create() {
            XmBaseV7AlertDialog dialog = (XmBaseV7AlertDialog) super.create();
            dialog.pageId = this.pageId;
            dialog.dlgTitle = this.dlgTitle;
            dialog.ignore = this.ignore;
            dialog.title = this.title;
            dialog.context = this.context;
            return dialog;
        }

        /**
         * Override this in a subclass builder to return a subclass dialog; create() still copies
         * the tracking fields onto it.
         */
        protected XmBaseV7AlertDialog newDialog(Context context, int theme) {
            return new XmBaseV7AlertDialog(context, theme);
        }

        /**
         * The platform setters send calls back to the apply* methods, which call super.setX
         * directly, so there is no recursion. Calling setTitle this way still records the title.
         */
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
