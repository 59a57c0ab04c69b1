/*
 * Binds diagnosis rows, each a title and message pair, into the settings row layout for the device
 * diagnosis list. convert hands each item to bindItem, which skips null items. For the others,
 * bindItem fixes the row height, fills both texts and sets the arrow's visibility.
 */
package com.ximalaya.huibenguan.android.container.navigation.mine

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilResource
import com.talreto.common.android.lib.util.setHeight
import com.ximalaya.huibenguan.android.R

class DeviceDiagnosisAdapter : BaseQuickAdapter<DeviceDiagnosisFragment.ItemData, BaseViewHolder>(
    R.layout.recycler_item_setting
) {
    override fun convert(holder: BaseViewHolder, item: DeviceDiagnosisFragment.ItemData?) {
        bindItem(holder, item)
    }

    protected fun bindItem(helper: BaseViewHolder, b1: DeviceDiagnosisFragment.ItemData?) {
        if (b1 == null) {
            return
        }
        UtilLog.d(TAG, "------item $b1")

        // 设置高度
        val itemLayout: View = helper.getView(R.id.settingItemLayout)
        // Each bind sets the height from size_50, so every row ends up the same pixel height
        // whatever the layout file specifies.
        itemLayout.setHeight(UtilResource.getDimensionPixelSize(R.dimen.size_50))

        // 设置标题
        helper.setText(R.id.title, b1.title)

        // 设置展示的message
        helper.setText(R.id.settingMessageTV, b1.message)

        // 设置右箭头可见性
        helper.setGone(R.id.rightArrow, false)

    }




}
