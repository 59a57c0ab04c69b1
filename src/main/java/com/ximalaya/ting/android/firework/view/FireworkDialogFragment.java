/*
 * Shows a full-screen, untitled dialog that hosts a firework fragment. onCreateView inflates the
 * dialog layout through LayoutInflaterAgent, handing it a closure that calls inflateView. It then
 * asks popProvider for a fragment for popType.currentShow and embeds that fragment in the
 * firework_fl container. The back key goes to backKeyListener when one is set and otherwise
 * dismisses; onDestroyView removes every child fragment.
 */
package com.ximalaya.ting.android.firework.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ximalaya.aspect.LayoutInflaterAgent;
import com.ximalaya.ting.android.firework.FireworkManager;
import com.ximalaya.ting.android.firework.Resources2;
import com.ximalaya.ting.android.firework.dialog.FireworkBaseDialogFragment;
import com.ximalaya.ting.android.firework.popup.FireworkCallbacks;
import com.ximalaya.ting.android.firework.popup.FireworkListener;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class FireworkDialogFragment extends FireworkBaseDialogFragment implements DialogInterface.OnKeyListener {
    private FireworkManager.PlanState popType;
    private FireworkCallbacks popProvider;
    private Fragment popFragment;
    private OnBackKeyListener backKeyListener;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Static description of the inflate call, built once when the class loads and passed along
     * with every inflation.
     */
    private static /* synthetic */ JoinPoint.StaticPart inflateJoinPoint = null;

    private static void initJoinPoints() {
        Factory factory = new Factory("FireworkDialogFragment.java", FireworkDialogFragment.class);
        inflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup", "resource:root", "", "android.view.View"), 74);
    }

    static {
        initJoinPoints();
    }

    /**
     * Does the actual inflation for FireworkDialogClosure.run; with root null, the view is
     * returned without being attached to a parent.
     */
    static final View inflateView(FireworkDialogFragment fragment, LayoutInflater inflater, int resource, ViewGroup root, JoinPoint joinPoint) {
        return inflater.inflate(resource, root);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // aroundInflate receives both the closure and its join point; a null result is handled
            // below by dismissing.
            View v = (View) LayoutInflaterAgent.getInstance().aroundInflate(new FireworkDialogClosure(new Object[]{this, inflater, Conversions.intObject(Resources2.LayoutRes.firework_dialog_layout), null, Factory.makeJP(inflateJoinPoint, this, inflater, Conversions.intObject(Resources2.LayoutRes.firework_dialog_layout), null)}).linkClosureAndJoinPoint(4112));
            // Without a view, a provider or plan state there is nothing to show, so the dialog
            // closes and no view is returned.
            if (v == null || popProvider == null || popType == null) {
                dismiss();
                return null;
            }
            Fragment fragment = popProvider.createFragment(popType.currentShow);
            // Only a fragment implementing FireworkListener is embedded, and only while the
            // provider reports it is available; otherwise the bare layout is returned.
            if (fragment instanceof FireworkListener) {
                if (!popProvider.isAvailable()) {
                    return v;
                }
                popFragment = fragment;
                try {
                    // Replaces whatever is in firework_fl and adds the step to the child back
                    // stack; executePendingTransactions runs it now, so the child is attached
                    // before the view is returned. A failure is printed and the layout is still
                    // returned.
                    getChildFragmentManager().beginTransaction().replace(Resources2.IdRes.firework_fl, popFragment, "pop_fragment").addToBackStack("firework_pop").commitAllowingStateLoss();
                    getChildFragmentManager().executePendingTransactions();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return v;
        } catch (Throwable throwable) {
            // Lets any Throwable, checked ones included, leave the method unchanged.
            throw rethrow(throwable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Outside touches do not cancel, and the back key reaches onKey, which is registered here.
        final Dialog dialog = new Dialog(getActivity(), Resources2.StyleRes.firework_dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(true);
        dialog.setOnKeyListener(this);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            FragmentManager childFragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();

            // 主动移除 FM 中所有的子 Fragment
            for (Fragment fragment : childFragmentManager.getFragments()) {
                if (fragment != null) {
                    fragmentTransaction.remove(fragment);
                }
            }
            // Allowing state loss lets the removal commit even after the state has been saved.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog().getWindow() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Clearing the decor padding and setting both sizes to MATCH_PARENT make the dialog fill
        // the screen.
        window.getDecorView().setPadding(0, 0, 0, 0);
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    /**
     * Android recreates fragments through a public no-argument constructor.
     */
    public FireworkDialogFragment() {
        super();
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        // Returning true consumes the back key, so the dialog's default cancel does not also run;
        // other keys return false and keep default handling.
        if (i == KeyEvent.KEYCODE_BACK) {
            if (backKeyListener != null) {
                backKeyListener.onBackPressed();
            } else {
                dismissAllowingStateLoss();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    // 不声明受检异常，原样抛出任意 Throwable
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The caller writes throw rethrow(...) so the compiler sees the method end there; the cast
        // to T is unchecked, so the original Throwable is thrown as is.
        throw (T) thrown;
    }
}
