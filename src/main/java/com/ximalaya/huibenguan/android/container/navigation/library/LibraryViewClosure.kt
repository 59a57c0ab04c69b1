/*
 * Unpacks the six-slot state array into the arguments of LibraryFragment.inflateLayout and returns
 * the inflated view, so that an around-advice can carry on with the fragment's inflate call.
 */
package com.ximalaya.huibenguan.android.container.navigation.library

import android.view.LayoutInflater
import android.view.ViewGroup
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure
import org.aspectj.runtime.internal.Conversions

/**
 * Around closure that performs the woven LayoutInflater.inflate call of [LibraryFragment].
 */
class LibraryViewClosure(
    state: Array<Any?>,
) : AroundClosure(
    state,
) {
    /**
     * The slot order is fixed: fragment, inflater, boxed layout id, nullable container, boxed
     * attachToRoot flag, then the join point. It must match the array the caller builds, or a cast
     * throws ClassCastException.
     */
    override fun run(args: Array<Any?>): Any? {
        val fragment = this.state[0] as LibraryFragment
        val inflater = this.state[1] as LayoutInflater
        val layoutId = Conversions.intValue(this.state[2])
        val container = this.state[3] as ViewGroup?
        val attachToRoot = Conversions.booleanValue(this.state[4])
        val joinPoint = this.state[5] as JoinPoint
        return LibraryFragment.inflateLayout(
            fragment,
            inflater,
            layoutId,
            container,
            attachToRoot,
            joinPoint,
        )
    }
}
