/*
 * Handles a tap on the tab that is already selected by only logging the item, so such a tap
 * switches no fragment and reloads nothing.
 */
package com.ximalaya.qiqi.android.container.navigation

import android.view.MenuItem
import com.talreto.common.android.lib.util.UtilLog
import com.google.android.material.bottomnavigation.BottomNavigationView

object ReselectListener : BottomNavigationView.OnNavigationItemReselectedListener {
    override fun onNavigationItemReselected(item: MenuItem) {
        UtilLog.d("NavigationActivity", "-----onNavi reselected $item")
    }
}
