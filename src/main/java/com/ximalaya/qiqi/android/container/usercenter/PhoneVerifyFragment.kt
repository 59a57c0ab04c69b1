/*
 * Phone-number entry screen: it collects a number, requires the agreement box, and requests a
 * verification code before stacking a code-entry fragment. It also offers a bottom-sheet WeChat
 * login. Arguments read in onDataRefresh pick the mode: bind_phone 1 sends an SMS code with the
 * agreement shown, any other value sends a voice code, and 2 also retitles the screen and hides
 * the agreement. Typing and checkbox taps both recompute the next button's alpha from the same two
 * checks, isPhoneNumValidNow and agreementChecked. A global layout listener added in onViewCreated
 * measures the keyboard and shifts the other-login and privacy views above it; onDestroy removes
 * it and the keyboard monitor made in onCreate, then nulls rootView, after which binding throws.
 */
package com.ximalaya.qiqi.android.container.usercenter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.Html
import android.text.Spannable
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
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.talreto.common.android.lib.util.UtilActivity
import com.talreto.common.android.lib.util.UtilKeyboard
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilToast
import com.talreto.common.android.lib.util.afterTextChange
import com.talreto.common.android.lib.widget.CustomPhoneEditText
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ximalaya.huibenguan.android.R
import com.ximalaya.qiqi.android.base.BaseActivity
import com.ximalaya.qiqi.android.base.BaseFragment
import com.ximalaya.qiqi.android.container.ContainerNavigator
import com.ximalaya.qiqi.android.container.navigation.NavigationActivity
import com.ximalaya.qiqi.android.container.policy.PolicyActivity
import com.ximalaya.qiqi.android.container.usercenter.login.LoginListenerAdapter
import com.ximalaya.qiqi.android.container.usercenter.login.LoginManager
import com.ximalaya.qiqi.android.container.usercenter.login.LoginResultCallback
import com.ximalaya.qiqi.android.container.usercenter.model.LoginInfo
import com.ximalaya.qiqi.android.tool.ClickGuard
import com.ximalaya.qiqi.android.tool.DeviceTypeHelper
import com.ximalaya.qiqi.android.tool.DialogHelper
import com.ximalaya.qiqi.android.tool.LinkSpan
import com.ximalaya.qiqi.android.tool.ShareDialogBuilder
import com.ximalaya.ting.android.loginservice.BaseResponse
import com.ximalaya.ting.android.loginservice.ILoginStateChangeListener
import com.ximalaya.ting.android.loginservice.base.RequestCallback
import com.ximalaya.ting.android.quicklogin.QuickLoginHelper
import com.ximalaya.ting.android.xmtrace.trace.TraceEvent
import java.lang.ref.WeakReference

class PhoneVerifyFragment : BaseFragment() {

    companion object {

        /**
         * Returns a fragment with no arguments, so onDataRefresh falls back to bind_phone 1 and a
         * null needBackBtn, which setupViews treats as no back button.
         */
        fun newInstance() = PhoneVerifyFragment()
    }

    private var rootView: View? = null
    /**
     * Non-null view accessor that throws once onDestroy has set rootView to null. Any callback
     * that can reach it after that point must check first, as the verify-code success handler
     * does.
     */
    private val binding: View get() = rootView!!
    private var bizKey: String? = null// 风控验证时服务端返回的业务key
    private var bottomSheetDialog: BottomSheetDialog? = null //其他登录弹框

