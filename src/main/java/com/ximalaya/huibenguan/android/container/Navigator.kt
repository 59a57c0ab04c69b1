/*
 * Central entry points for moving between screens: opening the login and no-network pages, opening
 * a web page inside CourseActivity, and launching a WeChat mini program. Methods that take no
 * Activity start screens from the application object fetched from MainApplication.instance. The
 * object keeps no state of its own, so calls can come in any order.
 */
package com.ximalaya.huibenguan.android.container

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.talreto.common.android.lib.util.UtilLog
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.base.BaseActivity
import com.ximalaya.huibenguan.android.container.navigation.dashboard.course.CourseActivity
import com.ximalaya.huibenguan.android.container.usercenter.LoginActivity
import com.ximalaya.huibenguan.android.container.usercenter.NoNetworkActivity
import com.ximalaya.huibenguan.android.tool.StateUtils
import com.ximalaya.ting.android.baselibrary.WxConfig

object Navigator {

    /**
     * Read again on each access; the cast throws if MainApplication.instance is not an
     * Application.
     */
    private val application: Application get() = MainApplication.instance as Application

    @JvmOverloads
    fun goToLogin(isKillLastActivity: Boolean = false) {
        val intent = Intent(application, LoginActivity::class.java)
        // Needed because the start comes from the application context rather than an Activity,
        // which Android rejects without a new-task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        application.startActivity(intent)
    }

    fun openLogin(activity: BaseActivity?, options: Bundle?) {
        LoginActivity.start(activity, options)
    }

    fun openNoNetwork(activity: BaseActivity?, options: Bundle? = null) {
        NoNetworkActivity.start(activity, options)
    }

    fun handleActivity(activity: Activity?) = Unit

    @JvmStatic
    @JvmOverloads
    fun navigateToH5(activity: Context?, targetUrl: String, title: String? = null) {
        UtilLog.d("Navigator", "------toH5 action $targetUrl" + "title" + title)
        CourseActivity.launch(activity, targetUrl, title)
    }

    @JvmStatic
    @JvmOverloads
    fun openMiniProgram(originId: String? = null, path: String? = null) {
        //填小程序原始id
        val originID = if(TextUtils.isEmpty(originId)) "YOUR_MINI_PROGRAM_ORIGINAL_ID" else originId
        // A new WeChat API handle is created on every call, tied to WxConfig.appId.
        val api = WXAPIFactory.createWXAPI(MainApplication.instance, WxConfig.appId)
        val launchMiniProgramReq = WXLaunchMiniProgram.Req()
        // 0: release, 2: preview
        launchMiniProgramReq.miniprogramType = if(StateUtils.isStateOne()) 0 else 2
        launchMiniProgramReq.userName = originID  //填小程序原始id
        // When path is null or empty the request carries no page path.
        if (!TextUtils.isEmpty(path)) {
            //填小程序页面路径
            launchMiniProgramReq.path = path
        }
        api.sendReq(launchMiniProgramReq)
    }

}
