/*
 * Wraps the arguments of a deferred layout inflation in an AspectJ AroundClosure, so a handler
 * that receives the closure can run it later; run unpacks the stored array and calls
 * TraceSettingDialog.inflateView.
 */
package com.ximalaya.ting.android.xmtrace.view;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CreateViewClosure extends AroundClosure {
    public CreateViewClosure(Object[] state) {
        super(state);
    }
    
    /**
     * Reads the array given to the constructor, not the argument, so element order must be:
     * dialog, inflater, boxed layout id, root, join point.
     */
    @Override
    public Object run(Object[] ___state) {
        Object[] state = this.state;
        return TraceSettingDialog.inflateView((TraceSettingDialog) state[0],
                (LayoutInflater) state[1],
                Conversions.intValue(state[2]),
                (ViewGroup) state[3],
                (JoinPoint) state[4]);
    }
}
