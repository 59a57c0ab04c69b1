/*
 * Recycler adapter that shows each banner's picture in the recyclerBanner image view of
 * recycler_banner_item. convert casts every item to HomePageBannerInfoBean and passes it to
 * bindBanner.
 */
package com.ximalaya.huibenguan.android.container.navigation.dashboard

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talreto.common.android.lib.util.UtilImage
import com.talreto.common.android.lib.util.UtilLog
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.model.info.HomePageBannerInfoBean

class DashboardListAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.recycler_banner_item) {

    /**
     * 显示banner
     */
    protected fun bindBanner(helper: BaseViewHolder, bean: HomePageBannerInfoBean?) {
        // A null item is skipped without touching the view.
        bean ?: return
        UtilLog.d(TAG, "------item $bean")
        val view = helper.getView<ImageView>(R.id.recyclerBanner)
        // Returns before loading when pictureUrl is null, so the reused view keeps whatever image
        // it already had.
        UtilImage.loadImage(
            view, bean.pictureUrl ?: return, 0
        )
    }

    override fun convert(holder: BaseViewHolder, item: Any) {
        bindBanner(holder, item as HomePageBannerInfoBean?)
    }

}
