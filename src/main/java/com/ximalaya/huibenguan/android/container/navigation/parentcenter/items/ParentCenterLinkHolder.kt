/*
 * Makes a settings row open the given URL in WebActivity. Each click that passes ClickDebounce
 * records a parent-page entry event after the page is started.
 */
package com.ximalaya.huibenguan.android.container.navigation.parentcenter.items

import android.content.Context
import android.view.View
import com.ximalaya.huibenguan.android.WebActivity
import com.ximalaya.huibenguan.android.tool.ClickDebounce
import com.ximalaya.huibenguan.android.trace.trackParentPageEntry

//链接点击item，链接为空时隐藏
class ParentCenterLinkHolder(
        private val context: Context,
        private val url: String?,
        itemView: View,
        itemData: ItemData
) : SettingItem(itemView, itemData) {

    override fun onBindExtra() {
        getItemView().setOnClickListener { view -> onLinkClick(view) }
    }

    /**
     * For a null or blank url the whole base bind2 is skipped, not just the view hidden. Setting
     * VISIBLE in the other branch shows a view again if an earlier bind had hidden it.
     */
    override fun bind2(): View {
        if (url == null || url.isBlank()) {
            getItemView().visibility = View.GONE
        } else {
            getItemView().visibility = View.VISIBLE
            super.bind2()
        }
        return getItemView()
    }

    private fun onLinkClick(view: View) {
        if (ClickDebounce.isDoubleClick()) {
            return
        }
        WebActivity.start(context, "", url)
        trackParentPageEntry()

    }

}
