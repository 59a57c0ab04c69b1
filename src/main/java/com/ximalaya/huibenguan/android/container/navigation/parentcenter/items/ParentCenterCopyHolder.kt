/*
 * Makes a settings row copy the signed-in account's id to the clipboard. onBindExtra sets the
 * row's click listener; a click that passes ClickDebounce reads the current account, copies its id
 * as plain text and shows a success toast.
 */
package com.ximalaya.huibenguan.android.container.navigation.parentcenter.items

import android.content.Context
import android.view.View
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.tool.ClickDebounce
import com.ximalaya.huibenguan.android.tool.ClipboardUtils
import com.ximalaya.huibenguan.android.tool.showToast

class ParentCenterCopyHolder(
    private val context: Context,
    itemView: View,
    itemData: ItemData
) : SettingItem(itemView, itemData) {

    override fun onBindExtra() {
        getItemView().setOnClickListener { view -> onCopyClick(view) }
    }

    private fun onCopyClick(view: View) {
        // A click that ClickDebounce flags as a double click is dropped before anything is copied.
        if (ClickDebounce.isDoubleClick()) {
            return
        }
        copyUserId()
    }

    private fun copyUserId() {
        // With no current account the method returns here, so neither the copy nor the toast
        // happens.
        val account = MainApplication.instance.getDomainManager().getAccountService().getCurrentAccount() ?: return
        ClipboardUtils.copyText(context, account.id.toString())
        val string = context.getString(R.string.mine_copy_success)
        showToast(string, context)
    }


}
