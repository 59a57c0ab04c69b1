/*
 * Makes a settings row open SettingActivity. Each click that passes ClickDebounce starts the
 * activity and then records a parent-page back event.
 */
package com.ximalaya.huibenguan.android.container.navigation.parentcenter.items

import android.content.Context
import android.view.View
import com.ximalaya.huibenguan.android.container.navigation.setting.SettingActivity
import com.ximalaya.huibenguan.android.tool.ClickDebounce
import com.ximalaya.huibenguan.android.trace.trackParentPageBack

class ParentCenterSettingHolder(
    private val context: Context,
    itemView: View,
    itemData: ItemData
) : SettingItem(itemView, itemData) {

    override fun onBindExtra() {
        // setOnClickListener replaces any listener that the base binding may have put on the item
        // view.
        getItemView().setOnClickListener { view -> onSettingClick(view) }
    }

    private fun onSettingClick(view: View) {
        if (ClickDebounce.isDoubleClick()) {
            return
        }
        //跳转到设置页面
        SettingActivity.start(context)
        trackParentPageBack()
    }

}
