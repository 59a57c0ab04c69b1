/*
 * Carries the arguments captured by FragmentPhoneLoginBinding.inflate as an AspectJ AroundClosure;
 * running it performs the real inflation.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PhoneLoginInflater
    extends AroundClosure {
    public PhoneLoginInflater(Object[] arg0) {
        super(arg0);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Unboxes slots 0 to 4 in the order inflate stored them; any mismatch throws
        // ClassCastException here.
        return FragmentPhoneLoginBinding.inflateView((LayoutInflater) state[0], Conversions.intValue(state[1]),
                (ViewGroup) state[2], Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
    }
}
