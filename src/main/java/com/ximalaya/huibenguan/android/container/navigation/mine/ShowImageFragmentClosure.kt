/*
 * Carries the arguments of ShowImageFragment's inflate call. When run, it passes them to
 * ShowImageFragment.inflateLayout and returns the resulting view to the around-advice.
 */
package com.ximalaya.huibenguan.android.container.navigation.mine

import android.view.LayoutInflater
import android.view.ViewGroup
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure
import org.aspectj.runtime.internal.Conversions

/**
 * Around closure that performs the woven LayoutInflater.inflate call of [ShowImageFragment].
 */
class ShowImageFragmentClosure(
    state: Array<Any?>,
) : AroundClosure(
    state,
) {
    /**
     * The state layout is the same six slots as ShowImageFragment.onCreateView builds: fragment,
     * inflater, boxed layout id, nullable container, boxed flag, join point. Any mismatch breaks
     * the casts.
     */
    override fun run(args: Array<Any?>): Any? {
        val fragment = this.state[0] as ShowImageFragment
        val inflater = this.state[1] as LayoutInflater
        val layoutId = Conversions.intValue(this.state[2])
        val container = this.state[3] as ViewGroup?
        val attachToRoot = Conversions.booleanValue(this.state[4])
        val joinPoint = this.state[5] as JoinPoint
        return ShowImageFragment.inflateLayout(
            fragment,
            inflater,
            layoutId,
            container,
            attachToRoot,
            joinPoint,
        )
    }
}
