/*
 * Sends a partial profile update to the server and, on success, writes a merged profile into
 * StoreManager's shared user info LiveData. updateUserInfo merges the non-null fields over the
 * stored value, turns on the fragment's loading state and subscribes to the API call. The success
 * handler stores the merged value, dismisses the optional dialog and shows a toast, while the
 * error handler logs the failure and shows a failure toast.
 */
package com.ximalaya.huibenguan.android.container.navigation.mine

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModel
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilToast
import com.talreto.common.android.lib.util.attemptGetResponseBody
import com.talreto.common.android.lib.util.composeForApi
import com.google.gson.JsonObject
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.model.info.UserInfo
import com.ximalaya.huibenguan.android.schema.ApiRepository

class UserInfoViewModel : ViewModel() {

    fun updateUserInfo(
        nickname: String? = null,
        userSex: String? = null,
        birthday: String? = null,
        babyHeaderUrl: String? = null,
        fragment: DialogFragment? = null,
    ) {
        // Nothing is sent when every field is null.
        if (nickname == null && userSex == null && birthday == null && babyHeaderUrl == null) {
            return
        }
        // Also does nothing when no user info has been stored yet.
        val userInfo = StoreManager.userInfo().value ?: return
        // Only the supplied fields replace stored ones. For example, passing only nickname keeps
        // userSex, birthday and babyHeaderUrl from the current value. The request itself sends the
        // raw arguments, nulls included.
        val newUserInfo = userInfo.copy(
            nickname = nickname ?: userInfo.nickname,
            userSex = userSex ?: userInfo.userSex,
            birthday = birthday ?: userInfo.birthday,
            babyHeaderUrl = babyHeaderUrl ?: userInfo.babyHeaderUrl,
        )
        UtilLog.d("UserInfoFragment", "-----updateUserInfo $birthday")
        UserInfoFragment.setLoading(true)
        ApiRepository.updateUserInfo(nickname, userSex, birthday, babyHeaderUrl)
            .attemptGetResponseBody()
            .composeForApi()
            .doOnNext {
                onUpdateSuccess(newUserInfo, fragment, it)
            }
            .doOnError {
                onUpdateError(it)
            }
            .doOnComplete {
                onUpdateComplete()
            }
            .subscribe()
    }

    private fun onUpdateSuccess(
        newUserInfo: UserInfo,
        fragment: DialogFragment?,
        jsonObject: JsonObject,
    ) {
        UtilLog.d("UserInfoFragment", "-----updateUserInfo $jsonObject")
        // Stores the copy merged before the request was sent; the response body is only logged.
        StoreManager.userInfo().value = newUserInfo
        fragment?.dismiss()
        UtilToast.show("修改成功！")
    }

    private fun onUpdateError(e: Throwable) {
        UtilLog.e("UserInfoFragment", e)
        UtilToast.show("修改失败")
    }

    private fun onUpdateComplete() {
    }
}
