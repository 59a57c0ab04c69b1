package com.ximalaya.huibenguan.android.container.navigation.mine

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * 提供 fragment 所在 Activity 的默认 ViewModelProvider.Factory。
 *
 * @param fragment 用于获取宿主 Activity 的 fragment
 */
class ActivityViewModelProviderFactory(private val fragment: Fragment) :
    () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        // Returns the Activity's factory, so ViewModels built with it live in Activity scope; this
        // throws when the fragment is detached.
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
