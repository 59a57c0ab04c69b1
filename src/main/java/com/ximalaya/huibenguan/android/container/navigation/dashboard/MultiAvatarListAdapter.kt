/*
 * Adapter that shows drawable resource IDs as a row of avatars. Each bound item is cast to Int?
 * and set on the avatar image view.
 */
package com.ximalaya.huibenguan.android.container.navigation.dashboard

import android.view.ViewGroup
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talreto.common.android.lib.util.UtilResource
import com.ximalaya.huibenguan.android.R

class MultiAvatarListAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.recycler_item_avatar) {

    /**
     * 显示头像，除第一个外向左重叠
     */
    protected fun bindAvatar(helper: BaseViewHolder, avatar: Int?) {
        avatar ?: return
        val avatarView = helper.getView<ImageView>(R.id.avatar)
        avatarView.setImageResource(avatar)
        (avatarView.layoutParams as ViewGroup.MarginLayoutParams).let {
            // Position 0 gets no start margin, and every later item gets a negative margin_10 so
            // it overlaps its left neighbour. Both branches set the margin because reused views
            // keep their old params. NO_POSITION (-1) falls into the else branch.
            when (helper.bindingAdapterPosition) {
                0 -> {
                    it.marginStart = 0
                }
                else -> {
                    it.marginStart = -UtilResource.getDimensionPixelSize(R.dimen.margin_10)
                }
            }
        }
    }


    override fun convert(holder: BaseViewHolder, item: Any) {
        bindAvatar(holder, item as Int?)
    }
}
