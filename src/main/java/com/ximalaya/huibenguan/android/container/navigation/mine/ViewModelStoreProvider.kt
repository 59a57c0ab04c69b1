/*
 * Supplies the hosting activity's ViewModelStore, letting fragments share activity-scoped
 * ViewModels; requireActivity throws when the fragment is not attached.
 */
package com.ximalaya.huibenguan.android.container.navigation.mine

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
