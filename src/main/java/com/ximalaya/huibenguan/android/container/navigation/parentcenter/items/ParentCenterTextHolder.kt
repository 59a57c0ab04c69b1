/*
 * Adds single-line, fixed-width subtitle styling to a settings row after the base binding. The
 * styling applies only while ParentCenterItemFactory.wechatUserInfo is non-null, so it depends on
 * accountInfoItem having run first. Otherwise the row keeps whatever the base binding produced.
 */
package com.ximalaya.huibenguan.android.container.navigation.parentcenter.items

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.ximalaya.huibenguan.android.R

class ParentCenterTextHolder(
    private val context: Context,
    itemView: View,
    itemData: ItemData
) : SettingItem(itemView, itemData) {

    override fun bind2(): View {
        super.bind2()
        if(ParentCenterItemFactory.wechatUserInfo!=null){
            val itemData = getItemData()
            // A blank subtitle hides the message view. Otherwise the width is fixed to size_150,
            // so a long subtitle is cut off with an ellipsis instead of growing the row.
            if (itemData.subTitle.isNullOrBlank()) {
                messageView?.visibility = View.GONE

            } else {
                messageView?.text = itemData.subTitle
                messageView?.visibility = View.VISIBLE
                val layoutParams = messageView?.layoutParams
                if (layoutParams != null) {
                    layoutParams.width = context.resources
                            .getDimensionPixelSize(R.dimen.size_150)
                }
                // Assigning layoutParams back makes the view request a new layout with the changed
                // width.
                messageView?.layoutParams = layoutParams
                messageView?.isSingleLine = true
                messageView?.maxLines = 1
                messageView?.ellipsize = TextUtils.TruncateAt.END
            }
        }

        return getItemView()
    }



}
