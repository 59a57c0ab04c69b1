package com.ximalaya.huibenguan.android.container.navigation.mine

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * 提供 fragment 所在 Activity 的 ViewModelStore。
 *
 * @param fragment 用于获取宿主 Activity 的 fragment
 */
class ActivityViewModelStore(private val fragment: Fragment) : () -> ViewModelStore {

    /**
     * Resolved on each call, so the fragment must be attached by then; requireActivity() throws
     * IllegalStateException otherwise.
     */
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
