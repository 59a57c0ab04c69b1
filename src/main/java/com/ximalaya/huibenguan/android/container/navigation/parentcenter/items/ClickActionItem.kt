/*
 * Provides a settings row that runs the given action on click, ignoring rapid repeat clicks.
 */
package com.ximalaya.huibenguan.android.container.navigation.parentcenter.items

import android.view.View
import com.ximalaya.huibenguan.android.tool.ClickDebounce

class ClickActionItem(
    private val doAction: () -> Unit,
    itemView: View,
    itemData: ItemData
) : SettingItem(itemView, itemData) {

    override fun onBindExtra() {
        super.onBindExtra()
        getItemView().setOnClickListener {
            // A click that ClickDebounce flags as a double click is dropped.
            if (ClickDebounce.isDoubleClick()) return@setOnClickListener

            doAction()
        }
    }
}
