/*
 * Carries the arguments of UserInfoFragment's inflate call. When run, it passes them to
 * UserInfoFragment.inflateLayout and returns the view that call produces.
 */
package com.ximalaya.huibenguan.android.container.navigation.mine

import android.view.LayoutInflater
import android.view.ViewGroup
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure
import org.aspectj.runtime.internal.Conversions

/**
 * Around closure that performs the woven LayoutInflater.inflate call of [UserInfoFragment].
 */
class UserInfoFragmentClosure(
    state: Array<Any?>,
) : AroundClosure(
    state,
) {
    /**
     * The state has five slots: fragment, inflater, boxed layout id, nullable container, join
     * point. With no attachToRoot slot, the join point sits at index 4, and the caller's array
     * must follow that order.
     */
    override fun run(args: Array<Any?>): Any? {
        val fragment = this.state[0] as UserInfoFragment
        val inflater = this.state[1] as LayoutInflater
        val layoutId = Conversions.intValue(this.state[2])
        val container = this.state[3] as ViewGroup?
        val joinPoint = this.state[4] as JoinPoint
        return UserInfoFragment.inflateLayout(
            fragment,
            inflater,
            layoutId,
            container,
            joinPoint,
        )
    }
}
