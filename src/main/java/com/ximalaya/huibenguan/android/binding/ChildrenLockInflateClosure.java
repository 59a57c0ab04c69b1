/*
 * When the advice proceeds, the closure reads its fixed five-slot state: inflater, boxed layout
 * id, parent, boxed attach flag and join point. It passes these to
 * ViewDialogChildrenLockBinding.inflateInternal and returns the resulting view.
 */
package com.ximalaya.huibenguan.android.binding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Performs the real inflate call once the around advice proceeds.
public class ChildrenLockInflateClosure extends AroundClosure {

    public ChildrenLockInflateClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The values come from the state given to the constructor, not from args, so slot order
        // must match the params array in ViewDialogChildrenLockBinding.inflate.
        Object[] state = this.state;
        LayoutInflater inflater = (LayoutInflater) state[0];
        // Slots 1 and 3 hold boxed values, and Conversions turns them back into int and boolean.
        int resource = org.aspectj.runtime.internal.Conversions.intValue(state[1]);
        ViewGroup root = (ViewGroup) state[2];
        boolean attachToRoot = org.aspectj.runtime.internal.Conversions.booleanValue(state[3]);
        JoinPoint thisJoinPoint = (JoinPoint)state[4];
        android.view.View ret = ViewDialogChildrenLockBinding.inflateInternal(inflater, resource, root,attachToRoot,thisJoinPoint);
        return ret;
    }
}
