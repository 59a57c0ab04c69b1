/*
 * Phone-number entry screen that either sends a login verification code or starts phone binding,
 * chosen by the bind_phone argument read before the views are built. onCreate registers a
 * soft-keyboard monitor on the window. onCreateView inflates and wires the views, and
 * onViewCreated adds a layout listener that lifts the bottom controls above the keyboard.
 * onDestroyView removes both listeners and clears binding, so binding is only usable between those
 * calls. Tapping the main card passes several gates and sends a code through LoginLauncher, whose
 * callback pushes PhoneVerifyCodeFragment; a bottom sheet offers a third-party login that routes
 * the user by the returned ret code.
 */
package com.ximalaya.huibenguan.android.container.usercenter

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import com.talreto.common.android.lib.util.UtilActivity
import com.talreto.common.android.lib.util.UtilKeyboard
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilToast
import com.talreto.common.android.lib.util.afterTextChange
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ximalaya.huibenguan.android.MainActivity
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.BaseActivity
import com.ximalaya.huibenguan.android.base.BaseFragment
import com.ximalaya.huibenguan.android.binding.FragmentPhoneLoginBinding
import com.ximalaya.huibenguan.android.container.Navigator
import com.ximalaya.huibenguan.android.container.navigation.NavigationActivity
import com.ximalaya.huibenguan.android.container.policy.PolicyActivity
import com.ximalaya.huibenguan.android.container.usercenter.login.LoginCallback
import com.ximalaya.huibenguan.android.container.usercenter.login.LoginLauncher
import com.ximalaya.huibenguan.android.container.usercenter.login.LoginRequestCodeAdapter
import com.ximalaya.huibenguan.android.container.usercenter.model.LoginInfo
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.huibenguan.android.tool.BottomSheetUtil
import com.ximalaya.huibenguan.android.tool.ClickDebounce
import com.ximalaya.huibenguan.android.tool.NoDoubleClickSpan
import com.ximalaya.huibenguan.android.tool.SwitchConfigManager
import com.ximalaya.ting.android.loginservice.LoginListener
import com.ximalaya.ting.android.loginservice.LoginResult
import com.ximalaya.ting.android.loginservice.base.LoginCallbackBase
import com.ximalaya.ting.android.quicklogin.OneKeyLoginHelper
import com.ximalaya.ting.android.xmtrace.XMTraceApi.EventBuilder

import java.lang.ref.WeakReference

class PhoneVerifyFragment : BaseFragment() {

    /**
     * Set in onCreateView and nulled in onDestroyView; most methods dereference it with !!, so
     * they must only run while the view exists.
     */
    private var binding: FragmentPhoneLoginBinding? = null
    /**
     * Replaced each time the other-login sheet is shown; the sheet's own click handlers dismiss
     * whichever dialog is stored here.
     */
    private var bottomSheet: BottomSheetDialog? = null

    /**
     * Assigned in onCreate from the keyboard monitor and removed from the decor view in
     * onDestroyView; being lateinit, reading it there before assignment throws, which the try
     * block catches.
     */
    private lateinit var keyLayout: ViewTreeObserver.OnGlobalLayoutListener

