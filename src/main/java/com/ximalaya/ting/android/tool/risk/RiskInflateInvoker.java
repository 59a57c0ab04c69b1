/*
 * An AspectJ closure that carries the arguments of the layout inflate call made in
 * RiskVerifyDialogFragment. When run, it unpacks them in the order they were packed there, unboxes
 * the layout id and the attach flag with Conversions, and calls inflateRiskView.
 */
package com.ximalaya.ting.android.tool.risk;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class RiskInflateInvoker extends AroundClosure {
    public RiskInflateInvoker(Object[] arguments) {
        super(arguments);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        return RiskVerifyDialogFragment.inflateRiskView((RiskVerifyDialogFragment) state[0], (LayoutInflater) state[1], Conversions.intValue(state[2]), (ViewGroup) state[3], Conversions.booleanValue(state[4]), (JoinPoint) state[5]);
    }
}
