/*
 * Keeps one inflate call's arguments as closure state. run ignores its own parameter and passes
 * the captured inflater, layout id, parent, attach flag and join point to
 * ActivityBaseBinding.inflateInternal.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * AOP拦截类
 */
public class ViewDialogPolicyInflater extends AroundClosure {
    public ViewDialogPolicyInflater(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Conversions unboxes the int and the boolean before the call.
        return ActivityBaseBinding.inflateInternal((LayoutInflater) state[0], Conversions.intValue(state[1]), (ViewGroup) state[2], Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
    }
}
