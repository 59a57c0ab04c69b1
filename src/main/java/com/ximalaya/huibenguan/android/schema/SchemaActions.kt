/*
 * Carries out the concrete step behind each scheme route. It starts app activities, launches
 * external apps or system screens, or hands off to Navigator, CocosBridge and
 * XMCocosBridgeActivity. The class holds no state; SchemaController creates a new instance for
 * every action. openHome, openMain and logout finish the calling Activity after their work.
 */
package com.ximalaya.huibenguan.android.schema

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import com.talreto.common.android.lib.util.UtilLog
import com.albera.xmdisney.module.XMCocosBridgeActivity
import com.ximalaya.huibenguan.android.MainActivity
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.container.Navigator
import com.ximalaya.huibenguan.android.container.navigation.NavigationActivity
import com.ximalaya.huibenguan.android.container.navigation.dashboard.CheckUpdateHelper
import com.ximalaya.huibenguan.android.container.navigation.mine.UserInfoActivity
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.ParentCenterActivity
import com.ximalaya.huibenguan.android.tool.DeviceUtils
import com.ximalaya.huibenguan.android.tool.showToast
import com.ximalaya.ting.kid.cocos.CocosBridge

class SchemaActions {

    fun openDeepLink(context: Activity, uri: Uri) {
        CocosBridge.launch(context, uri)
    }

    fun openParentCenter(context: Activity) {
        ParentCenterActivity.start(context)
    }

    fun openContainerAction(context: Activity, action: String) {
        Navigator.navigateToH5(context, action)
    }

    fun openExternalWeb(url: String) {
        XMCocosBridgeActivity.toExternalWeb(url)
    }

    fun openPage(userName: String?, path: String?) {
        // A null or blank path opens the mini program with no arguments. Otherwise userName, which
        // may be null, and path are both passed on.
        if (path.isNullOrBlank()) {
            Navigator.openMiniProgram()
        } else {
            Navigator.openMiniProgram(userName, path)
        }

    }

    fun openUserInfo(context: Activity) {
        val data = Bundle().apply {
            putBoolean("from_home_page", true)
        }
        UserInfoActivity.start(context, data)
    }

    fun openWechat(context: Activity) {
        // Any exception from the package lookup or startActivity is caught below. It shows the
        // not-installed toast and is logged.
        try {
            val packageManager = context.packageManager
            // Returns null when the package has no launch entry, which leaves the intent's
            // component null.
            val launchIntent =
                packageManager.getLaunchIntentForPackage("com.tencent.mm")
            val intentWeChat = Intent(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_LAUNCHER)
                // Required because WeChat is started in its own task, apart from this app's task.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                component = launchIntent?.component
            }
            context.startActivity(intentWeChat)
        } catch (e: Exception) {
            showToast(context.getString(R.string.no_install_wechat), context, Toast.LENGTH_SHORT)
            UtilLog.d("SchemaAction", "微信打开失败：${e.message}")
            (e as java.lang.Throwable).printStackTrace()
        }
    }

    fun openSystemSettings(context: Activity) {
        context.startActivity(Intent(Settings.ACTION_SETTINGS))
    }

    fun openDialer(context: Activity, phone: String) {
        // On tablets nothing happens and no feedback is shown.
        if (!DeviceUtils.isTablet(context)) {
            val intent = Intent(Intent.ACTION_DIAL)
            // Example: phone "123" becomes tel:123. The empty string SchemaController passes for a
            // missing tel gives tel:.
            val data = Uri.parse("tel:$phone")
            intent.data = data
            context.startActivity(intent)
        }
    }

    fun openHome(context: Activity) {
        NavigationActivity.start(context, null, null)
        // Finishing after the start removes the current screen from the back stack behind the new
        // one.
        context.finish()
    }

    fun openMain(context: Activity) {
        MainActivity.launch(context, true)
        context.finish()
    }

    fun openAppMarket() {
        CheckUpdateHelper().openAppStore()
    }

    fun logout(context: Activity) {
        // The account is cleared before the Activity finishes.
        MainApplication.instance.clearAccount(true)
        context.finish()
    }

}
