/*
 * A DialogFragment base class that gates its dialog through FireworkManager once the activity is
 * created. It identifies the dialog as BaseDialog does, by the hashed resource entry name of the
 * inflated layout plus a page id and class name. A refused dialog is dismissed without state
 * saving. An accepted one switches on debug mode and may record a popup time; if it is a
 * TrackedDialog, it is also marked checked and given the page id and layout name, so its own show
 * and dismiss skip the check and the close report. Closing through onDismiss or
 * dismissAllowingStateLoss turns debug mode off and reports the close unless ignored.
 */
package com.ximalaya.ting.android.firework.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ximalaya.ting.android.time.ServerTimeSync;
import com.ximalaya.ting.android.firework.FireworkManager;
import com.ximalaya.ting.android.firework.FireworkUtils;
import com.ximalaya.ting.android.firework.model.NativeDialog;

public abstract class FireworkBaseDialogFragment<T extends DialogFragment> extends DialogFragment {
    private String pageId;
    private boolean ignore; // 是否忽略对话框， 不触发多请求多频次等相关用户体验点
    private String dialogClass;

    /**
     * Set by the show overloads to whichever manager or transaction displayed the fragment.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * onResume records a popup time only while this is true; onCreate resets it to false.
     */
    private boolean firstResumePending = false;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String dlgName = getClass().getSimpleName();
        // Same naming rule as BaseDialog: an empty simple name, or one of three characters or
        // fewer, falls back to the full class name.
        dlgName = TextUtils.isEmpty(dlgName) || dlgName.length() <= 3 ? getClass().getName() : dlgName;
        firstResumePending = false;
        setDialogClass(dlgName);

    }

    @Override public void show(FragmentManager manager, String tag) {
        fragmentManager = manager;
        super.show(manager, tag);
    }

    @Override public void showNow(FragmentManager manager, String tag) {
        fragmentManager = manager;
        super.showNow(manager, tag);
    }

    @Override public int show(FragmentTransaction transaction, String tag) {
        fragmentTransaction = transaction;
        return super.show(transaction, tag);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (ignore) {
            return;
        }


        // getDialog returns null when the fragment shows no dialog, for example with showsDialog
        // set to false.
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        try {
            Window window = dialog.getWindow();
            if (window == null) {
                return;
            }
            int layoutId = FireworkUtils.getInflateLayoutId(window.getDecorView());
            if (layoutId == 0) {
                return;
            }
            String dlgTitle = dialog.getContext().getResources().getResourceEntryName(layoutId);
            if (TextUtils.isEmpty(dlgTitle)) {
                return;
            }
            String realTitle = null;
            // Only TrackedDialog instances expose the text passed to setTitle; for other dialogs
            // the title stays null.
            if (dialog instanceof TrackedDialog) {
                realTitle = ((TrackedDialog) dialog).getRealTitle();
            }
            if (TextUtils.isEmpty(pageId)) {
                pageId = FireworkManager.getInstance().getCurrentPage(getContext());
            }
            if (TextUtils.isEmpty(dialogClass)) {
                dialogClass = getClass().getCanonicalName();
            }
            NativeDialog d = new NativeDialog(FireworkUtils.md5Hex(dlgTitle), pageId, dlgTitle, realTitle, dialogClass);
            if (!FireworkManager.getInstance().canShowNativeDialog(d)) {
                // Dismissing here also reports a close through the override below, since ignore is
                // false on this path.
                dismissAllowingStateLoss();
                return;
            }

            // Marking the dialog checked makes BaseDialog.show only set debug mode and makes its
            // dismiss skip the close report, so the fragment's report is the only one. The
            // dialog's class name becomes the layout entry name.
            if (dialog instanceof TrackedDialog) {
                ((TrackedDialog) dialog).setChecked(true);
                TrackedDialog mDialog = (TrackedDialog) getDialog();
                mDialog.setIgnore(ignore);
                mDialog.setPageId(pageId);
                mDialog.setDlgTitle(dlgTitle);
            }

            FireworkManager.getInstance().setDebugMode(true);

            if (!ignore) {
                if (d.isInFrequency()) {
                    FireworkManager.getInstance().recordPopupTime(ServerTimeSync.getServerTime());
                }
            }
        } catch (Exception e) {
        }
    }

    @Override public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // onCancel clears debug mode as well but sends no report; the close is reported here.
        FireworkManager.getInstance().setDebugMode(false);
        if (!ignore) {
            FireworkUtils.reportDialogClose(pageId, dialogClass, ServerTimeSync.getServerTime());
        }
    }

    @Override public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        FireworkManager.getInstance().setDebugMode(false);
    }

    @Override public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        FireworkManager.getInstance().setDebugMode(false);
        if (!ignore) {
            FireworkUtils.reportDialogClose(pageId, dialogClass, ServerTimeSync.getServerTime());
        }
    }

    @Override public void onResume() {
        // Switched on at every resume, not only after the first check.
        FireworkManager.getInstance().setDebugMode(true);
        super.onResume();
        // Tags the current dialog with the page id and class name each time the fragment resumes.
        FireworkUtils.setDialogTags(pageId, dialogClass, getDialog());
        if (firstResumePending) {
            FireworkManager.getInstance().recordPopupTime(ServerTimeSync.getServerTime());
        }
    }

    public T setDialogClass(String dialogClass) {
        // An empty name is ignored, keeping the previous value.
        if (!TextUtils.isEmpty(dialogClass)) {
            this.dialogClass = dialogClass;
        }
        return (T) this;
    }

}
