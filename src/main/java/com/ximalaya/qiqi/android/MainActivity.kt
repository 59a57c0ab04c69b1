/*
 * Launch screen that decides where the app starts. It first requires policy consent and a
 * phone-state permission request, then routes to the offline container, the main navigation, the
 * quick-login auth page or the regular login page. onCreate drops duplicate launcher starts,
 * installs the inset listener and forwards the intent's data string. onResume schedules a one-time
 * step 500 ms later that either shows the policy dialog or checks the permission, and both paths
 * lead to goDashboardOrLogin. A quick-login success stores the basic info in Store and the account
 * service, then fetches user info to pick the next screen.
 */
package com.ximalaya.qiqi.android

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.talreto.common.android.lib.network.UtilNetwork
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilScreen
import com.ximalaya.huibenguan.android.R
import com.ximalaya.qiqi.android.base.BaseActivity
import com.ximalaya.qiqi.android.container.ContainerRouter
import com.ximalaya.qiqi.android.container.navigation.NavigationActivity
import com.ximalaya.qiqi.android.container.policy.PolicyActivity
import com.ximalaya.qiqi.android.container.usercenter.setupuser.SetupUserActivity
import com.ximalaya.qiqi.android.model.Store
import com.ximalaya.qiqi.android.model.StoreManager
import com.ximalaya.huibenguan.android.model.info.UserInfo
import com.ximalaya.qiqi.android.router.ActivityLauncher
import com.ximalaya.qiqi.android.tool.DeviceTypeHelper
import com.ximalaya.qiqi.android.tool.LinkSpan
import com.ximalaya.qiqi.android.view.CommonDialog
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew
import com.ximalaya.ting.android.loginservice.LoginRequest
import com.ximalaya.ting.android.loginservice.LoginService
import com.ximalaya.ting.android.loginservice.base.RequestCallback
import com.ximalaya.ting.android.quicklogin.QuickLogin
import com.ximalaya.ting.android.quicklogin.QuickLoginListener
import com.ximalaya.ting.android.quicklogin.QuickLoginParams
import com.ximalaya.ting.android.quicklogin.UiConfigProvider
import com.ximalaya.ting.android.xmtrace.XmTrace
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.model.account.Child
import com.ximalaya.ting.kid.domain.service.ServiceManager
import io.sentry.Sentry
import pub.devrel.easypermissions.EasyPermissions

class MainActivity : BaseActivity() {
    /**
     * Null until onCreate passes the task-root check; only used to fetch user info after a quick
     * login, through a null-tolerant call.
     */
    private var viewModel: MainViewModel? = null

    /**
     * The policy dialog currently shown, kept so it can be dismissed before another is shown or
     * when a dialog button is pressed.
     */
    private var policyDialog: DialogFragment? = null

