/*
 * Provides the base for each settings row. It wraps an existing row view and fills it from an
 * ItemData. bind finds the standard child views by id, sets icon, title, subtitle and arrow
 * visibility, and hides the bottom line. It then calls onBindExtra, which subclasses override to
 * add click handling, and returns the row view. Views missing from a layout are skipped because
 * every lookup result is used through a safe call.
 */
package com.ximalaya.huibenguan.android.container.navigation.parentcenter.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.ximalaya.huibenguan.android.R

/**
 * description ：我的页面条目
 */
open class SettingItem(
    private val itemView: View,
    private val itemData: ItemData,
) {


    companion object

    protected fun getItemView(): View = itemView

    /**
     * Open so a subclass can supply different data; bind reads the data through this method, not
     * the field.
     */
    open fun getItemData(): ItemData = itemData

    private var imageView: ImageView? = null
    private var bottomLine: View? = null
    private var titleView: TextView? = null
    protected var messageView: TextView? = null
    private var rightArrowView: ImageView? = null

    /**
     * The views are looked up again on each call, so calling bind again re-applies the data.
     */
    open fun bind() = getItemView().run {
        imageView = findViewById(R.id.image)
        bottomLine = findViewById(R.id.bottomLine)
        titleView = findViewById(R.id.title)
        messageView = findViewById(R.id.settingMessageTV)
        rightArrowView = findViewById(R.id.rightArrow)

        getItemData().run {
            // A null imageId hides the icon and lets its space collapse.
            if (imageId != null) {
                imageView?.setImageResource(imageId)
                imageView?.visibility = View.VISIBLE
            } else {
                imageView?.visibility = View.GONE
            }

            // The bottom divider is hidden for every row, whatever the data says.
            bottomLine?.visibility = View.GONE

            titleView?.text = title
            // A null, empty or whitespace-only subtitle hides the message view entirely.
            if (!subTitle.isNullOrBlank()) {
                messageView?.text = subTitle
                messageView?.visibility = View.VISIBLE
            } else {
                messageView?.visibility = View.GONE
            }

            // A value of 1 keeps the arrow's space but hides it, 2 removes it from layout, and the
            // default 0 shows it.
            when (rightImageVisibleType) {
                1 -> {
                    rightArrowView?.visibility = View.INVISIBLE
                }
                2 -> {
                    rightArrowView?.visibility = View.GONE
                }
                else -> {
                    rightArrowView?.visibility = View.VISIBLE
                }
            }
        }

        // Runs after the shared views are set, so overrides can use messageView and the item view.
        onBindExtra()

        getItemView()
    }

    /**
     * The same binding as bind; the parents' centre and about pages bind their rows through this name.
     */
    open fun bind2(): View = bind()

    /**
     * Does nothing by default, which leaves a plain SettingItem not clickable.
     */
    open fun onBindExtra() {
    }

    /**
     * 条目数据
     */
    data class ItemData(
        @DrawableRes
        val imageId: Int? = null,

        val title: String? = null,

        val subTitle: String? = null,

        @DrawableRes
        val rightImage: Int? = null,

        // 右边是否显示图片
        // 1 invisible
        // 2 gone
        // others visible
        val rightImageVisibleType: Int = 0
    )
}
