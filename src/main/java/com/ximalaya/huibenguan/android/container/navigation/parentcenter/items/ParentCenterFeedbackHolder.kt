/*
 * Makes a settings row open a feedback web page. The URL comes from the configure center under
 * group AppVersion and key QMIssueFeedback, with a built-in fallback address. A click that passes
 * ClickDebounce starts WebActivity with that URL and then records a parent-page exit event.
 */
package com.ximalaya.huibenguan.android.container.navigation.parentcenter.items

import android.content.Context
import android.view.View
import com.ximalaya.huibenguan.android.WebActivity
import com.ximalaya.huibenguan.android.tool.ClickDebounce
import com.ximalaya.huibenguan.android.trace.trackParentPageExit
import com.ximalaya.ting.android.configurecenter.ConfigureCenterImpl

class ParentCenterFeedbackHolder(
    private val context: Context,
    itemView: View,
    itemData: ItemData
) : SettingItem(itemView, itemData) {

    /**
     * Read once when the holder is built, so a later configuration change only reaches holders
     * created after it.
     */
    private var feedbackUrl: String =
            ConfigureCenterImpl.getInstance().getString(
                    "AppVersion",
                    "QMIssueFeedback",
                    "https://survey.example/vj/feedback.aspx"
            )

    override fun onBindExtra() {
        getItemView().setOnClickListener { view -> onFeedbackClick(view) }
    }

    private fun onFeedbackClick(view: View) {
        if (ClickDebounce.isDoubleClick()) {
            return
        }
        WebActivity.start(context, "", feedbackUrl)
        trackParentPageExit()

    }

}
