/*
 * Binds the parent center header: the baby's nickname with a gender icon, an age label and an
 * avatar that opens UserInfoActivity when tapped. bind2 first looks up the child views, then calls
 * getItemData, whose override subscribes onUserInfoChanged to StoreManager.userInfo() for the
 * lifecycle owner, and then sets the avatar click listener. The lookups must come first because
 * the observer may deliver a value at once, and onUserInfoChanged writes only through those
 * fields.
 */
package com.ximalaya.huibenguan.android.container.navigation.parentcenter.items

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.LifecycleOwner
import com.talreto.common.android.lib.util.UtilDate
import com.talreto.common.android.lib.util.UtilImageCoil
import com.talreto.common.android.lib.util.UtilLog
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.container.navigation.mine.UserInfoActivity
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.model.info.UserInfo
import com.ximalaya.huibenguan.android.tool.ClickDebounce
import java.util.Date

@SuppressLint("SetTextI18n")
class ParentCenterHeadHolder(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    itemView: View,
    itemData: ItemData
) : SettingItem(itemView, itemData) {

    /**
     * Set in bind2. Until then they are null, and the safe calls in onUserInfoChanged make any
     * update a no-op.
     */
    private var avatarCardView: CardView? = null
    private var avatarCamera: ImageView? = null
    private var rightTextView: TextView? = null
    private var ageTextView: TextView? = null
    private var avatarImageView: ImageView? = null


    /**
     * Each call registers onUserInfoChanged as an observer of StoreManager.userInfo() for
     * lifecycleOwner and then returns the base item data unchanged.
     */
    override fun getItemData(): ItemData {
        StoreManager.userInfo().observe(lifecycleOwner, {
            onUserInfoChanged(it)
        })
        return super.getItemData()
    }

    override fun bind2(): View {
        avatarCardView = getItemView().findViewById(R.id.avatarCardView)
        avatarCamera = getItemView().findViewById(R.id.avatarCamera)
        rightTextView = getItemView().findViewById(R.id.avatarRightTV)
        ageTextView = getItemView().findViewById(R.id.avatarAgeTV)
        avatarImageView = getItemView().findViewById(R.id.avatarIV)
        //刷新一次
        getItemData()
        onBindExtra()
        return getItemView()
    }

    /**
     * Refreshes the nickname, age label, gender icon and avatar from one UserInfo value.
     */
    private fun onUserInfoChanged(userInfo: UserInfo) {
        UtilLog.d(TAG, "-----storeManager " + userInfo)
        rightTextView?.text = userInfo.nickNameNotEmpty
        val birthday = userInfo.birthday
        birthday?.let {
            ageTextView?.visibility = View.VISIBLE
            // If the birthday fails to parse, the label is made visible but keeps whatever text it
            // already had.
            val parse = UtilDate.string2Date(it, "yyyy-MM-dd")
            parse?.let {
                //计算月份或者年
                val now = Date()
                // Date.year and Date.month count from 1900 and from month 0, and both offsets
                // cancel out in these differences. The day of the month is ignored. Example: a
                // year difference of 3 and a month difference of −8 give totalMonth 28 and
                // totalYear 2, shown as 2岁.
                val year: Int = now.year - parse.year
                val month: Int = now.month - parse.month
                var totalMonth: Int = year * 12 + month
                //出生时间晚于当前时间
                if (year < 0) {
                    totalMonth = 0;
                }
                val totalYear: Int = totalMonth / 12
                // Zero months shows 1个月 rather than 0. Twelve or more months shows whole years,
                // and 1 to 11 shows months.
                if (totalMonth == 0) {
                    ageTextView?.text = "1个月"
                } else if (totalMonth >= 12) {
                    ageTextView?.text = "${totalYear}岁"
                } else {
                    ageTextView?.text = "${totalMonth}个月"
                }

            }

        }
        //出生时间为空的时候，默认为3岁
        if (userInfo?.birthday == null) {
            ageTextView?.visibility = View.VISIBLE
            ageTextView?.text = "3岁"
        }
        userInfo?.let {
            // The gender icon goes in the end slot of the nickname view. Any value other than boy
            // or girl clears all of that view's compound drawables.
            when (it.userSex) {
                "boy" -> {
                    rightTextView?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.svg_mine_gender_boy,
                        0
                    )
                }
                "girl" -> {
                    rightTextView?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.svg_mine_gender_girl,
                        0
                    )
                }
                else -> {
                    rightTextView?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                }
            }
        }

        // A non-blank URL is loaded with Coil, using the default avatar as placeholder, and the
        // camera hint is hidden. Without a URL the hint is shown and the image view keeps its
        // current content.
        if (!userInfo.babyHeaderUrl.isNullOrBlank()) {
            avatarImageView?.apply {
                UtilImageCoil.load(
                    this,
                    userInfo.babyHeaderUrl,
                    placeholderResId = R.drawable.svg_mine_avatar
                )
            }
            avatarCamera?.visibility = View.GONE
        } else {
            avatarCamera?.visibility = View.VISIBLE
        }

    }

    /**
     * The avatar card is non-null only after bind2 has looked it up, so this listener is set only
     * when the call comes after that lookup.
     */
    override fun onBindExtra() {
        super.onBindExtra()
        avatarCardView?.setOnClickListener { view ->
            onAvatarClick(view)
        }
    }

    private fun onAvatarClick(view: View) {
        if (ClickDebounce.isDoubleClick()) {
            return
        }
        openUserInfo()

    }

    private fun openUserInfo() {
        UserInfoActivity.start(context)
    }


    companion object {
        private const val TAG = "ParentCenterHeadViewHolder"
    }


}
