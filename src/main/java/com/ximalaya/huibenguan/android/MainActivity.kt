/*
 * Decides where the app goes at launch: it shows a privacy-policy dialog when needed, then routes
 * the user to the main navigation screen, a one-tap carrier login page or the regular login page.
 * onCreate records window insets, forwards any launch URI and, after a 500 ms delay, picks a
 * route. The stored agreement flag sends the user straight to routing, while a missing flag or a
 * changed remote policy version shows the dialog first. Routing checks the network and the login
 * state, and one-tap login falls back to the regular login page on any failure code. Every route
 * except the offline one finishes this activity through exitWithTrack.
 */
package com.ximalaya.huibenguan.android

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.talreto.common.android.lib.util.UtilLog
import com.ximalaya.huibenguan.android.base.BaseActivity
import com.ximalaya.huibenguan.android.binding.ViewDialogPolicyBinding
import com.ximalaya.huibenguan.android.container.navigation.NavigationActivity
import com.ximalaya.huibenguan.android.container.usercenter.login.LoginChecker
import com.ximalaya.huibenguan.android.model.DeviceBuildInfo
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.model.info.UserInfo
import com.ximalaya.huibenguan.android.schema.SchemaController2
import com.ximalaya.huibenguan.android.tool.NetworkUtil
import com.ximalaya.huibenguan.android.tool.NoDoubleClickSpan
import com.talreto.common.android.lib.widget.CommonDialog
import com.ximalaya.ting.android.configurecenter.ConfigureCenterImpl
import com.ximalaya.ting.android.loginservice.LoginManager
import com.ximalaya.ting.android.loginservice.LoginRequest
import com.ximalaya.ting.android.loginservice.base.InvokeCallback
import com.ximalaya.ting.android.quicklogin.LoginListener
import com.ximalaya.ting.android.quicklogin.OneKeyLoginHelper
import com.ximalaya.ting.android.quicklogin.RequestParamsProvider
import com.ximalaya.ting.android.quicklogin.ValueProvider
import com.ximalaya.ting.android.xmtrace.XMTraceApi.EventBuilder
import com.ximalaya.ting.kid.domain.service.ServiceManager
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.huibenguan.android.container.Navigator

/**
 * Launch activity that works as a router. Once routing is done it finishes itself, so no later
 * screen returns to it.
 */
class MainActivity : BaseActivity() {


    /**
     * Set in onCreate and null until then.
     */
    var viewModel: MainViewModel? = null

    /**
     * The policy dialog currently shown. initJoinPoints checks it so the dialog is not stacked
     * twice, and dismissPolicyDialog clears it once dismissed.
     */
    private var policyDialog: DialogFragment? = null
    /**
     * Read by openLoginPage to decide whether the login page gets the need_back_btn flag. It is
     * cleared before one-tap login starts and set once the one-tap page opens or its login request
     * fails.
     */
    private var needBackBtn: Boolean? = false

    companion object {

        private val permissions = arrayOf(
            Manifest.permission.READ_PHONE_STATE
        )

        /**
         * Read from the configure center on every access, with an empty string as the default. A
         * blank value turns off the version-change check in checkPolicyAgreement.
         */
        val privacyVersion: String get() = ConfigureCenterImpl.getInstance()
            .getString("AppVersion", "QMPrivacyAgreementVersion", "")

        /**
         * Copies args into the intent extras. With clearStack, the activity starts in a new task
         * that replaces the existing one. A null context starts nothing.
         */
        fun launch(context: Context?, clearStack: Boolean = false, args: Bundle? = null) {
            val intent = Intent(context, MainActivity::class.java)
            args?.let { intent.putExtras(it) }
            if (clearStack) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            context?.startActivity(intent)
        }
    }

