/*
 * Wraps the arguments captured by FragmentDeviceDiagnosisBinding.inflate in an AspectJ
 * AroundClosure whose run performs the real inflation.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DeviceDiagnosisInflater
    extends AroundClosure {
    public DeviceDiagnosisInflater(Object[] arg0) {
        super(arg0);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot indices must match the state array built in inflate: inflater, boxed layout id,
        // parent, boxed attach flag, join point.
        return FragmentDeviceDiagnosisBinding.inflateView((LayoutInflater) state[0], Conversions.intValue(state[1]),
                (ViewGroup) state[2], Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
    }
}
