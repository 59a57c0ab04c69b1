/*
 * Stores the five-element state built by PhoneVerifyCodeBinding.inflate. On run, it unboxes the
 * layout id and attach flag with Conversions and forwards everything to
 * PhoneVerifyCodeBinding.inflateView, returning the inflated view as an Object.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Around-advice closure that performs the woven inflate call of {@link PhoneVerifyCodeBinding}.
 */
public class PhoneVerifyCodeInflateClosure extends AroundClosure {
    public PhoneVerifyCodeInflateClosure(Object[] state) {
        super(state);
    }

    /**
     * The args passed in are ignored; everything comes from state, read by the same index order
     * inflate uses to build it, so the two must change together.
     */
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        LayoutInflater inflater = (LayoutInflater) state[0];
        int layoutId = Conversions.intValue(state[1]);
        ViewGroup root = (ViewGroup) state[2];
        boolean attachToRoot = Conversions.booleanValue(state[3]);
        return PhoneVerifyCodeBinding.inflateView(inflater, layoutId, root, attachToRoot, (JoinPoint) state[4]);
    }
}
