/*
 * Runs on each change of the nickname text in the change-name dialog. The confirm button and its
 * tint are enabled only for non-empty text, and the fragment then refreshes the visibility of the
 * delete icon.
 */
package com.ximalaya.huibenguan.android.container.navigation.mine

import com.ximalaya.huibenguan.android.binding.ViewDialogChangeNameBinding

internal class ChangeNameInputListener(
    private val changeNameBinding: ViewDialogChangeNameBinding,
    private val fragment: UserInfoFragment
) :
    (String) -> Unit {
    override fun invoke(text: String) {
        // Any character counts, so " " enables confirming while "" disables it.
        val enable = (text.isNotEmpty())
        changeNameBinding.confirmBtn.isEnabled = enable
        fragment.updateChangeNameTint(enable, changeNameBinding)

        // 记录用户昵称可删除按钮的事件监听
        fragment.updateVisibility(
            changeNameBinding.infoET,
            changeNameBinding.deleteActionIV
        )
    }
}
