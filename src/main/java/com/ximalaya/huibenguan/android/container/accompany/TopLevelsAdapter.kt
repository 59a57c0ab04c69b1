/*
 * Binds the level tabs in AccompanyAllLevelFragment's top strip. A full bind sets the title and
 * style. The payload bind, reached through notifyItemChanged(position, "update"), only restyles
 * the tab. A checked tab gets the active shape and white text; others get the selector background
 * and grey text. The styling branch appears in both bind methods, so a style change must be made
 * in both.
 */
package com.ximalaya.huibenguan.android.container.accompany

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talreto.common.android.lib.util.UtilResource
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.model.info.AccompanyLevelTitleBean

class TopLevelsAdapter: BaseQuickAdapter<AccompanyLevelTitleBean, BaseViewHolder> (R.layout.recycler_accompany_level_item) {

    override fun convert(helper: BaseViewHolder, item: AccompanyLevelTitleBean) {
        bindLevelItem(helper, item)
    }

    override fun convertPayloads(helper: BaseViewHolder, item: AccompanyLevelTitleBean, payloads: MutableList<Any>) {
        bindLevelItemPayloads(helper, item, payloads)
    }

    /**
     * Binds a level title item.
     */
    protected fun bindLevelItem(helper: BaseViewHolder, item: AccompanyLevelTitleBean) {
        val textView = helper.getView<TextView>(R.id.title)
        textView.text = item.title
        if (item.check) {
            textView.setBackgroundResource(R.drawable.shape_bg_button_active_accompany)
            textView.setTextColor(UtilResource.getColor(R.color.white))
        } else {
            textView.setBackgroundResource(R.drawable.selector_btn_accompany)
            textView.setTextColor(UtilResource.getColor(R.color.color999999))
        }
    }

    /**
     * Updates the checked style of a level title item.
     */
    protected fun bindLevelItemPayloads(helper: BaseViewHolder, item: AccompanyLevelTitleBean, payloads: MutableList<Any>) {
        // The title is not rewritten here because checking a tab does not change it.
        super.convertPayloads(helper, item, payloads)
        val textView = helper.getView<TextView>(R.id.title)
        if (item.check) {
            textView.setBackgroundResource(R.drawable.shape_bg_button_active_accompany)
            textView.setTextColor(UtilResource.getColor(R.color.white))
        } else {
            textView.setBackgroundResource(R.drawable.selector_btn_accompany)
            textView.setTextColor(UtilResource.getColor(R.color.color999999))
        }
    }
}
