/*
 * Hosts the sign-in flow as a single fragment chosen from the launch extras. onCreate drops any
 * saved state, builds the content frame and adds the fragment. It may then offer the notification
 * permission dialog and run an update check. start is the entry point that copies a caller's
 * bundle into the launching intent, and initJoinPoints turns those extras into the fragment's
 * arguments.
 */
package com.ximalaya.huibenguan.android.container.usercenter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.talreto.common.android.lib.util.UtilActivity
import com.talreto.common.android.lib.util.UtilLog
import com.albera.xmdisney.module.PermissionTipInfo
import com.albera.xmdisney.module.showPermissionDialog
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.BaseActivity
import com.ximalaya.huibenguan.android.container.navigation.dashboard.CheckUpdateHelper
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.huibenguan.android.tool.AppFlags

/**
 * 未登录状态，用于登录界面承载
 */
class LoginActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Clearing the bundle before super.onCreate means the base activity sees no saved state to
        // restore.
        savedInstanceState?.clear()
        super.onCreate(savedInstanceState)
        setContentViewWithStatusBar(R.layout.activity_base, true)
        UtilLog.d("LoginActivity", "------onCreate")
        initJoinPoints()
        askNotificationPermissionOnce()
        // The update check runs only while the once-a-launch update prompt is still due.
        if (CheckUpdateHelper.isDialogShowing) {
            CheckUpdateHelper()
                .checkUpdate(this)
        }
    }

    private fun askNotificationPermissionOnce() {
        // Ask for the notification permission only once, and only while it is off
        if (AppFlags.isNotificationEnabled(this) || Store.Config.msgToastFirstLoad
        ) {
            return
        }
        // The flag is saved before the dialog appears, so closing the dialog without acting still
        // counts as the one ask.
        Store.Config.msgToastFirstLoad = true
        val title: String = getString(R.string.message_toast)
        val descs: String = getString(R.string.message_toast_tips)
        showPermissionDialog(this, supportFragmentManager, "CheckNotificationPermission",
            PermissionTipInfo(
                title, descs, R.drawable.ic_message_dialog
            ), lambda@{
                AppFlags.openNotificationSettings(this@LoginActivity)
                return@lambda Unit
            }, false)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        UtilLog.d("LoginActivity", "----onBackPressed")
    }

    private fun initJoinPoints() {
        val verifyRisk = intent.getBooleanExtra("verify_risk", false)
        // Only "verify_risk" picks the fragment class. An existing fragment tagged with the
        // class's simple name is reused before a new one is created.
        val rootFragment = if (verifyRisk) {
            supportFragmentManager.findFragmentByTag(VerifyMobileFragment::class.java.simpleName)
                ?.let {
                    it as VerifyMobileFragment
                } ?: VerifyMobileFragment.createInstance()
        } else {
            supportFragmentManager.findFragmentByTag(PhoneVerifyFragment::class.java.simpleName)
                ?.let {
                    it as PhoneVerifyFragment
                } ?: PhoneVerifyFragment.newInstance()
        }
        val bindPhone = intent.getBooleanExtra("bind_phone", false)
        val bizKey = intent.getStringExtra("arg.biz_key")
        val needBackBtn = intent.getBooleanExtra("need_back_btn", false)
        val arguments = Bundle()
        // bind_phone takes precedence over verify_risk for this argument. With both true, a
        // VerifyMobileFragment gets bind_phone 2. With neither, it gets 1 and no biz key.
        if (bindPhone) {
            arguments.putInt("bind_phone", 2)
            arguments.putString("arg.biz_key", bizKey)
        } else if (verifyRisk) {
            arguments.putInt("bind_phone", 3)
            arguments.putString("arg.biz_key", bizKey)
        } else {
            arguments.putInt("bind_phone", 1)
        }
        // need_back_btn is passed through in every mode, defaulting to false.
        arguments.putBoolean("need_back_btn", needBackBtn)
        rootFragment.arguments = arguments
        UtilActivity.addFragment(
            supportFragmentManager,
            rootFragment,
            R.id.contentFrame,
            false
        )
    }

    companion object {
        fun start(context: Context?, bundle: Bundle?) {
            UtilLog.d("LoginActivity", "------explicitStart")
            val intent = Intent(context, LoginActivity::class.java)
            bundle?.let {
                // All extras of the caller's bundle land on the intent, where initJoinPoints reads
                // them.
                intent.putExtras(it)
            }
            context?.startActivity(intent)
        }

    }
}
