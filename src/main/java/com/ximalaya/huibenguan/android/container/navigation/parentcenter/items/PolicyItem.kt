/*
 * Provides a settings row that opens a policy page in PolicyActivity on click and records which
 * agreement was opened. It uses trackId, for example 2 for the privacy row in
 * PolicyCenterFragment.
 */
package com.ximalaya.huibenguan.android.container.navigation.parentcenter.items

import android.content.Context
import android.view.View
import com.ximalaya.huibenguan.android.container.policy.PolicyActivity
import com.ximalaya.huibenguan.android.tool.ClickDebounce
import com.ximalaya.huibenguan.android.trace.trackAgreementStep

/**
 * description ：协议条目
 */
class PolicyItem(
    private val context: Context,
    private val url: String,
    private val trackId: Int,
    itemView: View,
    itemData: ItemData,
) : SettingItem(itemView, itemData) {

    companion object {}

    override fun onBindExtra() {
        super.onBindExtra()

        getItemView().setOnClickListener {
            if (ClickDebounce.isDoubleClick()) return@setOnClickListener

            // The third argument is passed as an empty string.
            PolicyActivity.launch(
                context,
                url,
                ""
            )

            // Tracking runs after launching, once for each click that passes the debounce.
            trackAgreementStep(trackId)
        }
    }
}
