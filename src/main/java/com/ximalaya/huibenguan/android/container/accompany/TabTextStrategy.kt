/*
 * Supplies tab labels to the list sheet's TabLayoutMediator: position 0 gets the first fixed
 * label, and every other position gets the second. Each assignment is logged, and one shared
 * instance is reused.
 */
package com.ximalaya.huibenguan.android.container.accompany

import com.talreto.common.android.lib.util.UtilLog
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

private const val TAG = "AccompanyTingFragment"

internal class TabTextStrategy : TabLayoutMediator.TabConfigurationStrategy {
    companion object {
        val INSTANCE = TabTextStrategy()
    }
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = if (position == 0) "最近学的课" else "全部"
        UtilLog.d(TAG, "------tabLayoutMediator position $position tab ${tab.text}")
    }
}
