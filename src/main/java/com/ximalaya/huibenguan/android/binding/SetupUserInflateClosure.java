/*
 * Stores the five-element state built by SetupUserBinding.inflate. On run, it unboxes the layout
 * id and attach flag with Conversions and forwards everything to SetupUserBinding.inflateView,
 * returning the inflated view.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Around-advice closure that performs the woven inflate call of {@link SetupUserBinding}.
 */
public class SetupUserInflateClosure extends AroundClosure {
    public SetupUserInflateClosure(Object[] state) {
        super(state);
    }

    /**
     * The args passed in are ignored; all values come from state, read in the index order inflate
     * builds it in, so the two must change together.
     */
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        LayoutInflater inflater = (LayoutInflater) state[0];
        int layoutId = Conversions.intValue(state[1]);
        ViewGroup root = (ViewGroup) state[2];
        boolean attachToRoot = Conversions.booleanValue(state[3]);
        return SetupUserBinding.inflateView(inflater, layoutId, root, attachToRoot, (JoinPoint) state[4]);
    }
}
