/*
 * Binds each DeviceDiagnosisFragment.ItemData to one recycler_item_setting row, showing its label
 * and value. convert forwards every row to bindItem, which changes nothing in the holder when the
 * item is null.
 */
package com.ximalaya.qiqi.android.container.navigation.mine

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilResource
import com.talreto.common.android.lib.util.setHeight
import com.ximalaya.huibenguan.android.R

/**
 * @Description 设备诊断
 */
class DeviceDiagnosisAdapter : BaseQuickAdapter<DeviceDiagnosisFragment.ItemData, BaseViewHolder>(
    R.layout.recycler_item_setting
) {
    override fun convert(holder: BaseViewHolder, item: DeviceDiagnosisFragment.ItemData?) {
        bindItem(holder, item)
    }

    protected fun bindItem(helper: BaseViewHolder, item: DeviceDiagnosisFragment.ItemData?) {
        item?.let {
            UtilLog.d(TAG, "------item $item")
            val layout = helper.getView<View>(R.id.settingItemLayout)
            // The row height is reset in code to the size_50 dimension in pixels on every bind, so
            // recycled rows keep a uniform height whatever the layout declares.
            layout.setHeight(UtilResource.getDimensionPixelSize(R.dimen.size_50))
            helper.setText(R.id.title, it.title)
            helper.setText(R.id.settingMessageTV, it.message)
            helper.setGone(R.id.rightArrow, false)
        }
    }
}
