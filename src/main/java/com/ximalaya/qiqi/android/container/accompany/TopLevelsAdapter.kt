/*
 * Binds level tabs: each AccompanyLevelTitleBean becomes a TextView whose background and text
 * colour show whether it is checked. Full binds also set the title text. Payload binds only
 * restyle, and AccompanyAllLevelFragment triggers them when it checks a tab with the "update"
 * payload.
 */
package com.ximalaya.qiqi.android.container.accompany

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talreto.common.android.lib.util.UtilResource
import com.ximalaya.huibenguan.android.R
import com.ximalaya.qiqi.android.model.info.AccompanyLevelTitleBean

class TopLevelsAdapter : BaseQuickAdapter<AccompanyLevelTitleBean, BaseViewHolder> {

    constructor() : super(R.layout.recycler_accompany_level_item)

    override fun convert(helper: BaseViewHolder, item: AccompanyLevelTitleBean) {
        bindItem(helper, item)
    }

    /**
     * The base adapter routes binds that carry non-empty payloads here; other binds go to convert.
     */
    override fun convertPayloads(helper: BaseViewHolder, item: AccompanyLevelTitleBean, payloads: MutableList<Any>) {
        bindPayloadItem(helper, item, payloads)
    }

    protected fun bindItem(helper: BaseViewHolder, item: AccompanyLevelTitleBean) {
        helper.getView<TextView>(androidx.media.R.id.title).apply {
            text = item.title
            // Checked tabs get the active shape and white text; unchecked tabs get the selector
            // background and 999999 grey.
            if (item.check) {
                setBackgroundResource(R.drawable.shape_bg_button_active_accompany)
                setTextColor(UtilResource.getColor(com.talreto.common.android.lib.R.color.white))
            } else {
                setBackgroundResource(R.drawable.selector_btn_accompany)
                setTextColor(UtilResource.getColor(R.color.color999999))
            }
        }
    }

    protected fun bindPayloadItem(
        helper: BaseViewHolder,
        item: AccompanyLevelTitleBean,
        payloads: MutableList<Any>,
    ) {
        // The base call runs before the restyle; the title text stays as the last full bind set
        // it.
        super.convertPayloads(helper, item, payloads)
        val titleTV = helper.getView<TextView>(androidx.media.R.id.title)
        if (item.check) {
            titleTV.setBackgroundResource(R.drawable.shape_bg_button_active_accompany)
            titleTV.setTextColor(UtilResource.getColor(com.talreto.common.android.lib.R.color.white))
        } else {
            titleTV.setBackgroundResource(R.drawable.selector_btn_accompany)
            titleTV.setTextColor(UtilResource.getColor(R.color.color999999))
        }
    }
}
