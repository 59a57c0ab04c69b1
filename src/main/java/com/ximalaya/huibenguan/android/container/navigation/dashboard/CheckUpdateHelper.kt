/*
 * Decides whether to offer an app update and, if the user accepts, sends them to an app store.
 * checkUpdate reads a JSON version record from the configure center and compares its version with
 * the installed versionName. When the remote version is newer, it shows a CommonDialog whose
 * buttons call the top-level click handlers, and both handlers reset the shared isDialogShowing
 * flag. Confirm goes through openAppStore, which picks a store intent by device ROM. If launching
 * throws, openFallbackPath opens a configured path with the activity that checkUpdate stored, so
 * checkUpdate must run first for that fallback to do anything.
 */
package com.ximalaya.huibenguan.android.container.navigation.dashboard

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.widget.CommonDialog
import com.google.gson.JsonParser
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.binding.DialogCheckupdateLayoutBinding
import com.ximalaya.huibenguan.android.schema.SchemaController
import com.ximalaya.huibenguan.android.tool.DeviceRomChecker
import com.ximalaya.huibenguan.android.tool.NetworkUtil
import com.ximalaya.huibenguan.android.trace.trackUpdateDialogClick
import com.ximalaya.huibenguan.android.trace.trackUpdateDialogView
import com.ximalaya.ting.android.configurecenter.ConfigureCenterImpl
import com.ximalaya.ting.android.hybridview.component.Component

class CheckUpdateHelper {

    /**
     * Stored by checkUpdate only after the network check passes, and read only by
     * openFallbackPath; it stays null until then.
     */
    private var activity: FragmentActivity? = null

    companion object {
        private const val TAG = "CheckUpdateHelper"

        /**
         * Kept in the companion, so every helper instance reads and writes the same value.
         */
        private var dialogShowing = false
        var isDialogShowing: Boolean
            get() = dialogShowing
            set(value) {
                dialogShowing = value
            }
    }

    /**
     * 检测更新
     */
    fun checkUpdate(activity: FragmentActivity) {
        // Returning here happens before the activity is stored, so no dialog is shown and the
        // fallback path has no activity.
        if (!NetworkUtil.isNetworkConnected(activity)) {
            return
        }

        this.activity = activity

        val configCenter = ConfigureCenterImpl.getInstance()
        // An empty default parses to JSON null, asJsonObject then throws, and the catch leaves
        // updateVersion blank so the method returns below.
        val remoteVersionJson = configCenter.getString("AppVersion", "QMAppNewestVersionInfo_Android", "")
        val localAppVersionName = getVersionName(MainApplication.instance.packageName)

        UtilLog.d(TAG, "remoteVersion:$remoteVersionJson,localVersion:$localAppVersionName")

        // 先解析远端版本号和更新文案进行比较，如果本地版本比远端小则认为有更新
        var updateVersion = ""
        var updateDoc = ""

        // If "desc" is missing, get returns null and the call on it throws after updateVersion is
        // already set; for {"version":"2.1.0"} the dialog still shows version 2.1.0 with an empty
        // text.
        try {
            val versionJsonObject = JsonParser.parseString(remoteVersionJson).asJsonObject
            updateVersion = versionJsonObject.get("version").asString ?: ""
            updateDoc = versionJsonObject.get("desc").asString ?: ""
        } catch (e: Exception) {
            UtilLog.d(TAG, e.message)
        }

        UtilLog.d(TAG, "updateDoc:$updateDoc")

        if (updateVersion.isNullOrBlank()) {
            return
        }

        if (localAppVersionName.isNullOrBlank()) {
            return
        }

        // 远端版本大于本地版本时先展示更新弹窗
        if (Component.compareVersion(updateVersion, localAppVersionName) <= 0) {
            return
        }

        val contentView = createDialogView(activity, updateVersion, updateDoc)
        val commonDialog = CommonDialog.newInstance(
            contentView,
            null,
            false,
            true,
            true
        )

        // Binds the same inflated view that createDialogView filled, so the listeners attach to
        // the buttons the dialog actually shows.
        val binding = DialogCheckupdateLayoutBinding.bind(contentView)

        // Passes this helper so that openAppStore, and its fallback, use the activity stored
        // above.
        binding.confirmButton.setOnClickListener { onConfirmClicked(commonDialog, this, it) }
        binding.cancelButton.setOnClickListener { onCancelClicked(commonDialog, it) }

        (commonDialog as CommonDialog).setDialogShowCallback {
            // The view event is sent from the dialog's show callback, not when the dialog is
            // built.
            trackUpdateDialogView()
        }

        commonDialog.showSafe(activity.supportFragmentManager, "CheckUpdate")
    }

    /**
     * 创建弹窗
     */
    private fun createDialogView(
        context: Context,
        updateVersion: String,
        updateDoc: String
    ): View {
        // Inflated without a parent because CommonDialog receives it as its content view.
        val contentView = View.inflate(context, R.layout.dialog_checkupdate_layout, null)
        val contentViewBinding = DialogCheckupdateLayoutBinding.bind(contentView)

        contentViewBinding.titleText.text =
            context.getString(R.string.app_version_update, updateVersion)
        contentViewBinding.contentText.text = updateDoc

        return contentView
    }

