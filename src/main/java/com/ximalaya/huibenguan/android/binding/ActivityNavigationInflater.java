/*
 * Keeps one inflate call's arguments as closure state. run ignores its own parameter and calls
 * ActivityNavigationBinding's five-argument inflate with that state.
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
public class ActivityNavigationInflater extends AroundClosure {
    public ActivityNavigationInflater(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Indices 0–4 follow the array built in ActivityNavigationBinding.inflate, and Conversions
        // unboxes the int and the boolean.
        return ActivityNavigationBinding.inflate((LayoutInflater) state[0], Conversions.intValue(state[1]), (ViewGroup) state[2], Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
    }
}
