/*
 * Binds AccompanyAudioBean rows of the course list. A full bind sets the row number, title, title
 * colour and playing indicator. A payload bind refreshes only the colour and indicator. A null
 * item is skipped in both paths. The checked row hides its number and shows the Lottie view in its
 * place.
 */
package com.ximalaya.huibenguan.android.container.accompany

import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilResource
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.model.info.AccompanyAudioBean

class AccompanyTingAdapter: BaseQuickAdapter<AccompanyAudioBean, BaseViewHolder> (R.layout.recycler_accompany_course_item) {

    override fun convert(helper: BaseViewHolder, item: AccompanyAudioBean?) {
        bindItem(helper, item)
    }

    override fun convertPayloads(helper: BaseViewHolder, item: AccompanyAudioBean?, payloads: MutableList<Any>) {
        bindItemPayloads(helper, item, payloads)
    }

    protected fun bindItem(helper: BaseViewHolder, bean: AccompanyAudioBean?) {
        bean ?: return
        UtilLog.d("AccompanyTingAdapter", "------item $bean")
        // Numbers are 1-based from layoutPosition, and only a full bind sets them.
        helper.setText(R.id.tvNum, (helper.layoutPosition + 1).toString())
        helper.setText(R.id.tvCourseTitle, bean.title)
        helper.setTextColor(R.id.tvCourseTitle, getTitleColor(bean))
        helper.setVisible(R.id.tvNum, !bean.isCheck)
        val lottieView = helper.getView<LottieAnimationView>(R.id.playingAV)
        // Unchecked rows keep the animation view at 0.01 alpha instead of hiding it.
        lottieView.alpha = if (bean.isCheck) 1.0f else 0.01f
    }

    /**
     * Sets the same colour and indicator as bindItem, so a change to one should also be made in
     * the other.
     */
    protected fun bindItemPayloads(helper: BaseViewHolder, bean: AccompanyAudioBean?, payloads: MutableList<Any>) {
        super.convertPayloads(helper, bean, payloads)
        bean ?: return
        UtilLog.d("AccompanyTingAdapter", "------item payloads $bean")
        helper.setTextColor(R.id.tvCourseTitle, getTitleColor(bean))
        helper.setVisible(R.id.tvNum, !bean.isCheck)
        val lottieView = helper.getView<LottieAnimationView>(R.id.playingAV)
        lottieView.alpha = if (bean.isCheck) 1.0f else 0.01f
    }

    /**
     * A missing audioUrl gives the grey colour even when the row is checked. Otherwise a checked
     * row is orange and any other row is dark.
     */
    private fun getTitleColor(bean: AccompanyAudioBean) = when {
        bean.audioUrl.isNullOrEmpty() -> UtilResource.getColor(R.color.colorDEE1E9)
        bean.isCheck -> UtilResource.getColor(R.color.colorff8400)
        else -> UtilResource.getColor(R.color.color333333)
    }

}
