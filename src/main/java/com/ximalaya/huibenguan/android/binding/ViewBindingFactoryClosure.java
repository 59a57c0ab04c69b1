/*
 * Stores the state of one intercepted inflate call and, on run, unboxes the layout id and attach
 * flag and forwards all five values to FragmentPhoneVerifyBinding.inflateView, returning its
 * result.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Around-advice closure that performs the woven inflate call of {@link FragmentPhoneVerifyBinding}.
 */
public class ViewBindingFactoryClosure extends AroundClosure {
    public ViewBindingFactoryClosure(Object[] state) {
        super(state);
    }

    /**
     * The args passed in are ignored; state is read by index as inflater, boxed layout id, parent,
     * boxed attach flag, join point, so whoever builds the state array must use that order.
     */
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        LayoutInflater inflater = (LayoutInflater) state[0];
        int layoutId = Conversions.intValue(state[1]);
        ViewGroup root = (ViewGroup) state[2];
        boolean attachToRoot = Conversions.booleanValue(state[3]);
        return FragmentPhoneVerifyBinding.inflateView(inflater, layoutId, root, attachToRoot, (JoinPoint) state[4]);
    }
}
