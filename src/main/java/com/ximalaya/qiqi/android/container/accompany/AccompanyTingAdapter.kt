/*
 * Binds AccompanyAudioBean rows for the accompany audio list. Full binds set the 1-based number,
 * the title, the title colour and the playing indicator. Payload binds redo only the parts that
 * depend on the check flag. A checked row hides its number and shows the Lottie indicator at full
 * alpha. resolveTitleColor chooses the title colour on both paths.
 */
package com.ximalaya.qiqi.android.container.accompany

import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilResource
import com.ximalaya.huibenguan.android.R
import com.ximalaya.qiqi.android.model.info.AccompanyAudioBean

class AccompanyTingAdapter : BaseQuickAdapter<AccompanyAudioBean, BaseViewHolder> {

    constructor() : super(R.layout.recycler_accompany_course_item)

    override fun convert(helper: BaseViewHolder, item: AccompanyAudioBean?) {
        bindItem(helper, item)
    }

    override fun convertPayloads(helper: BaseViewHolder, item: AccompanyAudioBean?, payloads: MutableList<Any>) {
        bindPayloadItem(helper, item, payloads)
    }

    /**
     * A null bean leaves the recycled row's views as they were. The number comes from
     * layoutPosition, so the row at position 0 shows "1".
     */
    protected fun bindItem(helper: BaseViewHolder, bean: AccompanyAudioBean?) {
        if (bean == null) {
            return
        }
        UtilLog.d("AccompanyTingAdapter", "------item $bean")

        helper.setText(
            R.id.tvNum, (helper.layoutPosition + 1).toString()
        )
        helper.setText(R.id.tvCourseTitle, bean.title)
        helper.setTextColor(R.id.tvCourseTitle, resolveTitleColor(bean))
        helper.setVisible(R.id.tvNum, !bean.isCheck)
        // Unchecked rows keep the animation view in place but nearly transparent, at 0.01 alpha.
        helper.getView<LottieAnimationView>(R.id.playingAV).alpha = if (bean.isCheck) 1.0f else 0.01f
    }

    /**
     * On the payload path, the number and title text are not rewritten. Only the title colour, the
     * number's visibility and the indicator alpha are refreshed.
     */
    protected fun bindPayloadItem(helper: BaseViewHolder, bean: AccompanyAudioBean?, payloads: MutableList<Any>) {
        super.convertPayloads(helper, bean, payloads)
        if (bean == null) {
            return
        }
        UtilLog.d("AccompanyTingAdapter", "------item payloads $bean")

        helper.setTextColor(R.id.tvCourseTitle, resolveTitleColor(bean))
        helper.setVisible(R.id.tvNum, !bean.isCheck)
        helper.getView<LottieAnimationView>(R.id.playingAV).alpha = if (bean.isCheck) 1.0f else 0.01f
    }

    /**
     * An empty or null audioUrl takes priority over the check flag, so a checked row without audio
     * still gets colour DEE1E9. Otherwise checked rows get ff8400 and all other rows 333333.
     */
    private fun resolveTitleColor(bean: AccompanyAudioBean): Int =
        when {
            bean.audioUrl.isNullOrEmpty() -> {
                UtilResource.getColor(R.color.colorDEE1E9)
            }

            bean.isCheck -> {
                UtilResource.getColor(R.color.colorff8400)
            }

            else -> {
                UtilResource.getColor(R.color.color333333)
            }
        }
}