    /**
     * 打开应用商店
     */
    fun openAppStore() {
        // Two ROM groups go through startStoreIntent and all other devices go straight to the
        // fixed-package market intent. Any exception thrown while launching, such as no activity
        // matching a pinned package, leads to openFallbackPath.
        try {
            val packageName = MainApplication.instance.packageName
            if (DeviceRomChecker.isXiaomi() || DeviceRomChecker.isHuawei() || DeviceRomChecker.isHonor() ||
                DeviceRomChecker.isOppo()
            ) {
                startStoreIntent(packageName)
            } else if (DeviceRomChecker.isVivo() || DeviceRomChecker.isMeizu()) {
                startStoreIntent(packageName)
            } else {
                openQqMarket(packageName)
            }
        } catch (e: Exception) {
            UtilLog.d(TAG, e.message)
            openFallbackPath()
        }
    }

    private fun startStoreIntent(packageName: String) {
        // A null intent, meaning no market handler was found, launches nothing and throws nothing,
        // so the fallback is not reached in that case.
        buildStoreIntent(packageName)?.let {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Started from the application context, which is why the NEW_TASK flag is added first.
            MainApplication.instance.startActivity(it)
        }
    }

    private fun openQqMarket(packageName: String) {
        val uri = Uri.parse("market://details?id=$packageName")
        val intent = Intent()
        intent.data = uri
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Pinning the package makes startActivity throw if that package is not installed, and
        // openAppStore catches that.
        intent.setPackage("com.tencent.android.qqdownloader")
        MainApplication.instance.startActivity(intent)
    }

    /**
     * 打开更新弹窗中的兜底路径
     */
    private fun openFallbackPath() {
        val configCenter = ConfigureCenterImpl.getInstance()
        val officialPath = configCenter.getString(
            "AppVersion", "QMHuiBenOfficialAccountPath_Android", ""
        )
        // A blank path, or a null activity, leaves this method doing nothing.
        if (!officialPath.isNullOrBlank()) {
            activity?.let { SchemaController().handleAction(false, it, officialPath) }
        }
    }

    /**
     * 构建应用商店的 intent
     */
    private fun buildStoreIntent(packageName: String, queryWeChat: Boolean = false): Intent? {
        if (DeviceRomChecker.isHuawei() || DeviceRomChecker.isHonor()) {
            val intent = buildHuaweiDetailIntent(packageName)
            if (intent != null) {
                return intent
            }
        }
        val uri = Uri.parse("market://details?id=$packageName")
        val wechatIntent = Intent()
        wechatIntent.data = uri
        wechatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val list = MainApplication.instance.packageManager.queryIntentActivities(
            wechatIntent,
            PackageManager.MATCH_DEFAULT_ONLY
        )
        if (list == null || list.isEmpty()) {
            UtilLog.e("CheckUpdateHelper", "No app store!")
            return null
        }
        var wechatInstalled = false
        for (info in list) {
            val thisPackage = info.activityInfo.packageName
            // This package is pinned but skipped, so a later system-app handler still takes
            // priority over it.
            if ("com.android.vending" == thisPackage) {
                wechatInstalled = true
                wechatIntent.setPackage("com.android.vending")
                continue
            }
            if (isSystemApp(thisPackage)) {
                wechatIntent.setPackage(thisPackage)
                return wechatIntent
            }
        }
        if (queryWeChat && wechatInstalled) {
            return wechatIntent
        }
        wechatIntent.setPackage("com.tencent.android.qqdownloader")
        return wechatIntent
    }

    private fun buildHuaweiDetailIntent(packageName: String): Intent? {
        val intent = Intent("com.huawei.appmarket.intent.action.AppDetail")
        intent.setPackage("")
        intent.putExtra("APP_PACKAGENAME", packageName)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val count = this.countIntentHandlers(intent)
        // Returned only when at least one activity resolves it; null lets buildStoreIntent go on
        // to the market URI.
        return if (count <= 0) null else intent
    }

    private fun countIntentHandlers(intent: Intent): Int {
        return MainApplication.instance
            .packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size
    }

    private fun isSystemApp(packageName: String?): Boolean {
        if (!packageName.isNullOrBlank()) {
            try {
                val packageManager =
                    MainApplication.instance.packageManager
                val applicationInfo =
                    packageManager.getApplicationInfo(packageName, 0)
                // Tests the FLAG_SYSTEM bit; a blank name or a package that isn't found yields
                // false.
                return (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
        return false
    }

    private fun getVersionName(packageName: String?): String {
        var versionName = ""
        if (!packageName.isNullOrBlank()) {
            try {
                val packageManager = MainApplication.instance.packageManager
                val packageInfo = packageManager.getPackageInfo(packageName, 0)
                if (packageInfo != null) {
                    versionName = packageInfo.versionName
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
        // Stays empty when the package isn't found, and checkUpdate then returns at its blank
        // check.
        return versionName
    }
}

// 点击确定按钮
private fun onConfirmClicked(
    commonDialog: DialogFragment,
    updateHelper: CheckUpdateHelper,
    clickedView: View
) {
    // The dialog is dismissed before the store is launched, and the flag is reset even if the
    // launch fell back.
    commonDialog.dismiss()
    updateHelper.openAppStore()
    // 置为弹窗非展示状态
    CheckUpdateHelper.isDialogShowing = false
    trackUpdateDialogClick("")
}

// 点击取消按钮
private fun onCancelClicked(commonDialog: DialogFragment, clickedView: View) {
    // Same as confirm, but without opening any store.
    commonDialog.dismiss()
    // 置为弹窗非展示状态
    CheckUpdateHelper.isDialogShowing = false
    trackUpdateDialogClick("")
}
