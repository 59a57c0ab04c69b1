/*
 * Around-advice closure that unpacks its saved state and performs the fragment's layout inflation.
 */
package com.ximalaya.ting.android.firework.view;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FireworkDialogClosure extends AroundClosure {
    public FireworkDialogClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // State order is fragment, inflater, boxed layout id, root, join point, as packed in
        // onCreateView.
        return FireworkDialogFragment.inflateView((FireworkDialogFragment) state[0], (LayoutInflater) state[1], Conversions.intValue(state[2]), (ViewGroup) state[3], (JoinPoint) state[4]);
    }
}
