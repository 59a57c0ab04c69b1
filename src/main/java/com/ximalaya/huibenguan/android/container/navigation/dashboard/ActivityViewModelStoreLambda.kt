/*
 * Returns the host activity's view model store, so view models are shared with the activity. It
 * throws when the fragment is unattached.
 */
package com.ximalaya.huibenguan.android.container.navigation.dashboard

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

internal class ActivityViewModelStoreLambda(private val thisActivityViewModels: Fragment) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = thisActivityViewModels.requireActivity().viewModelStore
}