    /**
     * Last visibility reported by the keyboard monitor set up in onCreate; used only to skip
     * repeated reports.
     */
    private var keyboardVisible = false
    /**
     * Recomputed on every global layout as contentHeight minus the visible frame height, so it
     * stays near 0 while the keyboard is hidden.
     */
    private var keyboardHeight = 0
    /**
     * Height of the activity content view, taken at the first layout and retaken only while it is
     * still 0. Later keyboard-shrunk layouts are therefore measured against the full height.
     */
    private var contentHeight = 0
    /**
     * Top of the other-login label, cached once at the first layout where it is non-zero and then
     * used as its resting position.
     */
    private var otherLoginTop = 0
    /**
     * Mode from arguments: 1 sends an SMS code and shows the agreement, 2 shows the bind title
     * without the agreement, and every value other than 1 sends a voice code.
     */
    private var bindPhone: Int? = 1
    private var needBackBtn: Boolean? = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must run before setupViews so the mode and back-button flags from the arguments are set
        // when the views are configured.
        onDataRefresh()
        rootView = inflater.inflate(R.layout.fragment_phone_login, container, false)
        setupViews()
        setupListeners()
        return binding
    }

    override fun onDataRefresh() {
        // Defaults to 1 when the key is missing or there are no arguments at all.
        bindPhone = arguments?.getInt("bind_phone", 1) ?: 1
        bizKey = arguments?.getString("arg.biz_key")
        // Null when there are no arguments; only an exact true shows the back button.
        needBackBtn = arguments?.getBoolean("need_back_btn")
    }

    private fun setupViews() {
        if (needBackBtn == true) {
            setupToolbar(binding, "")
            binding.findViewById<ImageView>(R.id.hbBack).visibility = View.VISIBLE
        } else {
            binding.findViewById<ImageView>(R.id.hbBack).visibility = View.GONE
        }
        val tvAgreement = binding.findViewById<TextView>(R.id.legTV)
        setupAgreementText(tvAgreement)

        // Bind mode retitles the screen and hides the agreement line, phone hint, other-login
        // label and checkbox image.
        if (bindPhone == 2){
            binding.findViewById<TextView>(R.id.titleTV).text =
                getString(R.string.login_bind_phone)
            binding.findViewById<TextView>(R.id.legTV).visibility =View.GONE
            binding.findViewById<TextView>(R.id.mobTV).visibility =View.GONE
            binding.findViewById<TextView>(R.id.otherLogintype).visibility =View.GONE
            binding.findViewById<ImageView>(R.id.loginCheckbox).visibility =View.GONE
        }else{
            binding.findViewById<TextView>(R.id.titleTV).text =
                getString(R.string.login_phone_vcode)
            binding.findViewById<TextView>(R.id.legTV).visibility =View.VISIBLE
            binding.findViewById<TextView>(R.id.mobTV).visibility =View.VISIBLE
            // Both other-login entry views are hidden in login mode.
            binding.findViewById<TextView>(R.id.otherLogintype).visibility =View.GONE
            binding.findViewById<ImageView>(R.id.otherLoginTypeArrow).visibility = View.GONE
            binding.findViewById<ImageView>(R.id.loginCheckbox).visibility =View.VISIBLE
        }

        // 输入框内容为空时不可用
        binding.findViewById<CardView>(R.id.avatar).alpha = 0.4f
    }

    private fun setupListeners() {
        // The avatar card acts as the next button. Its alpha is only a visual cue; the real gate
        // is the validity and agreement checks inside this handler.
        binding.findViewById<CardView>(R.id.avatar).setOnClickListener {
            if (ClickGuard.isFastClick()) return@setOnClickListener
            // Returns silently on an incomplete number; only a missing agreement gets a toast.
            if (!isPhoneNumValidNow()) {
                return@setOnClickListener
            }
            if (agreementChecked.not()) {
                UtilToast.show("请勾选协议框")
                return@setOnClickListener
            }
            // Only the value 1 sends an SMS code; 2, or any other value, requests a voice code.
            if (bindPhone==1) sendVerifyCode() else sendVoiceVerifyCode()

            // Tracking is sent only after both checks pass.
            TraceEvent().click(28200)
                .put("click_next_step", "1")
                .put("currPage", "手机号登录")
                .send()
        }

        // Runs on every edit: recomputes the button alpha with the same rule as the checkbox
        // handler and shows the clear icon only while text is present.
        binding.findViewById<CustomPhoneEditText>(R.id.phoneNumET)
            .afterTextChange {
                UtilLog.d("PhoneVerifyFragment", "-----phoneNum $it")
                // 输入框内容为空时不可用
                binding.findViewById<CardView>(R.id.avatar).alpha =
                    (if (isPhoneNumValidNow() && agreementChecked) 1.0f else 0.4f)
                updateClearVisibility(
                    binding.findViewById<CustomPhoneEditText>(R.id.phoneNumET),
                    binding.findViewById<ImageView>(R.id.phoneDeleteActionIV)
                )
            }

        binding.findViewById<ImageView>(R.id.phoneDeleteActionIV)
            .setOnClickListener {
                // Clearing the text fires the text listener above, which dims the button and hides
                // this icon.
                binding.findViewById<CustomPhoneEditText>(R.id.phoneNumET).setText("")
            }

        binding.findViewById<TextView>(R.id.otherLogintype).setOnClickListener {
            hideKeyboardThenShowDialog()
        }
        binding.findViewById<ImageView>(R.id.otherLoginTypeArrow).setOnClickListener {
            hideKeyboardThenShowDialog()
        }

        // Long-pressing the title shows the no-network dialog only when the digit-only number
        // contains the literal checked here. The long press is always consumed.
        binding.findViewById<TextView>(R.id.titleTV).setOnLongClickListener {
            if (getPhoneNumber().contains("888888")) {
                DialogHelper.showNoNetworkDialog(activity)
            }
            true
        }

        // Toggles the agreement and repaints both the checkbox and the button alpha, since the
        // button depends on both.
        binding.findViewById<RelativeLayout>(R.id.loginCheckboxRel).setOnClickListener {
            agreementChecked = !agreementChecked
            refreshCheckbox(agreementChecked)

            val a =
                (if (isPhoneNumValidNow() && agreementChecked) 1.0f else 0.4f)
            binding.findViewById<CardView>(R.id.avatar).alpha = a
        }
        // On a pad the agreement starts unchecked; elsewhere it keeps its default of true. The
        // refresh below draws whichever state applies.
        if (DeviceTypeHelper.isPad()) {
            agreementChecked = false
        }
        refreshCheckbox(agreementChecked)
    }

    /**
     * Read by the next-button handler and both alpha computations. The initialiser runs at
     * construction, before setupListeners can override it.
     */
    private var agreementChecked = true
    /**
     * Held in a field so onDestroyView can detach its login-state listener.
     */
    private var loginManager: LoginManager? = null

    /**
     * Hides the keyboard before the sheet opens. With no attached activity only the dialog step
     * runs, and that step also does nothing then.
     */
    private fun hideKeyboardThenShowDialog() {
        activity?.let {
            UtilKeyboard.hideSoftInput(
                it as Context,
                binding.findViewById<CustomPhoneEditText>(R.id.phoneNumET) as View
            )
        }
        showOtherLoginDialog()
    }

    private fun refreshCheckbox(checked: Boolean) {
        if (checked) {
            binding.findViewById<ImageView>(R.id.loginCheckbox).setBackgroundResource(R.drawable.login_checkbox_check)
        } else {
            binding.findViewById<ImageView>(R.id.loginCheckbox).setBackgroundResource(R.drawable.login_checkbox_uncheck)
        }
    }

    /**
     * Counts the raw edit text, separators included, so only exactly 13 characters counts as
     * complete. getPhoneNumber then strips non-digits, e.g. "138 0000 0000" becomes "13800000000".
     */
    private fun isPhoneNumValidNow(): Boolean {
        return binding.findViewById<CustomPhoneEditText>(R.id.phoneNumET).text?.length == 13
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space in the layout.
     */
    private fun updateClearVisibility(et: TextView, clearView: View?) {
        clearView?.visibility = if (et.text.isNotEmpty()) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
    }
    /**
     * Stores the sheet so the cancel button inside the created view can dismiss it; nothing is
     * shown while detached from an activity.
     */
    private fun showOtherLoginDialog() {
        TraceEvent().setMetaId(28191).setServiceId("dialogView").put("showWindow", "其他方式登录").send()
        activity?.let { activity ->
            createOtherLoginView(activity)?.let {
                bottomSheetDialog = ShareDialogBuilder.showBottomSheet(it, activity)
            }
        }

    }

    /**
     * Each global layout estimates the keyboard as contentHeight minus the visible frame and
     * treats a visible/content ratio under 0.7 as open. Example: content 2000 and visible 1200
     * give keyboardHeight 800 and ratio 0.6; with otherLoginTop 1700 the other-login views move by
     * -(800 - 300) = -500 px. When the keyboard closes, every shifted view returns to 0.
     */
    private val otherLoginLayoutListener =
        ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            val view = activity?.findViewById(android.R.id.content) as View?

            if (contentHeight == 0) {
                contentHeight = view?.height?:0
            }
            //获取当前界面可视部分
            view?.getWindowVisibleDisplayFrame(r)
            //获取屏幕的高度
            val screenHeight = r.bottom - r.top
            //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
            keyboardHeight = contentHeight - screenHeight

            if (otherLoginTop == 0) {
                otherLoginTop = binding.findViewById<TextView>(R.id.otherLogintype).top
            }
            // p is how far the keyboard reaches above the privacy row's top; only pads use it.
            val p = keyboardHeight - (contentHeight - binding.findViewById<RelativeLayout>(R.id.privacyRel).top)
            // The contentHeight check avoids dividing by zero before the first measurement.
            if (contentHeight > 0 && screenHeight.toFloat() / contentHeight < 0.7) {
                //软键盘打开
                if (DeviceTypeHelper.isPad()) {
                    // On a pad the privacy row is lifted a further 23dp (46 px if detached) and
                    // the other-login views twice that; at density 2.0, 23dp is also 46 px.
                    // Duration 0 makes each translation immediate.
                    binding.findViewById<RelativeLayout>(R.id.privacyRel).animate()
                        .translationY(-p.toFloat() - (activity?.let { dpToPx(it, 23f).toFloat() } ?: 46f))
                        .setDuration(0)
                        .start()
                    binding.findViewById<TextView>(R.id.otherLogintype).animate()
                        .translationY(-(keyboardHeight - (contentHeight - otherLoginTop)).toFloat() - (activity?.let { dpToPx(it, 23f).toFloat() } ?: 46f) * 2)
                        .setDuration(0)
                        .start()
                    binding.findViewById<ImageView>(R.id.otherLoginTypeArrow).animate()
                        .translationY(-(keyboardHeight - (contentHeight - otherLoginTop)).toFloat() - (activity?.let { dpToPx(it, 23f).toFloat() } ?: 46f) * 2)
                        .setDuration(0)
                        .start()
                } else {
                    binding.findViewById<TextView>(R.id.otherLogintype).animate()
                        .translationY(-(keyboardHeight - (contentHeight - otherLoginTop)).toFloat())
                        .setDuration(0)
                        .start()
                    binding.findViewById<ImageView>(R.id.otherLoginTypeArrow).animate()
                        .translationY(-(keyboardHeight - (contentHeight - otherLoginTop)).toFloat())
                        .setDuration(0)
                        .start()
                }

            } else {
                if (DeviceTypeHelper.isPad()) {
                    binding.findViewById<TextView>(R.id.otherLogintype).animate()
                        .translationY(0f)
                        .setDuration(0)
                        .start()
                    binding.findViewById<ImageView>(R.id.otherLoginTypeArrow).animate()
                        .translationY(0f)
                        .setDuration(0)
                        .start()

                    binding.findViewById<RelativeLayout>(R.id.privacyRel).animate()
                        .translationY(0f)
                        .setDuration(0)
                        .start()

                } else {
                    binding.findViewById<TextView>(R.id.otherLogintype).animate()
                        .translationY(0f)
                        .setDuration(0)
                        .start()
                    binding.findViewById<ImageView>(R.id.otherLoginTypeArrow).animate()
                        .translationY(0f)
                        .setDuration(0)
                        .start()
                }
            }
        }
    /**
     * Listener returned by the keyboard monitor, kept so onDestroy can remove it from the decor
     * view.
     */
    private lateinit var keyLayout: ViewTreeObserver.OnGlobalLayoutListener
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only records visibility changes. The reported height is logged, but layout shifts come
        // from otherLoginLayoutListener instead.
        keyLayout =
            UtilKeyboard.doMonitorSoftKeyboard(requireActivity().window.decorView) { visible, height ->
                if (keyboardVisible == visible) {
                    return@doMonitorSoftKeyboard
                }
                keyboardVisible = visible
                UtilLog.d("PhoneVerifyFragment", "-----visible $visible height $height")
            }
    }

    /**
     * Uses a fresh LoginManager per request. Both code variants share loginVerifyCodeCallback,
     * which opens the code-entry screen.
     */
    private fun sendVerifyCode() {
        val manager = LoginManager()
        val newPhone = getPhoneNumber()
        UtilLog.d(
            "PhoneVerifyFragment",
            "----goPhoneVerifyCode phoneNum ${binding.findViewById<CustomPhoneEditText>(R.id.phoneNumET).text} new $newPhone"
        )
        manager.sendVerifyCode(activity, newPhone, loginVerifyCodeCallback)
    }

    private fun sendVoiceVerifyCode() {
        val manager = LoginManager()
        val newPhone = getPhoneNumber()
        UtilLog.d(
            "PhoneVerifyFragment",
            "----goPhoneVerifyCode phoneNum ${binding.findViewById<CustomPhoneEditText>(R.id.phoneNumET).text} new $newPhone"
        )
        manager.sendVoiceVerifyCode(activity, newPhone, loginVerifyCodeCallback)
    }

    /**
     * Strips every non-digit, so the number sent and passed on contains digits only.
     */
    private fun getPhoneNumber(): String {
        return binding.findViewById<CustomPhoneEditText>(R.id.phoneNumET).text.toString()
            .replace("[^\\d]".toRegex(), "")
    }
    /**
     * Network callback that may return after the view is gone, hence the isAdded and rootView
     * check before touching binding.
     */
    private val loginVerifyCodeCallback: RequestCallback<BaseResponse> =
        object : RequestCallback<BaseResponse>() {
            override fun onSuccess(response: BaseResponse?) {
                Log.d("PhoneVerifyFragment", "loginVerifyCodeCallback onSuccess >> ")
                if (!this@PhoneVerifyFragment.isAdded || rootView == null) return
                response?.let {
                    Log.d("PhoneVerifyFragment", "ret=${it.ret}, msg=${it.msg}")
                    UtilToast.show("已发送验证码")
                    // The code fragment gets the same mode and, when present, the biz key. It is
                    // added over contentFrame allowing state loss, so the commit still goes
                    // through after state was saved.
                    val frag = PhoneVerifyCodeFragment.newInstance(getPhoneNumber(), false)
                    val args = Bundle()
                    args.putInt("bind_phone", bindPhone?:1)
                    frag.arguments = args

                    bizKey?.let {
                        args.putString("arg.biz_key", it)
                    }

                    UtilActivity.addFragment(
                        parentFragmentManager,
                        frag,
                        R.id.contentFrame,
                        allowStateLoss = true
                    )
                }
            }

            // Failures only toast the server message; nothing is shown when it is null.
            override fun onFailure(code: Int, message: String?) {
                Log.e("PhoneVerifyFragment", "loginVerifyCodeCallback >> code=$code, message=$message")
                message?.let {
                    UtilToast.show(it)
                }
            }
        }

    /**
     * Assumes the HTML string holds at least one 《…》 pair. The first pair opens the service
     * document and the last opens the policy document, brackets included; with a single pair both
     * spans cover the same range.
     */
    private fun setupAgreementText(tv: TextView) {
        // A transparent highlight stops a coloured box from showing when a link is tapped.
        tv.highlightColor = Color.TRANSPARENT
        val text: Spanned = Html.fromHtml(
            getString(R.string.login_leg)
        )
        val spannable = SpannableString(text)
        val s1 = spannable.indexOf("《")
        val s2 = spannable.indexOf("》")
        spannable.setSpan(
            LinkSpan(
                SpanUrlServiceOnClickListener(requireContext())
            ),
            s1,
            s2 + 1,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        spannable.setSpan(
            LinkSpan(
                SpanUrlPolicyOnClickListener(requireContext())
            ),
            spannable.lastIndexOf("《"),
            spannable.lastIndexOf("》") + 1,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        tv.text = spannable
        // LinkMovementMethod is what routes taps to the spans' click listeners.
        tv.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onResume() {
        super.onResume()
        TraceEvent().pageView(28077, "手机号登录").send()
        // Opens the keyboard on the number field 250 ms after resuming; this is skipped if the
        // activity is gone by then.
        binding.postDelayed({
            activity?.let {
                UtilKeyboard.showSoftInput(
                    it,
                    binding.findViewById<CustomPhoneEditText>(R.id.phoneNumET) as View
                )
            }
        }, 250)
    }
    override fun onPause() {
        super.onPause()
        // Closes the keyboard whenever the screen leaves the foreground, pairing with onResume.
        UtilKeyboard.hideSoftInput(
            requireContext(),
            binding.findViewById<CustomPhoneEditText>(R.id.phoneNumET) as View
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        TraceEvent().pageExit(28078).put("currPage", "手机号登录").send()
        // Both decor-view listeners are removed here, after which rootView is cleared and binding
        // must not be used.
        requireActivity().window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(keyLayout)
        requireActivity().window.decorView
            .viewTreeObserver.removeOnGlobalLayoutListener(otherLoginLayoutListener)
        rootView = null
    }

    override fun getLayoutRes() = R.layout.fragment_phone_verify


    /**
     * Nested, not inner, so it holds only the given context; opens the fixed service document in
     * PolicyActivity.
     */
    class SpanUrlServiceOnClickListener(private val context: Context) : View.OnClickListener {
        override fun onClick(v: View) {
            UtilLog.d("MainActivity", "-----11111")
            PolicyActivity.start(context,
                "https://cdn.example/docs/service.html",
                ""
            )
        }
    }

    /**
     * Same shape as the service listener, but opens the fixed policy document.
     */
    class SpanUrlPolicyOnClickListener(private val context: Context) : View.OnClickListener {
        override fun onClick(v: View) {
            UtilLog.d("MainActivity", "-----22222")
            PolicyActivity.start(context,
                "https://cdn.example/docs/policy.html",
                ""
            )
        }
    }
    /**
     * Returns a view whose cancel button dismisses the stored sheet and whose WeChat image starts
     * third-party login.
     */
    private fun createOtherLoginView(context: Activity):View? {
        val view = View.inflate(context, R.layout.view_dialog_other_login, null)
        view?.findViewById<TextView>(R.id.share_cancel)
            ?.setOnClickListener {
                bottomSheetDialog?.dismiss()
            }
        view?.findViewById<ImageView>(R.id.share_weixin_pic)?.setOnClickListener {
            loginWithWechat()
        }
        return view
    }

    /**
     * 微信登录
     */
    private fun loginWithWechat() {
        TraceEvent().click(28193).put("click_wechat_login", "1")
            .put("currPage", "手机号登录").send()
        loginManager = LoginManager()
        // Passes a WeakReference; keeping loginCallback in a field keeps it reachable while the
        // fragment lives.
        loginManager?.setLoginStateListener(WeakReference(loginCallback))
        //调起微信去登录
        loginManager?.thirdPartyLogin(activity, false, object : LoginResultCallback(){
            override fun onLoginSuccess(loginInfo: LoginInfo) {
                UtilLog.d("PhoneVerifyFragment", "successs $loginInfo,$loginInfo")
                // Codes 20004 and 20005 both reopen this screen through ContainerNavigator with
                // the biz key and a back button, differing only in the boolean flag they set. Any
                // other code treats login as done, starts NavigationActivity and closes the
                // quick-login page.
                when (loginInfo.getCode()) {
                    20004 -> {
                        //手机号未绑定
                        val bundle = Bundle()
                        bundle.putBoolean("bind_phone", true)
                        bundle.putString("arg.biz_key", loginInfo.getBizKey())
                        bundle.putBoolean("need_back_btn", true)
                        (this@PhoneVerifyFragment.activity as? BaseActivity)?.let {
                            ContainerNavigator.openPhoneVerify(it, bundle)
                        }
                    }
                    20005 -> {
                        //风控拦截
                        val bundle = Bundle()
                        bundle.putBoolean("verify_risk", true)
                        bundle.putString("arg.biz_key", loginInfo.getBizKey())
                        bundle.putBoolean("need_back_btn", true)
                        (this@PhoneVerifyFragment.activity as? BaseActivity)?.let {
                            ContainerNavigator.openPhoneVerify(it, bundle)
                        }
                    }
                    else -> {
                        //已登录
                        NavigationActivity.start(this@PhoneVerifyFragment.activity)
                        QuickLoginHelper.closeAuthPage()
                    }
                }
            }
            override fun onLoginStart() {
                UtilLog.d("PhoneVerifyFragment", "login start")
            }
            // A failure toasts the message when present.
            override fun onLoginFailed(code: Int, message: String?) {
                UtilLog.d("PhoneVerifyFragment", "fail $code,$message")
                message?.let {
                    UtilToast.show(message)
                }
            }
        },4)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the listener when the view goes; the manager itself stays in the field.
        loginManager?.setLoginStateListener(null)
    }

    /**
     * Empty adapter, so login state changes are ignored here.
     */
    private val loginCallback: ILoginStateChangeListener = object : LoginListenerAdapter() {
        override fun onLoginStateChanged(loginState: Int) {
        }
    }
    /**
     * Pairs with the removal of the same listener in onDestroy.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 监听键盘与否
        requireActivity().window.decorView
            .viewTreeObserver.addOnGlobalLayoutListener(otherLoginLayoutListener)
    }

    /**
     * Converts dp to whole pixels by truncation, e.g. 23dp at density 2.0 gives 46.
     */
    fun dpToPx(context: Context, value: Float) = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        value,
        context.resources.displayMetrics
    ).toInt()
}
