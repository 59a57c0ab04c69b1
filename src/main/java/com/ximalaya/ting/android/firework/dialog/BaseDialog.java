/*
 * A Dialog base class that asks FireworkManager, on each show, whether the dialog may appear, and
 * dismisses it when refused. The dialog is identified by the resource entry name of the layout
 * inflated into its window, hashed with md5Hex, together with a page id and a class name set at
 * construction or through setDialogId. An accepted dialog turns on FireworkManager's debug mode
 * and may record a popup time, and dismiss turns debug mode off and reports the close. A hosting
 * FireworkBaseDialogFragment can take over this gating through the TrackedDialog setters by
 * marking the dialog checked.
 */
package com.ximalaya.ting.android.firework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.time.ServerTimeSync;
import com.ximalaya.ting.android.firework.FireworkManager;
import com.ximalaya.ting.android.firework.FireworkUtils;
import com.ximalaya.ting.android.firework.model.NativeDialog;

/**
 * T is the concrete subclass, so the chaining setters hand it back typed as that subclass.
 */
public class BaseDialog<T extends Dialog> extends Dialog implements TrackedDialog {
    private boolean checked; // 是否做了逻辑正确性验证
    private boolean ignore; // 是否忽略对话框， 不触发多请求多频次等相关用户体验点
    private String pageId;
    private String dialogClass;
    private CharSequence realTitle;
    /**
     * Used in show to look up the current page when no page id was supplied.
     */
    private Context activity;

    /**
     * Opting out skips the check in show and the close report in dismiss; the dialog still shows
     * and dismisses normally.
     */
    public T ignore() {
        ignore = true;
        return (T) this;
    }

    public T setDialogId(Fragment fragment, String dlgTitle) {
        // An empty title leaves both the page id and the class name unchanged.
        if (!TextUtils.isEmpty(dlgTitle)) {
            this.pageId = FireworkUtils.getCanonicalPageId(fragment);
            this.dialogClass = dlgTitle;
        }
        return (T) this;
    }

    public T setDialogId(String dlgTitle) {
        if (!TextUtils.isEmpty(dlgTitle)) {
            this.dialogClass = dlgTitle;
        }
        return (T) this;
    }

    public BaseDialog(Context context) {
        super(context);
        this.activity = context;
        String title = getClass().getSimpleName();
        // An anonymous class has an empty simple name, and short names such as "Dlg" are vague, so
        // either case falls back to the fully qualified class name.
        title = TextUtils.isEmpty(title) || title.length() <= 3 ? getClass().getName() : title;
        setDialogId(title);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.activity = context;
        String title = getClass().getSimpleName();
        title = TextUtils.isEmpty(title) || title.length() <= 3 ? getClass().getName() : title;
        setDialogId(title);
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.activity = context;
        String title = getClass().getSimpleName();
        title = TextUtils.isEmpty(title) || title.length() <= 3 ? getClass().getName() : title;
        setDialogId(title);
    }

    @Override public void setContentView(View view) {
        super.setContentView(view);
    }

    @Override public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }

    @Override public void setTitle(CharSequence title) {
        this.realTitle = title;
        super.setTitle(title);
    }

    @Override public void show() {
        // The dialog appears before the check runs, so a refused dialog is dismissed right after
        // being shown.
        super.show();
        if (ignore) {
            return;
        }
        try {
            Window window = getWindow();
            if (window == null) {
                return;
            }
            int layoutId = FireworkUtils.getInflateLayoutId(window.getDecorView());
            // With a layout id of 0, no entry name is looked up and the dialog goes unchecked.
            if (layoutId == 0) {
                return;
            }
            String dlgTitle = getContext().getResources().getResourceEntryName(layoutId);
            if (TextUtils.isEmpty(dlgTitle)) {
                return;
            }
            // When a fragment has already run the check, only debug mode is switched on.
            if (checked) {
                FireworkManager.getInstance().setDebugMode(true);
                return;
            }
            // Falls back to the page of the stored context when no fragment supplied one.
            if (pageId == null) {
                pageId = FireworkManager.getInstance().getCurrentPage(activity);
            }
            NativeDialog d = new NativeDialog(FireworkUtils.md5Hex(dlgTitle), pageId, dlgTitle, getRealTitle(), dialogClass);
            if (!FireworkManager.getInstance().canShowNativeDialog(d)) {
                // This dismiss still reports a close, since the dialog is neither ignored nor
                // checked on this path.
                dismiss();
                return;
            }
            FireworkManager.getInstance().setDebugMode(true);
            // Only dialogs counted toward the frequency limit stamp the server time as the last
            // popup.
            if (d.isInFrequency()) {
                FireworkManager.getInstance().recordPopupTime(ServerTimeSync.getServerTime());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Every dismiss clears the debug mode that show turned on and reports the close, unless the
     * dialog is ignored or checked by a FireworkBaseDialogFragment, which reports its own close.
     */
    @Override public void dismiss() {
        super.dismiss();
        FireworkManager.getInstance().setDebugMode(false);
        if (!ignore && !checked) {
            FireworkUtils.reportDialogClose(pageId, dialogClass, ServerTimeSync.getServerTime());
        }
    }

    @Override public String getRealTitle() {
        // Null until setTitle is called.
        return realTitle != null ? realTitle.toString() : null;
    }

    public boolean isChecked() {
        return checked;
    }

    @Override public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }

    @Override public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    @Override public void setDlgTitle(String dlgTitle) {
        this.dialogClass = dlgTitle;
    }
}
