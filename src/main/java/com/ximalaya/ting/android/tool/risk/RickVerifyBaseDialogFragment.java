/*
 * A DialogFragment base that guards against showing twice and against state-loss failures. A
 * showPending flag is set when a show starts and cleared on dismiss, cancel and destroy. Together
 * with isAdded, that flag stops show and showNow from adding the fragment twice. Both of those
 * routes end in showNowAllowingStateLoss, which sets the parent class's private shown flags by
 * reflection and commits with state loss allowed. The FragmentManager recorded by the show methods
 * decides whether dismiss reaches the parent dismiss.
 */
package com.ximalaya.ting.android.tool.risk;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.reflect.Field;

public class RickVerifyBaseDialogFragment extends DialogFragment {
    private FragmentManager fragmentManager;
    private boolean showPending = false;

    public void setShowPending(boolean showPending) {
        this.showPending = showPending;
    }

    public boolean isShowPendingOrAdded() {
        return showPending || isAdded();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The flag is set before the call, so the check inside showNowAllowingStateLoss is skipped
        // and it goes straight to adding the fragment.
        fragmentManager = manager;
        if (!isShowPendingOrAdded()) {
            setShowPending(true);
            showNowAllowingStateLoss(manager, tag);
        }
    }

    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        fragmentManager = manager;
        if (!isShowPendingOrAdded()) {
            // Only show and showNow check the flag before adding; this method commits whether or
            // not a show is already pending.
            setShowPending(true);
        }
        try {
            // 通过反射把mDismissed置为false、mShownByMe置为true，再以允许状态丢失的方式提交
            Field dismiss = DialogFragment.class.getDeclaredField("mDismissed");
            dismiss.setAccessible(true);
            dismiss.setBoolean(this, false);
            Field shown = DialogFragment.class.getDeclaredField("mShownByMe");
            shown.setAccessible(true);
            shown.setBoolean(this, true);

            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            // The add takes effect when the transaction runs later, so isAdded stays false until
            // then and showPending covers that gap.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            // If the field lookup fails, the exception is only printed and no transaction is made.
            e.printStackTrace();
        }
    }

    @Override
    public void showNow(FragmentManager manager, String tag) {
        fragmentManager = manager;
        if (!isShowPendingOrAdded()) {
            setShowPending(true);
            showNowAllowingStateLoss(manager, tag);
        }
    }

    public void showNowAllowingStateLoss(FragmentManager manager, String tag) {
        fragmentManager = manager;
        if (!isShowPendingOrAdded()) {
            setShowPending(true);
        }
        try {
            // 通过反射把mDismissed置为false、mShownByMe置为true，再以允许状态丢失的方式立即提交
            Field dismiss = DialogFragment.class.getDeclaredField("mDismissed");
            dismiss.setAccessible(true);
            dismiss.setBoolean(this, false);
            Field shown = DialogFragment.class.getDeclaredField("mShownByMe");
            shown.setAccessible(true);
            shown.setBoolean(this, true);

            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitNowAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // Does nothing unless the fragment is added; the parent dismiss is reached only after a
        // show method has recorded a FragmentManager.
        if (isAdded()) {
            if (fragmentManager != null) {
                dismissAllowingStateLoss();
            }
            setShowPending(false);
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        if (isAdded()) {
            if (fragmentManager != null) {
                super.dismissAllowingStateLoss();
            }
            setShowPending(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setShowPending(false);
    }


    @Override
    public void onStart() {
        try {
            super.onStart();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure in the parent onStart is printed and the dialog is dismissed instead of
            // crashing the host.
            dismiss();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (getActivity() == null) {
            return;
        }
        // Starts the activity from the host activity, so the result goes to that activity's
        // onActivityResult rather than this fragment's; with no host it does nothing.
        getActivity().startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        setShowPending(false);
    }
}