    /**
     * Bound to the looper of the thread that constructs the activity; onPause clears every pending
     * callback on it.
     */
    private val pointcutsHandler = Handler()
    /**
     * Set only inside the delayed runnable, not when scheduling, so a run removed by onPause
     * leaves it false and the next onResume schedules again.
     */
    private var pointcutsDone = false
    //是否在登录页显示返回按钮
    private var needBackButton: Boolean? = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        /**
         * 已有任务栈时再次从桌面启动，直接关闭当前实例
         */
        if (!isTaskRoot) {
            val mainIntent: Intent = intent
            val action: String? = mainIntent.action
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                finish()
                return
            }
        }
        // Reached only by a task-root instance or a non-launcher intent; a duplicate launcher
        // start has already finished and returned.
        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        Sentry.captureMessage("testing SDK setup")
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView, InsetsListener.instance)

        // The first intent's data goes to the store signal; later intents take the onNewIntent
        // path instead.
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        XmTrace.Trace().pageView(28184, "lanchview")
            .put("openPage", "MainActivity")
            .put("currPage", "MainActivity").send()
        // Called from onResume rather than onCreate, so a policy check or permission flow that was
        // cancelled by onPause starts again when the activity resumes; once started it runs once.
        initPointcuts()
    }

    override fun onPause() {
        super.onPause()
        // Stops a pending policy or permission step from running while paused.
        pointcutsHandler.removeCallbacksAndMessages(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        MainApplication.getInstance().getConnectionLiveData()?.removeObservers(this)
    }

    /**
     * 已同意协议则检查权限，否则弹出协议对话框
     */
    private fun initPointcuts() {
        if (pointcutsDone) return
        // A consent flag that was never set counts as not agreed. The value is read now, so a
        // change during the 500 ms delay is not seen by this run.
        val agreedPolicy = Store.Login.agreePolicy ?: false
        UtilLog.d(TAG, "-----shouldShowDialog $agreedPolicy")
        pointcutsHandler.postDelayed({
            pointcutsDone = true

            if (agreedPolicy) {
                checkPhonePermission()
            } else {
                showPolicyDialog()
            }

        }, 500L)
    }

    private fun handleIntent(intent: Intent?) {
        val uri = intent?.dataString
        // Only a non-null data string is published; an intent without data leaves openCocosSignal
        // untouched.
        uri?.let {
            StoreManager.openCocosSignal().value = uri
        }
        UtilLog.d(TAG, "-------handleIntent $intent uri $uri")

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.data?.let { uri ->
            UtilLog.d(TAG, "-----onNewIntent $uri")
            // Intents delivered to an already running instance are routed by ActivityLauncher
            // rather than through the store signal used in onCreate.
            ActivityLauncher.handleUri(this, uri.toString())
        }

    }

    private fun showPolicyDialog() {
        // Dismissing first keeps at most one policy dialog tracked.
        dismissPolicyDialog()
        val dialogView: View =
            View.inflate(this, R.layout.view_dialog_policy, null)
        policyDialog =
            CommonDialog.newInstance(dialogView, isFullWidth = true)
        policyDialog?.show(
            supportFragmentManager,
            CommonDialog.javaClass.simpleName
        )
        val message1TV = dialogView.findViewById(R.id.message1TV) as TextView
        message1TV.text = Html.fromHtml(getString(R.string.main_policy))
        setupAgreement(message1TV)
        dialogView.findViewById<TextView>(R.id.cancelBtn)
            .setOnClickListener {
                // Declining finishes the activity, so startup stops here.
                dismissPolicyDialog()
                finish()
            }
        dialogView.findViewById<TextView>(R.id.confirmBtn)
            .setOnClickListener {
                // Confirming starts the permission check and persists consent, so later launches
                // skip the dialog and go straight to checkPhonePermission.
                checkPhonePermission()
                Store.Login.agreePolicy = true
                dismissPolicyDialog()
            }
    }

    private fun dismissPolicyDialog() {
        policyDialog?.dismiss()
        policyDialog = null
    }

    /**
     * Builds two clickable spans over the HTML text: the first 《…》 pair opens the service
     * agreement, the last pair the privacy policy. The text must hold these brackets, since
     * indexOf returns -1 otherwise; with a single pair both spans cover it. The end index adds one
     * so the closing bracket is included: for 'see 《A》 and 《B》' the spans cover 《A》 and 《B》.
     */
    private fun setupAgreement(tv: TextView) {
        // Transparent so tapping a link shows no highlight behind the span.
        tv.highlightColor = Color.TRANSPARENT
        val content =
            Html.fromHtml(getString(R.string.main_policy))
        val ss = SpannableString(content)
        val l1 = LinkSpan(View.OnClickListener {
            UtilLog.d(TAG, "-----11111")
            PolicyActivity.start(
                this@MainActivity,
                "https://policy.example/service-agreement.html", ""
            )
        })
        ss.setSpan(
            l1,
            content.indexOf("《"),
            content.indexOf("》") + 1,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        val l2 = LinkSpan(View.OnClickListener {
            UtilLog.d(TAG, "-----22222")
            PolicyActivity.start(
                this@MainActivity,
                "https://policy.example/privacy-policy.html", ""
            )
        })
        ss.setSpan(
            l2,
            content.lastIndexOf("《"),
            content.lastIndexOf("》") + 1,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        tv.text = ss
        // Without this movement method the spans would receive no clicks.
        tv.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Offline starts ContainerRouter with no arguments; a logged-in account goes to navigation
     * after its stored basic info is restored; anyone else goes on to choose a login method. The
     * first two paths finish this activity here, the login path finishes it later from
     * openLoginPage or the quick-login callbacks.
     */
    private fun goDashboardOrLogin() {
        val hasNet = UtilNetwork.isConnected(this)
        UtilLog.d(TAG, "---goDashboardOrLogin  hasNet ${hasNet}")
        if (!hasNet) {
            ContainerRouter.start(this)
            finishActivity()
        } else {
            val account = ServiceManager.getInstance().getAccountService().isLoggedIn()
            if (account) {
                // Basic info saved by an earlier quick login is handed back to the account
                // service; with none stored the service is left as is.
                Store.Login.basicInfo?.let {
                    ServiceManager.getInstance().getAccountService().setBasicInfo(it)
                }
                NavigationActivity.start(this)
                finishActivity()
            } else {
                chooseLoginMethod()
            }
        }
    }

    /**
     * 选择登录方式 快速登录|常规登录
     * 两种情况：
     *  （1）同意协议，一键登录尚未初始化，跳转至普通登录
     *  （2）同意协议，并初始化一键登录
     */
    private fun chooseLoginMethod() {
        if (!MainApplication.isQuickLoginInited()) {
            UtilLog.d(TAG, "common_login")
            // Traced with code 0 before falling back to the regular login page.
            logLoginError("isInited later", 0)
            openLoginPage()
        } else {
            UtilLog.d(TAG, "quick_login")
            needBackButton = false //先设置为 false，不显示返回按钮
            startQuickLogin()
        }
    }

    private fun logLoginError(msg: String?, code: Int) {
        // A null message sends nothing; otherwise the reason and code are added to the same
        // page-view event that onResume fires.
        msg?.let {
            XmTrace.Trace().pageView(28184, "lanchview")
                .put("openPage", "MainActivity")
                .put("currPage", "MainActivity")
                .put("code", code.toString())
                .put("reason", it)
                .send()
        }
    }

    companion object {
        const val TAG = "MainActivity"
        /**
         * The only permission requested; checkPhonePermission spreads this array into
         * EasyPermissions.
         */
        private val requiredPermissions = arrayOf(Manifest.permission.READ_PHONE_STATE)

        /**
         * isNewStack adds FLAG_ACTIVITY_NEW_TASK, which Android needs when starting from a
         * non-activity context; a null context builds the intent but starts nothing.
         */
        fun launch(context: Context?, isNewStack: Boolean) {
            val intent = Intent(context, MainActivity::class.java)
            if (isNewStack) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context?.startActivity(intent)
        }
    }

    private fun checkPhonePermission() {
        // If already granted, routing happens at once; otherwise the system prompt is requested
        // with request code 3 and an empty rationale, and routing continues in
        // onRequestPermissionsResult.
        if (!EasyPermissions.hasPermissions(this, *requiredPermissions)) {
            EasyPermissions.requestPermissions(
                this, "", 3, *requiredPermissions
            )

        } else {
            UtilLog.d(TAG, "获取 READ_PHONE_STATE 权限成功")
            goDashboardOrLogin()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Denial does not block startup: both branches differ only in the log line. The request
        // code is not checked, and an empty result array counts as granted.
        val isPermissionDenied = grantResults.any { it == PackageManager.PERMISSION_DENIED }
        if (isPermissionDenied) {
            UtilLog.d(TAG, "获取 READ_PHONE_STATE 权限失败")
            goDashboardOrLogin()
        } else {
            UtilLog.d(TAG, "获取 READ_PHONE_STATE 权限成功")
            goDashboardOrLogin()
        }
    }

    /**
     * 一键登录授权页配置，包含自定义的其他登录方式控件
     */
    @SuppressLint("ResourceAsColor")
    private fun createLoginView(context: Context?): com.chuanglan.shanyan_sdk.e.b {
        // A plain TextView handed to the SDK's auth layout as the other-number login control; its
        // click callback below opens the regular login page.
        val otherPhoneLogin = TextView(context)
        otherPhoneLogin.text = context?.getString(R.string.login_other_type)
        context?.getColor(R.color.color999999)?.let { otherPhoneLogin.setTextColor(it) }
        otherPhoneLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)

        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        otherPhoneLogin.layoutParams = params
        // 42 dp tall and as wide as the screen minus 40 dp per side: at density 3.0 on a 1080 px
        // screen that is 126 px high and 1080 - 240 = 840 px wide.
        otherPhoneLogin.height = dpToPx(context, 42f)
        otherPhoneLogin.width =
            UtilScreen.getScreenWidth() - dpToPx(context, 40f) * 2
        otherPhoneLogin.gravity = Gravity.CENTER_HORIZONTAL


        // Resource fonts need API 26; below it, or if loading throws, the default typeface stays
        // and the restyle task is not posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                otherPhoneLogin.typeface = resources.getFont(R.font.font_fzzy_blod)

                // Delayed so the view already has a parent in the auth page when the task copies
                // this typeface to its siblings.
                otherPhoneLogin.postDelayed(
                    OtherLoginTypefaceTask(
                        otherPhoneLogin
                    ), 200L
                )
            } catch (e: Exception) {
                //ignore
            }

        }
        // The context must not be null here, because the chain dereferences it with !!. All the
        // colors, drawables, strings, sizes and the custom view from this method go to the SDK in
        // this one chain.
        val builder = com.chuanglan.shanyan_sdk.e.b.a_2()
            .a(true)
            .a(Color.parseColor("#ffffff"))
            .a("")
            .a(
                ContextCompat.getDrawable(context!!, R.drawable.selector_quick_login_bg)
            )
            .b(ContextCompat.getDrawable(context, R.drawable.ic_qiqi))
            .b(100)
            .c(103)
            .d(102)
            .b(false)
            .e(context.getColor(R.color.color333333))
            .f(263)
            .g(26)
            .d(true)
            .b(context.getString(R.string.button_quick_login))
            .j(context.getColor(R.color.color713700))
            .c(
                ContextCompat.getDrawable(context, R.drawable.selector_bg_button)
            )
            .i(329)
            .h(16)
            .k(306)
            .l(42)
            .a(
                "服务协议",
                "https://policy.example/service-agreement.html"
            )
            .b(
                "互联网隐私协议",
                "https://policy.example/privacy-policy.html"
            )
            .a(context.getColor(R.color.color999999), context.getColor(R.color.color333333))
            .n(32)
            .e(false)
            .q(getColor(R.color.color999999))
            .g(false)
            .p(16)
            .o(241)
            .e(false)
            .f(!DeviceTypeHelper.isPad())
            .a(
                context.getString(R.string.privacy_prefix),
                "",
                "",
                "",
                ""
            )
            .a(6, 6, 4, 6)
            .m(12)
            .c(true)
            .d(getDrawable(R.drawable.login_checkbox_uncheck))
            .e(getDrawable(R.drawable.login_checkbox_check))
            .a(otherPhoneLogin, false, 0, 20, 0, 0,
                object : com.chuanglan.shanyan_sdk.d.i {
                    override fun a(
                        context: Context?,
                        view: View?
                    ) {
                        UtilLog.d(TAG, "其他手机号登陆")
                        XmTrace.Trace().click(28189)
                            .put("click_other_login", "1")
                            .send()
                        // Leaving quick login this way opens the regular login page, which also
                        // finishes this activity.
                        openLoginPage()
                    }

                })
            .h(false)
            .a()

        // Registered on the SDK singleton every time the config is built, always with the same
        // listener instance.
        com.chuanglan.shanyan_sdk.a_2.a().a(OneKeyLoginListener.instance)



        return builder
    }

    /**
     * Registers a result callback on the SDK singleton. Only code 1022 opens the auth page, with a
     * config built on the application context. Any other code is traced, closes the auth page and
     * falls back to the regular login page.
     */
    private fun startQuickLogin() {
        com.chuanglan.shanyan_sdk.a_2.a().a(com.chuanglan.shanyan_sdk.d.d { code, result ->
            if (code == 1022) {
                QuickLogin.openAuthPage(
                    LoginViewProvider(
                        createLoginView(MainApplication.getInstance())
                    ), object : QuickLoginListener {
                        override fun onOpenSuccess() {
                            UtilLog.d(TAG, "----打开一键登录页成功")
                            // Set before finishing so that if a later failure opens the regular
                            // login page, the bundle carries need_back_btn.
                            needBackButton = true
                            finishActivity()
                            try {
                                // Trace failures are swallowed so they cannot interrupt the
                                // success path.
                                XmTrace.Trace().pageView(27889, "one key login")
                                    .put("currPage", "MainActivity").send()
                            } catch (e: Exception) {
                                // nothing do
                            }

                        }

                        override fun onOpenFailed(
                            code: Int,
                            message: String
                        ) {
                            UtilLog.d(TAG, "----打开一键登录页失败 code=${code}  message=${message}")
                            // Closes the auth page and traces the failure code before falling back
                            // to regular login.
                            QuickLogin.closeAuthPage()
                            logLoginError("----打开一键登录页失败 code=${code}  message=${message}", code)
                            openLoginPage()
                        }

                        override fun onGetRequestParams(
                            // 获取requestParam 调用登录接口
                            getRequestParams: QuickLoginParams
                        ) {
                            // The SDK's request params are sent to the login service; the response
                            // arrives in the callback below.
                            LoginRequest.quickLogin(
                                LoginService.getInstance().getRequestConfig(), getRequestParams.requestParams,
                                object : RequestCallback<LoginInfoModelNew?> {
                                    override fun onSuccess(limn: LoginInfoModelNew?) {
                                        UtilLog.d(TAG, "----一键登录成功$limn")
                                        limn?.let {
                                            val basicInfo = Account.BasicInfo()
                                            // Inverted: an account told to set a password is
                                            // recorded with setPwd false.
                                            basicInfo.setPwd = !limn.toSetPwd
                                            basicInfo.mPhone = limn.mobileMask
                                            basicInfo.token = limn.token
                                            basicInfo.uid = limn.uid
                                            ServiceManager.getInstance().getAccountService()
                                                ?.setBasicInfo(basicInfo)
                                            // Saved in Store so goDashboardOrLogin can restore it
                                            // on the next launch.
                                            Store.Login.basicInfo = basicInfo
                                            //添加默认
                                            val childInfo =
                                                Child()
                                            ServiceManager.getInstance().getAccountService().setSelectedChild(childInfo)
                                        }
                                        // Runs even when the response is null; getUserInfoSuccess
                                        // then closes the auth page and picks the next screen.
                                        viewModel?.getUserInfo(getUserInfoSuccess)
                                    }

                                    override fun onError(
                                        i: Int,
                                        s: String
                                    ) {
                                        UtilLog.d(TAG, "i=$i,s=$s")
                                        QuickLogin.closeAuthPage()
                                        // Request errors close the auth page and fall back to
                                        // regular login, then trace the code.
                                        openLoginPage()
                                        logLoginError("----打开一键登录页失败 i=${i}  s=${s}", i)
                                    }
                                })
                        }

                        override fun onTokenFailed(
                            i: Int,
                            message: String
                        ) {
                            UtilLog.d(TAG, "----获取token失败 code = ${i}   message = ${message}")
                            //获取token失败
                            logLoginError("----获取token失败 code = ${i}   message = ${message}", i)
                            QuickLogin.closeAuthPage()
                            // For code 1011 the auth page is only closed and the failure traced;
                            // every other token failure also opens the regular login page.
                            if (i != 1011) {
                                openLoginPage()
                            }
                        }
                    })

            } else {
                UtilLog.d(TAG, "code=$code,s=$result")
                logLoginError("code=$code,s=$result", code)
                QuickLogin.closeAuthPage()
                openLoginPage()
            }
        })
    }

    /**
     * 登录成功后获取用户信息的回调
     */
    private val getUserInfoSuccess: (UserInfo) -> Unit =
        {
            QuickLogin.closeAuthPage()
            if (it.shouldShow) {
                // shouldShow leads to profile setup with a null argument; otherwise the user goes
                // straight to the main navigation.
                SetupUserActivity.start(this, null)
            } else {
                NavigationActivity.start(this)
            }
        }


    /**
     * 打开登录页
     */
    private fun openLoginPage() {

        // need_back_btn is added only when needBackButton is true, which onOpenSuccess sets; null
        // or false leaves the bundle empty. The activity finishes after the router starts.
        val bundle = Bundle()
        needBackButton?.let {
            if (it) bundle.putBoolean("need_back_btn", true)
        }

        ContainerRouter.start(this, bundle)

        finishActivity()
    }

    /**
     * Every routing path ends here, so the launch screen does not stay in the back stack.
     */
    private fun finishActivity() {
        finish()
        // 进入不加动画
        overridePendingTransition(0, 0)
    }

    /**
     * Hands the built auth config to QuickLogin; getUiConfig returns the same instance on every
     * call.
     */
    class LoginViewProvider(
        val view: com.chuanglan.shanyan_sdk.e.b
    ) : UiConfigProvider {
        override fun getUiConfig(): Any {
            return view
        }

    }

    /**
     * Copies the custom font to the privacy text, found by id anywhere under the parent, and to
     * every direct TextView child of the parent. If the view has no ViewGroup parent when it runs,
     * nothing changes.
     */
    private class OtherLoginTypefaceTask(private val otherPhoneLogin: TextView) : Runnable {
        override fun run() {
            UtilLog.d(TAG, "------otherPhoneLogin ${otherPhoneLogin.parent}")

            (otherPhoneLogin.parent as? ViewGroup)?.let {

                (it.findViewById<TextView>(R.id.shanyan_view_privacy_text))?.typeface =
                    otherPhoneLogin.typeface

                it.children.forEach { view ->
                    UtilLog.d(TAG, "-----otherPhoneLogin $view")
                    if (view is TextView) {
                        view.typeface = otherPhoneLogin.typeface
                    }
                }
            }
        }

    }

    /**
     * Returning false for every permission means any caller asking this activity gets no rationale
     * prompt.
     */
    override fun shouldShowRequestPermissionRationale(permission: String): Boolean {
        return false
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 42 dp at density 2.75 is 115.5
     * + 0.5 = 116 px. Without a context a fixed factor of 1.5 is used with plain truncation, so 42
     * dp gives 63 px.
     */
    private fun dpToPx(context: Context?, dpValue: Float): Int {
        return context?.let {
            val scale: Float = context.resources.displayMetrics.density
            (dpValue * scale + 0.5f).toInt()
        } ?: (dpValue * 1.5).toInt()

    }
}
