/*
 * Provides a settings row for the company phone number that shows its subtitle in an accent
 * colour. Clicking it opens the dialer on phones, and every click that passes the debounce is
 * tracked.
 */
package com.ximalaya.huibenguan.android.container.navigation.parentcenter.items

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.tool.ClickDebounce
import com.ximalaya.huibenguan.android.tool.DeviceUtils
import com.ximalaya.huibenguan.android.trace.trackAboutUsClickTwo

class PhoneItem(
    private val context: Context,
    itemView: View,
    itemData: ItemData
) : SettingItem(itemView, itemData) {

    /**
     * Runs the base binding first so messageView is looked up, then recolours it. Nothing happens
     * if the layout has no message view.
     */
    override fun bind() = super.bind()
        .also {
            messageView?.run {
                setTextColor(this@PhoneItem.context.getColor(R.color.colorff8400))
            }
        }

    override fun onBindExtra() {
        super.onBindExtra()

        getItemView().setOnClickListener {
            if (ClickDebounce.isDoubleClick()) return@setOnClickListener


            // On tablets the dialer is not opened, but the click is still tracked below.
            if (!DeviceUtils.isTablet(context)) {
                dialPhone(context.getString(R.string.mine_company_phone))
            }
            trackAboutUsClickTwo()
        }
    }

    private fun dialPhone(phoneNum: String) {
        // ACTION_DIAL only fills in the number in the dialer; the user still has to place the
        // call.
        val intent = Intent(Intent.ACTION_DIAL)
        val data: Uri = Uri.parse("tel:$phoneNum")
        intent.data = data
        context.startActivity(intent)
    }
}
