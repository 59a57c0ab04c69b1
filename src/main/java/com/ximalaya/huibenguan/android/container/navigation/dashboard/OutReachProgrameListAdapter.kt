/*
 * Binds course items into list rows that each hold a cover image and a title. The width given to
 * the constructor is applied to every row's image, and the height is derived from it. convert
 * hands each item to bindCourse, which does nothing for a null item, so a recycled row keeps
 * whatever its views already showed.
 */
package com.ximalaya.huibenguan.android.container.navigation.dashboard

import android.view.ViewGroup
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talreto.common.android.lib.util.UtilImage
import com.talreto.common.android.lib.util.UtilLog
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.model.info.HomePageCourseInfoBean

class OutReachProgrameListAdapter(private val itemWidth:Int):BaseQuickAdapter<HomePageCourseInfoBean,BaseViewHolder>(R.layout.recycler_outer_course_item) {

    override fun convert(
        helper: BaseViewHolder,
        item: HomePageCourseInfoBean?
    ) {
        bindCourse(helper, item)
    }

    protected fun bindCourse(
        helper: BaseViewHolder,
        item: HomePageCourseInfoBean?
    ) {
        item?.apply {
            UtilLog.d(TAG,"------item $item")
            val imageView = helper.getView(R.id.outerCourseIV) as ImageView
            val params = imageView.layoutParams
            params.width = itemWidth
            // Keeps a 160:106 ratio using integer division. For example, an itemWidth of 320 gives
            // 320*106/160 = 212 pixels.
            params.height = (itemWidth * 106 / 160)
            // business type "6" shows a fixed cover image
            if (item.businessType == "6"){
                UtilImage.loadImage(imageView, "https://imagev2.cdn.example/storages/11d2-audiofreehighqps/C7/75/CMCoOSQEG74rAAEn_QCP1ywL.png", 0)
            }else{
                // For any other business type, a null cover URL loads nothing and leaves the image
                // view unchanged.
                item.coverUrl?.let {
                    UtilImage.loadImage(imageView, it, 0)
                }
            }
            // nameChn is read from the item through the apply receiver.
            helper.setText(R.id.outerCourseTitleTv, nameChn)
        }
    }
}
