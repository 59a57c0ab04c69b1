/*
 * Receives the result of an avatar compression. On the success branch it shows the compressed
 * image, starts the upload and sets the broadcast flag. On any other result it only dismisses the
 * loading dialog.
 */
package com.ximalaya.huibenguan.android.container.navigation.mine

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.ximalaya.huibenguan.android.base.BaseActivity

/**
 * 实现核心压缩类的压缩结果回调
 */
internal class CompressPicCallback(
    private val activity: FragmentActivity,
    private val fragment: UserInfoFragment
) : (Uri, String) -> Unit {
    /**
     * 压缩成功则直接载入，失败则关闭加载框
     */
    override fun invoke(uri: Uri, resultType: String) {
        // Only the result type "0" takes this branch; any other string, empty included, just
        // dismisses the loading dialog.
        if (resultType == "0") {
            // runOnUiThread makes the image update and the upload start on the main thread,
            // whichever thread delivers the result.
            activity.runOnUiThread {
                fragment.requireBinding.avatarImage.setImageURI(uri)
                fragment.uploadAvatar(uri)
                // 更新用户头像更改的标记
                UserInfoFragment.setShouldSendBroadcast(true)
            }
        } else {
            (fragment.activity as? BaseActivity)?.dismissLoading()
        }
    }
}
