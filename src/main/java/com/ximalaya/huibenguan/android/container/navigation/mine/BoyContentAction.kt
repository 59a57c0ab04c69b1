/*
 * Sets the user's sex to "boy" through the UserInfoFragment view model each time it is invoked.
 */
package com.ximalaya.huibenguan.android.container.navigation.mine

internal class BoyContentAction(private val fragment: UserInfoFragment) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.updateUserInfo(userSex = "boy")
    }
}
