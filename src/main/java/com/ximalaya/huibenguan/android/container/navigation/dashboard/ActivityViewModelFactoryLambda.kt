/*
 * Supplies the host activity's default view model factory. requireActivity throws if the fragment
 * is not attached to an activity.
 */
package com.ximalaya.huibenguan.android.container.navigation.dashboard

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

internal class ActivityViewModelFactoryLambda(private val thisActivityViewModels: Fragment) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory = thisActivityViewModels.requireActivity().defaultViewModelProviderFactory
}