    /**
     * Immersive mode is applied before super.onCreate so that it takes effect before the window
     * content is set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setImmersiveMode()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)

        // A launcher tap that lands on a non-root instance means the app already has a task, so
        // finishing here returns the user to it instead of running the launch flow again.
        if (!isTaskRoot) {
            val action = intent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                finish()
                return
            }
        }

        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)

        initLayout()

        handleIntent(intent)

        // The login check runs before the policy check, and the policy check only schedules
        // routing, so all navigation here happens after onCreate returns.
        LoginChecker.checkLogin(this)

        checkPolicyAgreement()
    }

    /**
     * Called by LoginCallback.onSuccess after a one-tap login. It releases the one-tap helper and
     * opens the navigation screen. It is a var, so the handler can be swapped.
     */
    var userInfoCallback: (UserInfo) -> Unit = {
        OneKeyLoginHelper.release()
        NavigationActivity.start(this)
    }

    private fun initLayout() {
        // On every inset dispatch, stores the top and bottom system insets in
        // Store.Config.deviceBuildInfo. It returns the insets unconsumed so views below still
        // receive them.
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { v, insets ->
            UtilLog.d(
                "MainActivity",
                "-----initLayout 0 ${insets.systemWindowInsetTop} ||bottom ${insets.systemWindowInsetBottom}"
            )
            ViewCompat.onApplyWindowInsets(v, insets)
            var topInset = insets.systemWindowInsetTop
            // A zero top inset falls back to the system status_bar_height dimension. If that
            // lookup throws, it falls back to 48 dp, which gives 144 px at density 3.0 (48 × 3 +
            // 0.5 = 144.5, truncated).
            if (topInset == 0) {
                try {
                    val resourceId =
                        resources.getIdentifier("status_bar_height", "dimen", "android")
                    topInset = resources.getDimensionPixelSize(resourceId)
                } catch (e: Exception) {
                    e.printStackTrace()
                    topInset = dpToPx(this, 48f)
                }
            }
            val systemWindowInsetBottom = insets.systemWindowInsetBottom
            Store.Config.deviceBuildInfo = DeviceBuildInfo(topInset, systemWindowInsetBottom)
            UtilLog.d(
                "MainActivity",
                "-----initLayout ${Store.Config.deviceBuildInfo}"
            )
            insets
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes only the observers that this activity registered as lifecycle owner on the
        // application's connection LiveData. A null LiveData is skipped.
        val connectionLiveData=MainApplication.instance.connectionLiveData
        connectionLiveData?.removeObservers(this)
    }

    /**
     * A true agreePolicy skips the dialog and routes directly. If both the remote and stored
     * versions are non-blank and differ, for example remote "4" and stored "3", the flag is reset,
     * "4" is stored at once and the dialog path is taken.
     */
    private fun checkPolicyAgreement() {
        var shouldShowDialog = Store.Login.agreePolicy ?: false
        val version = privacyVersion
        val nativeVersion = Store.Login.agreePolicyVersion
        UtilLog.d(
            "MainActivity",
            "-----shouldShowDialog ${shouldShowDialog},version:$version,nativeVersion:$nativeVersion"
        )
        // A changed policy version requires the user to agree again
        if (!version.isNullOrBlank() && !nativeVersion.isNullOrBlank() && version != nativeVersion) {
            Store.Login.agreePolicy = false
            Store.Login.agreePolicyVersion = version
            shouldShowDialog = false
        }

        UtilLog.d("MainActivity", "-----shouldShowDialog $shouldShowDialog")
        // Copied into a val so the delayed lambda captures a fixed value rather than the mutable
        // var.
        val shouldShow = shouldShowDialog
        // The no-argument Handler uses the looper of the calling thread, which is the main thread
        // here, so the callback runs on the UI thread 500 ms later.
        Handler().postDelayed({ onPolicyCheckDelay(shouldShow) }, 500L)

    }

    /**
     * true means the policy was already accepted and routing happens now. false shows the policy
     * dialog, and routing waits for its confirm button.
     */
    private fun onPolicyCheckDelay(shouldShow: Boolean) {
        if (shouldShow) {
            goDashboardOrLogin()
        } else {
            initJoinPoints()
        }
    }

    /**
     * Pushes the launch URI string into the openCocosSignal LiveData. This must run on the main
     * thread because it sets .value. An intent without data leaves the signal untouched.
     */
    private fun handleIntent(intent: Intent?) {
        val uriString = intent?.dataString
        uriString?.let {
            StoreManager.openCocosSignal().value = it
        }
        UtilLog.d("MainActivity", "-------handleIntent $intent uri $uriString")

    }

    /**
     * URIs that reach an already running instance go to SchemaController2 instead of the signal
     * used by handleIntent. Intents without data are ignored.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val uri = intent?.data
        if (intent != null && uri != null) {
            UtilLog.d("MainActivity", "-----onNewIntent $uri")
            SchemaController2.handleScheme(this, uri.toString())
        }
    }

    /**
     * Builds and shows the policy dialog. It returns early if a dialog is already visible or if
     * the fragment manager was destroyed during the 500 ms delay.
     */
    private fun initJoinPoints() {

        if (policyDialog?.isVisible == true || supportFragmentManager.isDestroyed) {
            return
        }
        dismissPolicyDialog()

        val viewDialog = View.inflate(this, R.layout.view_dialog_policy, null)
        val viewPolicyBinding = ViewDialogPolicyBinding.bind(viewDialog)

        val dialog = CommonDialog.newInstance(viewDialog, isCanceledOnTouchOutside = true)
        policyDialog = dialog
        // The dialog is made non-cancelable, so only the two buttons can close it.
        dialog?.isCancelable = false
        (policyDialog as? CommonDialog)?.showSafe(supportFragmentManager, "ProtocolDialog")

        // Plain text is set first, and setupPolicyLinks then replaces it with the clickable
        // version.
        viewPolicyBinding.message1Text.text = getString(R.string.main_policy)
        viewPolicyBinding.message1Text.setupPolicyLinks()

        // Declining sends a tracking event with registerPrivacyAgreement "0" and closes the app
        // screen without storing anything. The dialog therefore appears again on the next launch.
        viewPolicyBinding.cancelBtn.setOnClickListener { v ->
            EventBuilder()
                .setMetaId(32232)
                .setServiceId("dialogClick")
                .addParam("registerPrivacyAgreement", "0")
                .addParam("currPage", "MainActivity")
                .send()

            dismissPolicyDialog()
            finish()
        }

        // Accepting sends "1" and starts the SDKs once, only if the application has not already
        // done so. It then stores the flag and the current remote version, and routes 1200 ms
        // later.
        viewPolicyBinding.confirmBtn.setOnClickListener { v ->
            EventBuilder()
                .setMetaId(32232)
                .setServiceId("dialogClick")
                .addParam("registerPrivacyAgreement", "1")
                .addParam("currPage", "MainActivity")
                .send()
            dismissPolicyDialog()

            if (!MainApplication.instance.isAgreePolicy) {
                MainApplication.instance.initSdkAfterAgreePolicy()
            }

            setFullScreen()

            Store.Login.agreePolicy = true
            Store.Login.agreePolicyVersion = privacyVersion

            Handler().postDelayed({
                dismissLoading()
                goDashboardOrLogin()
            }, 1200L)

        }
    }

    /**
     * The reference is cleared only when the dialog was visible. A dialog that is not showing
     * keeps its reference.
     */
    private fun dismissPolicyDialog() {
        if (policyDialog?.isVisible == true) {
            policyDialog?.dismiss()
            policyDialog = null
        }
    }

    /**
     * Turns the policy text into two clickable spans. The first 《…》 opens the service agreement
     * and the last 《…》 opens the privacy policy. The string must contain both brackets. For
     * "A《x》B《y》", the spans cover indices 1 to 4 and 5 to 8, so each span includes its brackets.
     */
    private fun TextView.setupPolicyLinks() {

        // A transparent highlight stops the TextView from tinting the pressed span.
        highlightColor = Color.TRANSPARENT
        val message = getString(R.string.main_policy)
        val spannableString = SpannableString(message)

        // The first and the last pair of title brackets mark the two agreement links
        val hyperlinkPos1Start = message.indexOf("《")
        val hyperlinkPos1Length = message.indexOf("》") + 1 - hyperlinkPos1Start

        val hyperlinkPos2Start = message.lastIndexOf("《")
        val hyperlinkPos2Length = message.lastIndexOf("》") + 1 - hyperlinkPos2Start

        spannableString.setSpan(
            NoDoubleClickSpan { openServiceAgreement() },
            hyperlinkPos1Start,
            hyperlinkPos1Start + hyperlinkPos1Length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )

        spannableString.setSpan(
            NoDoubleClickSpan { openPrivacyPolicy() },
            hyperlinkPos2Start,
            hyperlinkPos2Start + hyperlinkPos2Length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        text = spannableString
        // Without LinkMovementMethod, the TextView never passes taps to the click spans.
        movementMethod = LinkMovementMethod.getInstance()

    }

    private fun openServiceAgreement() {
        UtilLog.d("MainActivity", "-----11111")
        openUrl(this, "http://static.example/agreement/service.html")
    }

    private fun openPrivacyPolicy() {
        UtilLog.d("MainActivity", "-----22222")
        openUrl(this, "https://m.example/privacy?type=1")
    }

    /**
     * Opens the URL through an app chooser only if some activity can handle ACTION_VIEW for it.
     * Otherwise it shows a toast and starts nothing.
     */
    private fun openUrl(context: Context, url: String) {
        val intent = Intent().apply {
            action = Intent.ACTION_VIEW
            data =Uri.parse(url)
        }
        intent.resolveActivity(context.packageManager)?.let {
            context.startActivity(Intent.createChooser(intent,"请选择浏览器"))
        }?:let {
                Toast.makeText(context, "链接错误或无浏览器", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * With no network, this opens the login page and returns without exitWithTrack, so this
     * activity stays on the back stack. When logged in, it pushes the cached basic info into the
     * account service, forwards this intent's extras to the navigation screen and exits. Otherwise
     * it starts a login.
     */
    private fun goDashboardOrLogin() {
        val hasNet = NetworkUtil.isNetworkConnected(this)
        UtilLog.d("MainActivity", "---goDashboardOrLogin  hasNet $hasNet")
        if (!hasNet) {
            Navigator.openLogin(this, null)
            return
        }
        val isLoggedIn = ServiceManager.getInstance().account.isLoggedIn

        if (isLoggedIn) {
            val basicInfo = Store.Login.basicInfo
            basicInfo?.let { ServiceManager.getInstance().account.updateBasicInfo(it) }
            NavigationActivity.start(this, intent.extras)
            exitWithTrack()
        } else {
            startLogin()
        }
    }

    private fun startLogin() {

        // One-tap login is tried only after application initialization has finished. Otherwise the
        // regular login page opens directly.
        val isInited = MainApplication.isInitDone()
        if (isInited) {
            UtilLog.d("MainActivity", "quick_login")
            needBackBtn = false
            startQuickLogin()
        } else {
            UtilLog.d("MainActivity", "common_login")
            reportLoginError("isInited later", 0)
            openLoginPage()
        }
    }

    /**
     * Builds the UI config for the one-tap login page through the SDK's builder chain. It adds a
     * custom "other login" text view, wrapped in a FrameLayout, that sends a tracking event and
     * opens the regular login page. It also registers a listener on the SDK that logs every action
     * and sends a click event when the action type is 3.
     */
    private fun buildOneKeyLoginConfig(mContext: Context): com.chuanglan.shanyan_sdk.f.b {
        val otherPhone = TextView(mContext).apply {
            text = mContext.getString(R.string.login_other_type)
            textSize = 16f
            setTextColor(context.getColor(R.color.color999999))
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
            setOnClickListener { v ->
                UtilLog.d("MainActivity", "其他手机号登陆")
                EventBuilder()
                    .click(32227)
                    .addParam("currPage", "loginOneKey")
                    .send()
                openLoginPage()

            }

        }

        val flLayout = FrameLayout(mContext).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            addView(otherPhone)
        }

        // Fonts from resources need API 26. The 200 ms delay lets the SDK attach otherPhone to its
        // parent before the typeface is copied to sibling views. Any exception leaves the default
        // fonts in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                otherPhone.typeface =
                    resources.getFont(R.font.font_fzzy_blod)
                otherPhone.postDelayed({ applyTypefaceToChildren(otherPhone) }, 200L)

            } catch (e: Exception) {
            }
        }

        val uiConfig = com.chuanglan.shanyan_sdk.f.b.a_2().a(true).a(Color.parseColor("#ffffff")).a("").a(
                ContextCompat.getDrawable(
                    mContext,
                    R.drawable.selector_quick_login_bg
                )
            )
            .b(ContextCompat.getDrawable(mContext, R.drawable.ic_qiqi)).b(100).c(103).d(102)
            .b(false).e(mContext.getColor(R.color.color333333)).f(263).g(26).d(true)
            .b(mContext.getString(R.string.button_quick_login))
            .j(mContext.getColor(R.color.color713700)).c(
                ContextCompat.getDrawable(
                    mContext,
                    R.drawable.selector_bg_button
                )
            ).i(329).h(16).k(306).l(42)
            .a(
                "服务协议",
                "http://static.example/agreement/service.html"
            )
            .b(
                "互联网隐私协议",
                "https://m.example/privacy?type=1"
            )
            .a(mContext.getColor(R.color.color999999), mContext.getColor(R.color.color333333))
            .n(77).e(false).q(getColor(R.color.color999999)).g(false).p(16).o(241).e(false)
            .f(false).a(mContext.getString(R.string.privacy_prefix), "", "", "", "")
            .a(6, 6, 4, 6).m(12).c(true).d(
                ContextCompat.getDrawable(mContext, R.drawable.login_checkbox_uncheck)
            ).e(ContextCompat.getDrawable(mContext, R.drawable.login_checkbox_check))
            .a(flLayout, false, 0, 20, 0, 0, null).h(false)
            .c(getString(R.string.choose_policy_box)).a()
        com.chuanglan.shanyan_sdk.a_2.a().a { type, code, message ->
            UtilLog.d(
                "MainActivity",
                "-----oneKeyLogin type ${type} code ${code} message ${message}"
            )
            when (type) {
                3 -> {
                    EventBuilder()
                        .click(32226)
                        .addParam("currPage", "loginOneKey")
                        .send()
                }

                2 -> {
                    println("MainActivity.ActionListner  $code")
                }
            }

        }
        return uiConfig
    }

    /**
     * Does nothing unless otherPhone has a ViewGroup parent. It applies the typeface to the
     * privacy text, looked up by id anywhere in that parent, and to each direct TextView child.
     */
    private fun applyTypefaceToChildren(otherPhone: TextView) {
        UtilLog.d("MainActivity", "------otherPhoneLogin ${otherPhone.parent}")
        val parent = otherPhone.parent
        if (parent is ViewGroup) {

            val activityPrivacy = parent.findViewById<TextView>(R.id.shanyan_view_privacy_text)
            activityPrivacy?.typeface = otherPhone.typeface

            for (child in parent.children) {
                UtilLog.d("MainActivity", "-----otherPhoneLogin $child")

                if (child is TextView) {
                    child.typeface = otherPhone.typeface
                }
            }
        }
    }

    /**
     * Asks the SDK for a status code. Only code 1022 continues to one-tap login. Any other code is
     * reported, the helper is released and the regular login page opens.
     */
    private fun startQuickLogin() {


        com.chuanglan.shanyan_sdk.a_2.a().a { code, s->
            if (code == 1022) {
                val lib: MainApplication
                lib = MainApplication.instance
                // The config is built with the application instance rather than this activity as
                // its context.
                val uiConfig = buildOneKeyLoginConfig(lib)
                OneKeyLoginHelper.oneKeyLogin(
                    OneKeyLoginProvider(uiConfig),
                    object : LoginListener {
                        // The one-tap page is now on screen, so this activity exits. needBackBtn
                        // is set so that any later fallback to the login page shows a back button.
                        override fun onSuccess() {
                            UtilLog.d("MainActivity", "----打开一键登录页成功")
                            needBackBtn = true
                            exitWithTrack()

                            try {
                                EventBuilder()
                                    .pageView(31789, "loginOneKey")
                                    .addParam("currPage", "loginOneKey")
                                    .send()
                            } catch (e: java.lang.Exception) {
                            }

                        }

                        // The helper is released before falling back, so a later one-tap attempt
                        // starts from a fresh state.
                        override fun onFailure(code: Int, message: String) {
                            UtilLog.d(
                                "MainActivity",
                                "----打开一键登录页失败 code=$code  message=$message"
                            )
                            OneKeyLoginHelper.release()

                            reportLoginError(
                                "----打开一键登录页失败 code=$code  message=$message",
                                code
                            )
                            openLoginPage();
                        }

                        // Passes the token parameters from the SDK to the one-tap login request.
                        // The result arrives in LoginCallback, which holds this activity.
                        override fun onPrepared(getRequestParams: RequestParamsProvider) {
                            LoginRequest.loginWithOneKey(
                                LoginManager.getInstance().loginDelegate,
                                getRequestParams.requestParams,
                                com.ximalaya.huibenguan.android.LoginCallback(this@MainActivity)
                            )
                        }

                        // Reports the error and releases the helper in every case. It falls back
                        // to the login page for every code except 1011.
                        override fun onPreparedFailure(code: Int, message: String) {
                            UtilLog.d("MainActivity", "----获取token失败 code = $code   message = $message")
                            reportLoginError(
                                "----获取token失败 code = $code   message = $message",
                                code
                            )
                            OneKeyLoginHelper.release()
                            if (code != 1011) {
                                openLoginPage()
                            }
                        }
                    })
            } else {
                UtilLog.d("MainActivity", "code=$code,s=$s")
                reportLoginError("code=$code,s=$s", code)
                OneKeyLoginHelper.release()
                openLoginPage()
            }

        }

    }

    /**
     * Always finishes this activity after opening login. need_back_btn is added only when
     * needBackBtn is exactly true, so null counts as false.
     */
    fun openLoginPage() {
        val args = Bundle()
        if (needBackBtn == true) {
            args.putBoolean("need_back_btn", true)

        }

        Navigator.openLogin(this, args)

        exitWithTrack()
    }

    /**
     * Sends the page-exit event, then finishes this activity. overridePendingTransition(0, 0)
     * removes the close animation.
     */
    private fun exitWithTrack() {
        EventBuilder()
            .pageExit(31790)
            .send()
        finish()
        overridePendingTransition(0, 0)

    }

    /**
     * Without a context, density 1.5 is assumed and the result is truncated. With a context, 0.5
     * is added to round, so 48 dp at density 2.0 gives 96.5, which becomes 96 px.
     */
    private fun dpToPx(context: Context?, dp: Float): Int {

        return if (context == null) {
            (dp * 1.5).toInt()
        } else (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Wraps a fixed one-tap UI config as the ValueProvider that OneKeyLoginHelper.oneKeyLogin
     * takes.
     */
    class OneKeyLoginProvider(private val config: com.chuanglan.shanyan_sdk.f.b) :
        ValueProvider<com.chuanglan.shanyan_sdk.f.b> {

        override fun get(): com.chuanglan.shanyan_sdk.f.b {
            return config;
        }
    }

    /**
     * Receives the result of the one-tap login request. On success, it builds a UserInfo from the
     * bundle's basic info and its "token" string and hands it to userInfoCallback. On failure, it
     * sets needBackBtn and opens the regular login page, which finishes the activity.
     */
    class LoginCallback(private val activity: MainActivity) : InvokeCallback {

        override fun onSuccess(bundle: Bundle) {
            val basicInfo = Account.BasicInfo.fromBundle(bundle)
            val userInfo = UserInfo(
                basicInfo,
                bundle.getString("token")
            )

            activity.userInfoCallback(userInfo)
        }

        override fun onFailure(code: Int, errorMessage: String) {
            activity.reportLoginError(errorMessage, code)
            activity.needBackBtn = true
            activity.openLoginPage()
        }
    }

    fun reportLoginError(message: String, code: Int) {
    }


}
