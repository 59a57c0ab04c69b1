/*
 * Supplies the hosting activity's default ViewModel factory, so ViewModels created through it
 * belong to the activity's scope; requireActivity throws if the fragment is not attached.
 */
package com.ximalaya.huibenguan.android.container.navigation.mine

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProvider(private val fragment: Fragment) :
    () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory =
        fragment.requireActivity().defaultViewModelProviderFactory
}