    private var keyboardVisible = false
    // 键盘高度
    private var keyboardHeight: Int = 0
    /**
     * Root content height captured on the first layout pass and then reused, so later passes
     * measure the keyboard against that first height.
     */
    private var screenHeight: Int = 0
    private var inputTop: Int = 0
    /**
     * 1 selects the login-code request and 2 the bind screen; the click handler treats any value
     * other than 1 as bind, while initViews and setupListeners treat any value other than 2 as
     * login.
     */
    private var bindPhone: Int? = 1
    private var bizKey: String? = null
    /**
     * Null when there are no arguments; only an explicit true shows the back button.
     */
    private var needBackBtn: Boolean? = false
    /**
     * Starts true; setupListeners turns it false unless in bind mode.
     */
    private var policyChecked = true // 是否勾选
    private var requestComplete = true  // 请求是否完成，完成后可点
    private var loginManager: LoginLauncher? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Arguments must be read before initViews and setupListeners, because both branch on
        // bindPhone and needBackBtn.
        onPostCreateHook()
        binding = FragmentPhoneLoginBinding.inflate(inflater, container, false)
        initViews()
        setupListeners()
        return binding!!.root
    }

    override fun onPostCreateHook() {
        // Missing arguments or a missing key both fall back to 1, the login-code mode.
        bindPhone = arguments?.getInt("bind_phone", 1) ?: 1
        bizKey = arguments?.getString("arg.biz_key")
        needBackBtn = arguments?.getBoolean("need_back_btn")
    }

    private fun initViews() {
        if (needBackBtn == true) {
            val rootView = binding!!.root
            setupHeadBar(rootView, "")
            binding!!.headBar.back.visibility = View.VISIBLE
        } else {
            binding!!.headBar.back.visibility = View.GONE
        }
        // 设置协议链接
        setupAgreementLinks(binding!!.legText)
        // In bind mode the agreement text, checkbox and other-login entry are hidden, so the user
        // cannot change policyChecked and it stays at its initial true.
        if (bindPhone != 2) {
            binding!!.titleText.text = getString(R.string.login_phone_vcode)
            binding!!.legText.visibility = View.VISIBLE
            binding!!.mobText.visibility = View.VISIBLE
            binding!!.otherLoginTypeText.visibility = View.VISIBLE
            binding!!.otherLoginTypeArrow.visibility = View.VISIBLE
            binding!!.loginCheckbox.visibility = View.VISIBLE
        } else {
            binding!!.titleText.text = getString(R.string.login_bind_phone)
            binding!!.legText.visibility = View.GONE
            binding!!.mobText.visibility = View.GONE
            binding!!.otherLoginTypeText.visibility = View.GONE
            binding!!.otherLoginTypeArrow.visibility = View.GONE
            binding!!.loginCheckbox.visibility = View.GONE
        }
        // Starts dimmed; the text watcher and the checkbox handler raise it to full opacity only
        // when the number is complete and the policy is checked.
        binding!!.avatarCard.alpha = .4F
        // 请求焦点（但键盘显示稍后处理）
        binding!!.phoneNumberInput.requestFocus()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Runs after onCreateView and onViewCreated, so when a non-blank number is restored it
        // overrides the unchecked state set in setupListeners and recomputes the card's opacity.
        if (binding!!.phoneNumberInput.text.isNullOrBlank().not()) {
            policyChecked = true
            setPolicyChecked(policyChecked)
            binding!!.avatarCard.alpha = if (isPhoneComplete() && policyChecked) 1F else .4F
        }
    }

    /**
     * Shared by both the login-code and bind requests; both branches set requestComplete back to
     * true so the card can be tapped again.
     */
    private val verifyCodeCallback: LoginCallbackBase<LoginResult> =
        object : LoginCallbackBase<LoginResult> {
            override fun onSuccess(result: LoginResult?) {
                requestComplete = true
                Log.d(TAG, "loginVerifyCodeCallback onSuccess >> ")
                result?.let {
                    Log.d(TAG, "ret=${result.ret}, msg=${result.msg}")
                    UtilToast.show("已发送验证码")
                    // Passes the digits-only number forward together with the same bind mode and
                    // biz key, and adds the new page to the back stack so Back returns here.
                    val frag = PhoneVerifyCodeFragment.newInstance(
                        getFormattedPhone(),
                        false,
                    )
                    frag.arguments = Bundle().also { bundle ->
                        bundle.putInt("bind_phone", bindPhone ?: 1)
                        bizKey?.let { bundle.putString("arg.biz_key", it) }
                    }
                    UtilActivity.addFragment(
                        parentFragmentManager,
                        frag, R.id.contentFrame,
                        isAddToStack = true,
                    )
                }
            }

            override fun onError(code: Int, message: String?) {
                requestComplete = true
                Log.e(TAG, "loginVerifyCodeCallback >> code=$code, message=$message")
                message?.let {
                    UtilToast.show(it)
                }
            }
        }

    /**
     * Registered through a WeakReference in startOtherLogin, so this field is what keeps the
     * listener reachable while the fragment lives.
     */
    private val loginListener: LoginListener = PhoneVerifyLoginListener()

    /**
     * Added on the view tree in onViewCreated and removed in onDestroyView; it checks activity and
     * binding itself, so a pass after the view is destroyed does nothing.
     */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        // 获取父布局的可见区域
        if (activity != null && binding != null) {
            val rect = Rect()
            val rootView = activity?.findViewById<View>(android.R.id.content)
            if (screenHeight == 0) {
                screenHeight = rootView?.height ?: 0
            }
            rootView?.getWindowVisibleDisplayFrame(rect)
            // 可见区域高度
            val visibleHeight = rect.bottom - rect.top
            // Example: a root 2000 px high with a visible frame of 1200 px gives keyboardHeight
            // 800.
            keyboardHeight = screenHeight - visibleHeight
            if (inputTop == 0) {
                inputTop =
                    binding!!.otherLoginTypeText.top
            }

            // Keyboard height minus the privacy row's distance from the bottom: with
            // privacyLayout.top at 1700 that distance is 300, so dp is 500; despite its name the
            // value is in pixels.
            val dp = keyboardHeight - (screenHeight - binding!!.privacyLayout.top)

            // 键盘弹出时，上移底部控件
            if (screenHeight > 0 && visibleHeight.toFloat() / screenHeight < 0.7) {
                // 23 dp converted to pixels, e.g. 69 px at density 3; the 46 fallback applies only
                // when activity is null.
                val dp23 = activity?.run {
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        23f,
                        this.resources.displayMetrics,
                    )
                } ?: 46f
                // Zero duration makes the shift immediate on every layout pass; all three views
                // get the same offset, e.g. -(500 + 69) = -569 px.
                binding!!.privacyLayout.animate()
                    .translationY((-dp - dp23).toFloat())
                    .setDuration(0)
                    .start()
                binding!!.otherLoginTypeText.animate()
                    .translationY((-dp - dp23).toFloat())
                    .setDuration(0)
                    .start()
                binding!!.otherLoginTypeArrow.animate()
                    .translationY((-dp - dp23).toFloat())
                    .setDuration(0)
                    .start()
            } else {
                // 键盘隐藏时，恢复位置
                binding!!.otherLoginTypeText.animate()
                    .translationY(0f)
                    .setDuration(0)
                    .start()

                binding!!.otherLoginTypeArrow.animate()
                    .translationY(0f)
                    .setDuration(0)
                    .start()

                binding!!.privacyLayout.animate()
                    .translationY(0f)
                    .setDuration(0)
                    .start()
            }
        }
    }

    private fun setupListeners() {
        // 登录/注册按钮
        binding!!.avatarCard.setOnClickListener {
            // Gates run in order: debounce, pending request, complete number, then policy
            // checkbox; only the policy gate tells the user why.
            if (ClickDebounce.isDoubleClick()) return@setOnClickListener   // 防止重复提交
            if (requestComplete.not()) {// 请求没有完成，不能继续点击
                UtilLog.d(TAG, "-----request not complete")
                return@setOnClickListener
            }
            if (isPhoneComplete().not()) {
                return@setOnClickListener
            }
            if (policyChecked.not()) {
                val toast = getString(R.string.choose_policy_box)
                UtilToast.show(toast)
                return@setOnClickListener
            } else {
                // Only the value 1 sends a login code; any other value, including 2, takes the
                // bind request.
                if (bindPhone == 1) {
                    goToVerifyCode()
                } else {
                    goToBindPhone()
                }
            }
            // Reached only after a request path was taken, so taps stopped by a gate send no click
            // event.
            EventBuilder()
                .click(32228)
                .addParam("currPage", "loginVerificationCode")
                .send()
        }

        // 监听输入内容变化
        binding!!.phoneNumberInput.afterTextChange { phoneNum ->
            UtilLog.d(TAG, "-----phoneNum $phoneNum")
            binding!!.avatarCard.alpha = if (isPhoneComplete() && policyChecked) 1F else .4F
            updatePhoneHint(binding!!.phoneNumberInput, binding!!.phoneDeleteAction)
        }

        // 清空输入
        binding!!.phoneDeleteAction.setOnClickListener {
            binding!!.phoneNumberInput.setText("")
        }

        // 收起键盘并显示其他登录方式
        binding!!.otherLoginTypeText.setOnClickListener {
            hideKeyboardThenShowSheet()
        }

        // 长按打开配置页面
        binding!!.titleText.setOnLongClickListener {
            // Returning true consumes the long press.
            SwitchConfigManager.showConfigDialog(activity)
            true
        }

        // 协议勾选状态
        binding!!.loginCheckboxLayout.setOnClickListener {
            policyChecked = !policyChecked
            // 设置样式
            setPolicyChecked(policyChecked)
            // 启用登录页按钮
            binding!!.avatarCard.alpha = if (isPhoneComplete() && policyChecked) 1F else .4F
        }
        // Login mode starts unchecked so the user must tick the agreement; bind mode keeps the
        // default true because its checkbox is hidden.
        if (bindPhone != 2) {
            policyChecked = false
        }
        setPolicyChecked(policyChecked)
        binding!!.otherLoginTypeArrow.setOnClickListener {
            hideKeyboardThenShowSheet()
        }
    }

    private fun setPolicyChecked(policyChecked: Boolean) {
        if (policyChecked) {
            binding!!.loginCheckbox.setBackgroundResource(R.drawable.login_checkbox_check)
        } else {
            binding!!.loginCheckbox.setBackgroundResource(R.drawable.login_checkbox_uncheck)
        }
    }

    private fun isPhoneComplete(): Boolean {
        // Counts raw characters, separators included, while getFormattedPhone strips non-digits;
        // e.g. "123 4567 8901" is 13 characters and yields 11 digits.
        return binding!!.phoneNumberInput.text?.length == 13
    }

    // 更新清除按钮显示状态
    private fun updatePhoneHint(editText: TextView, clearButton: View?) {
        // INVISIBLE rather than GONE keeps the button's space, so the input does not shift when it
        // appears.
        clearButton?.visibility = if (editText.text.isNotEmpty()) View.VISIBLE else View.INVISIBLE
    }

    override fun onResume() {
        super.onResume()
        // 检查并上报隐私弹框查看量（只报一次）
        if (!Store.Config.isReportPrivacyTraceSwitch) {
            // 弹框查看量
            EventBuilder()
                .setMetaId(32230)
                .setServiceId("dialogView")
                .addParam("currPage", "MainActivity")
                .send()
            // 弹框点击量
            EventBuilder()
                .setMetaId(32232)
                .setServiceId("dialogClick")
                .addParam("registerPrivacyAgreement", "1")
                .addParam("currPage", "MainActivity")
                .send()
            // Persisting the flag limits the two dialog events above to a single send per stored
            // state.
            Store.Config.isReportPrivacyTraceSwitch = true
        }
        // 首次记录同意隐私政策版本号
        if (Store.Login.agreePolicyVersion.isNullOrBlank()) {
            Store.Login.agreePolicyVersion = MainActivity.privacyVersion
        }
        // 埋点：页面浏览
        EventBuilder()
            .pageView(31799, "loginVerificationCode")
            .addParam("currPage", "loginVerificationCode")
            .send()

        // 延迟弹出软键盘
        binding!!.root.postDelayed({
            // Safe calls because the view may be destroyed before the 250 ms delay ends.
            binding?.phoneNumberInput?.let { input ->
                activity?.let { UtilKeyboard.showSoftInput(it, input) }
            }
        }, 250)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the activity's decor view, which exists before this fragment's view, so the monitor
        // can be registered in onCreate.
        val activityRootView = requireActivity().window.decorView
        keyLayout = UtilKeyboard.doMonitorSoftKeyboard(
            activityRootView,
        ) { visible, height ->
            if (keyboardVisible != visible) {
                keyboardVisible = visible
                UtilLog.d(TAG, "-----visible $visible height $height")
            }
        }
    }

    private fun goToVerifyCode() {
        val manager = LoginLauncher()
        val newPhoneNum = getFormattedPhone()
        UtilLog.d(TAG, "----goPhoneVerifyCode phoneNum ${binding!!.phoneNumberInput.text} new $newPhoneNum")
        // Set to false only on this login path; verifyCodeCallback sets it back to true on success
        // or error.
        requestComplete = false
        manager.sendVerifyCode(activity, newPhoneNum, verifyCodeCallback)
    }

    private fun goToBindPhone() {
        val manager = LoginLauncher()
        val newPhoneNum = getFormattedPhone()
        UtilLog.d(TAG, "----goPhoneVerifyCode phoneNum ${binding!!.phoneNumberInput.text} new $newPhoneNum")
        manager.sendVerifyCode2Bind(activity, newPhoneNum, verifyCodeCallback)
    }

    private fun getFormattedPhone(): String {
        // Returns empty once the view is gone, which covers callbacks such as verifyCodeCallback
        // running after onDestroyView.
        if (binding == null) return ""
        val original = binding!!.phoneNumberInput.text.toString()
        // Removes every non-digit, e.g. "123 4567 8901" becomes "12345678901".
        return original.replace(Regex("[^\\d]"), "")
    }

    private fun setupAgreementLinks(textView: TextView) {
        // A zero (transparent) highlight stops tapped links from being tinted.
        textView.highlightColor = 0
        val sp = SpannableString(Html.fromHtml(getString(R.string.login_leg)))
        // The first 《…》 pair gets the service-page listener.
        val startIndex = sp.indexOf("《")
        val endIndex = sp.indexOf("》")
        val spanServiceListener = NoDoubleClickSpan(SpanUrlServiceOnClickListener(requireContext()))
        // endIndex + 1 takes in the closing 》 itself.
        sp.setSpan(spanServiceListener, startIndex, endIndex + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        // lastIndexOf picks the final pair; with a single pair in the text, both spans cover the
        // same range.
        val startIndex2 = sp.lastIndexOf("《")
        val endIndex2 = sp.lastIndexOf("》")
        val spanPolicyListener = NoDoubleClickSpan(SpanUrlPolicyOnClickListener(requireContext()))
        sp.setSpan(spanPolicyListener, startIndex2, endIndex2 + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        textView.text = sp
        // LinkMovementMethod routes taps in the text to the clickable spans.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard whenever the screen leaves the foreground, before the page-exit event
        // is sent.
        UtilKeyboard.hideSoftInput(requireContext(), binding!!.phoneNumberInput)
        EventBuilder()
            .pageExit(31800)
            .send()
    }

    /**
     * The empty showMessageRes drops resource-id messages passed to it; everything else is
     * inherited from LoginRequestCodeAdapter.
     */
    class PhoneVerifyLoginListener() : LoginRequestCodeAdapter() {

        override fun showMessageRes(res: Int) {
        }
    }

    /**
     * Opens PolicyActivity on a fixed page with an empty third argument, using the context
     * captured in setupAgreementLinks.
     */
    class SpanUrlServiceOnClickListener(private val context: Context) : View.OnClickListener {

        override fun onClick(v: View) {
            UtilLog.d("MainActivity", "-----11111")
            PolicyActivity.launch(
                context,
                "http://files.cdn.example/storages/b8c1-audiofreehighqps/6F/10/CKwRIRwE1ttpAADwxQDO_FXg.html",
                "",
            )
        }
    }

    /**
     * Same as the service listener but for the second 《…》 span and a different fixed page.
     */
    class SpanUrlPolicyOnClickListener(private val context: Context) : View.OnClickListener {

        override fun onClick(v: View) {
            UtilLog.d("MainActivity", "-----22222")
            PolicyActivity.launch(
                context,
                "https://m.app.example/gatekeeper/policy-web/privacy?type=1",
                "",
            )
        }
    }

    /**
     * Returns null when there is no activity, in which case showOtherLoginSheet creates no dialog.
     */
    private fun createOtherLoginView(activity: Activity?): View? {
        val view = activity?.run {
            View.inflate(activity, R.layout.view_dialog_other_login, null)
        }
        // 取消
        view?.findViewById<TextView?>(R.id.share_cancel)
            ?.setOnClickListener {
                bottomSheet?.dismiss()
            }
        // 微信登录
        view
            ?.findViewById<ImageView?>(R.id.share_weixin_pic)
            ?.setOnClickListener {
                // The sheet bypasses the card's gates, so the policy check is repeated before any
                // third-party login starts.
                if (!policyChecked) {
                    val toast = getString(R.string.choose_policy_box)
                    UtilToast.show(toast)
                    return@setOnClickListener
                }
                startOtherLogin()
                EventBuilder()
                    .click(32229)
                    .addParam("currPage", "loginVerificationCode")
                    .send()
                bottomSheet?.dismiss()
            }
        return view
    }

    private fun showOtherLoginSheet() {
        this.activity?.let {
            val bottomContentView =
                createOtherLoginView(it)
            if (bottomContentView != null) {
                // A new dialog is built on every show and replaces the stored one.
                bottomSheet = BottomSheetUtil.createDialogContentFirst(bottomContentView, it)
            }
        }
    }

    private fun hideKeyboardThenShowSheet() {
        // The keyboard is hidden before the sheet is created.
        activity?.let { UtilKeyboard.hideSoftInput(it, binding!!.phoneNumberInput) }
        showOtherLoginSheet()
    }

    /**
     * 使用第三方登录
     */
    private fun startOtherLogin() {
        // Kept in a field, unlike the code-request launchers, so onDestroyView can unregister the
        // listener.
        loginManager = LoginLauncher()
        loginManager?.registerService(WeakReference(loginListener))
        loginManager?.loginWithLoginCallback(activity, false, object : LoginCallback {
            override fun onLoginBegin() {
                UtilLog.d(TAG, "login start")
            }

            override fun onLoginSuccess(loginInfo: LoginInfo?) {
                UtilLog.d(TAG, "successs $loginInfo,$loginInfo")
                // A null loginInfo or any ret other than 20004 and 20005 falls to the else branch
                // and is treated as a finished login.
                when (loginInfo?.ret) {
                    // 需要绑定手机号
                    20004 -> {
                        // Reopens login with the result's bizKey and asks for a back button on the
                        // new screen.
                        val bundle = Bundle().apply {
                            putBoolean("bind_phone", true)
                            putString("arg.biz_key", loginInfo?.bizKey)
                            putBoolean("need_back_btn", true)
                        }
                        (activity as? BaseActivity)?.let { Navigator.openLogin(it, bundle) }
                    }

                    // 需要风险验证
                    20005 -> {
                        // Same as the bind case, but with the verify_risk flag instead of
                        // bind_phone.
                        val bundle = Bundle().apply {
                            putBoolean("verify_risk", true)
                            putString("arg.biz_key", loginInfo?.bizKey)
                            putBoolean("need_back_btn", true)
                        }
                        (activity as? BaseActivity)?.let { Navigator.openLogin(it, bundle) }
                    }

                    else -> {
                        activity?.let {
                            // Starts the main navigation screen and releases the one-key login
                            // helper, only while an activity is still attached.
                            NavigationActivity.start(it)
                            OneKeyLoginHelper.release()
                        }
                    }
                }
            }

            override fun onLoginFailed(code: Int, message: String?) {
                UtilLog.d(TAG, "fail $code,$message")
                message?.let {
                    UtilToast.show(it)
                }
            }
        }, 4)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        try {
            val activityRootView = requireActivity().window.decorView
            // Both removals sit in the try block so that a failure here is only logged.
            activityRootView.viewTreeObserver.removeOnGlobalLayoutListener(keyLayout)
            binding!!.otherLoginTypeText.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        } catch (e: Exception) {
            UtilLog.d(TAG, "-----e:$e")
        } finally {
            // The finally block clears binding and unregisters the login listener even if a
            // removal above throws.
            binding = null
            loginManager?.registerService(null)
        }
    }

    override fun onStop() {
        super.onStop()
        // Hides the keyboard again on stop, in addition to onPause.
        activity?.let { UtilKeyboard.hideSoftInput(it, binding!!.phoneNumberInput) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here because binding only exists after onCreateView.
        binding!!.otherLoginTypeText.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    companion object {

        private const val TAG = "PhoneVerifyFragment"

        /**
         * Use this factory method to
         * create an instance of this fragment.
         */
        fun newInstance(): PhoneVerifyFragment {
            // Returns a fragment without arguments, so bindPhone falls back to 1 and no back
            // button is shown unless the caller sets arguments.
            return PhoneVerifyFragment()
        }
    }

    override val layoutId: Int get() = R.layout.fragment_phone_verify
}
