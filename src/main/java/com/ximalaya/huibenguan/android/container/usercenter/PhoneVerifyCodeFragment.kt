/*
 * Drives the SMS-code screen that either logs in by phone or binds or verifies a phone number,
 * chosen by the integer bind_phone argument (2 binds, 3 verifies and logs in, anything else logs
 * in by phone). Typing a sixth character triggers the matching submit call. The resend button
 * calls the matching send-code method and restarts a countdown held in the activity-scoped
 * LoginViewModel, whose countDownSeconds sets the button's text, colour and clickability. A
 * successful login or bind asks the view model for user info, and the StoreManager user-info
 * observer then sets the push uid, opens NavigationActivity and finishes the activity. Back
 * navigation asks for confirmation first.
 */
package com.ximalaya.huibenguan.android.container.usercenter

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import com.talreto.common.android.lib.util.UtilActivity
import com.talreto.common.android.lib.util.UtilKeyboard
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilResource
import com.talreto.common.android.lib.util.UtilToast
import com.talreto.common.android.lib.util.afterTextChange
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.BaseActivity
import com.ximalaya.huibenguan.android.base.BaseFragment
import com.ximalaya.huibenguan.android.binding.PhoneVerifyCodeBinding
import com.ximalaya.huibenguan.android.binding.ViewDialogChangeAcceptBinding
import com.ximalaya.huibenguan.android.container.navigation.NavigationActivity
import com.ximalaya.huibenguan.android.container.usercenter.login.LoginCallback
import com.ximalaya.huibenguan.android.container.usercenter.login.LoginLauncher
import com.ximalaya.huibenguan.android.container.usercenter.model.LoginInfo
import com.ximalaya.huibenguan.android.model.StoreManager
import com.talreto.common.android.lib.widget.CommonDialog
import com.ximalaya.ting.android.loginservice.LoginListener
import com.ximalaya.ting.android.loginservice.LoginResult
import com.ximalaya.ting.android.loginservice.base.LoginCallbackBase
import com.ximalaya.ting.android.xmpushservice.XmPushManager
import com.ximalaya.ting.android.xmtrace.XMTraceApi
import java.lang.ref.WeakReference

/**
 * phone and agreePolicy come only from the constructor, which newInstance calls; they are never
 * read from arguments.
 */
class PhoneVerifyCodeFragment(phone: String? = null, agreePolicy: Boolean? = false) : BaseFragment() {
    private var binding: PhoneVerifyCodeBinding? = null

    private val phone = phone
    private val agreePolicy = agreePolicy

    private val viewModel by activityViewModels<LoginViewModel>()

    /**
     * 1 by default; replaced from arguments in onPostCreateHook.
     */
    private var bindPhoneType: Int? = 1
    private var bizKey: String? = null

    /**
     * Throws if used outside the span from onCreateView to onDestroyView, where binding is null.
     */
    private val requireBinding get() = binding!!

    override val layoutId: Int get() {
        return R.layout.fragment_phone_verify_code
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PhoneVerifyCodeBinding.inflate(inflater, container, false)
        // Arguments must be read before listeners and the head bar are set up, since submitLogin,
        // login and the trace checks all branch on bindPhoneType.
        onPostCreateHook()
        showPhone()
        setupListeners()
        setupHeadBar(requireBinding.root, "", onClickBack = {
            if (bindPhoneType != 3) {
                XMTraceApi.EventBuilder()
                    .click(28202)
                    .addParam("click_return", "1")
                    .addParam("currPage", "VerificationCode_View")
                    .send()
            }
        })
        return requireBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts disabled with a running countdown; the countDownSeconds observer makes the button
        // clickable again once the count reaches 0.
        requireBinding.pinCodeButton?.isClickable = false
        viewModel.countDown()
    }

    override fun onResume() {
        super.onResume()
        // Focus and keyboard wait 250 ms; the lambda reads binding directly and returns if the
        // view was destroyed meanwhile, where requireBinding would throw.
        requireBinding.root.postDelayed( {
            val b = binding ?: return@postDelayed
            b.inputET.isFocusable = true
            b.inputET.isFocusableInTouchMode = true
            b.inputET.requestFocus()
            UtilKeyboard.showSoftInput(requireContext(), b.inputET)

        }, 250)
        if (bindPhoneType != 3) {
            XMTraceApi.EventBuilder()
                .pageView(28121, "验证码页面")
                .send()
        }
    }

    override fun onPause() {
        super.onPause()
        UtilKeyboard.hideSoftInput(requireContext(), requireBinding.inputET)
        if (bindPhoneType != 3) {
            XMTraceApi.EventBuilder()
                .pageExit(28122)
                .addParam("currPage", "验证码页面")
                .send()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model is scoped to the activity and outlives this fragment, so the countdown is
        // stopped explicitly.
        viewModel.stopCountDown()
    }

    private fun showPhone() {
        requireBinding.mob2Text.text = "(+86)$phone"
    }

    override fun onPostCreateHook() {
        // getInt's default of 1 applies only when the key is absent; a null arguments Bundle makes
        // bindPhoneType null, which falls into the phone-login branches and still counts as not 3
        // for tracing.
        bindPhoneType = arguments?.getInt("bind_phone", 1)
        bizKey = arguments?.getString("arg.biz_key")
    }

    private fun setupListeners() {
        requireBinding.inputET.afterTextChange {
            UtilLog.d("PhoneVerifyCodeFragment", "-----inputET $it")
            // Only a length of exactly 6 submits, so each edit that lands on six characters
            // submits again; clearInput empties the field for a fresh attempt.
            if (it.length == 6) login(it)
        }
        // Resend: requests a new code, disables the button and restarts the countdown; the
        // observer below re-enables it at 0.
        requireBinding.pinCodeButton?.setOnClickListener {
            submitLogin()
            it.isClickable = false
            viewModel.countDown()
        }
        // Example: at 42 the button turns grey with 42s filled into the string; at 0 or below the
        // suffix is empty, the colour turns orange and the button becomes clickable. The else
        // branch leaves clickability as the click handler set it.
        viewModel.countDownSeconds.observe(viewLifecycleOwner, {
            if (it <= 0) {
                requireBinding.pinCodeButton.text = getString(R.string.login_reacquire_vcode, "")
                requireBinding.pinCodeButton.setTextColor(UtilResource.getColor(R.color.colorff8400))
                requireBinding.pinCodeButton.isClickable = true
            } else {
                requireBinding.pinCodeButton.setTextColor(UtilResource.getColor(R.color.colorBdbdbd))
                requireBinding.pinCodeButton.text = getString(R.string.login_reacquire_vcode, "${it}s")
            }
        })
        // Reacts to user info from StoreManager, which the success paths request through
        // viewModel.requestUserInfo. The activity check skips the work while detached; a null uid
        // is sent as 0.
        StoreManager.userInfo().observe(viewLifecycleOwner) { userInfo ->
            if (activity != null) {
                XmPushManager.getInstance().setUid(MainApplication.instance, userInfo.uid ?: 0L)
                NavigationActivity.start(requireContext())
                requireActivity().finish()
            }
        }
    }

    // 2、3 为绑定手机号流程，其余为验证码登录
    private fun submitLogin() {
        // A new launcher per call; the WeakReference targets the loginListener field, which this
        // fragment holds strongly, so the listener lives as long as the fragment.
        val launcher = LoginLauncher()
        launcher.registerService(WeakReference(loginListener))
        // Same type mapping as login: 2 requests a code for binding, 3 for verification, anything
        // else including null for login; the result reaches LoginVerifyCodeCallback.
        when (bindPhoneType) {
            2 -> {
                launcher.sendVerifyCode2Bind(activity, phone, loginCallback)
            }
            3 -> {
                launcher.sendVerifyCode2Verify(activity, phone, loginCallback)
            }
            else -> {
                launcher.sendVerifyCode(activity, phone, loginCallback)
            }
        }
    }

    private fun login(smsCode: String) {
        // Types 2 and 3 both report through createBindCallback; every other value, null included,
        // uses the LoginCallback path.
        when (bindPhoneType) {
            2 -> {
                bindPhoneWithParams(smsCode)
            }
            3 -> {
                loginByPhoneAndCode(smsCode)
            }
            else -> {
                loginByPhone(smsCode)
            }
        }
    }

    private fun loginByPhoneAndCode(smsCode: String) {
        val launcher = LoginLauncher()
        launcher.registerService(WeakReference(loginListener))
        // bizKey from arguments is passed along, and the outcome arrives as a String callback
        // shared with the bind flow.
        launcher.verifySmsAndLoginOnly3rd(
            activity,
            phone,
            smsCode,
            createBindCallback(),
            bizKey
        )
    }

    private fun loginByPhone(smsCode: String) {
        // agreePolicy is forwarded as given, possibly null.
        LoginLauncher().loginWithPhone(activity, phone, agreePolicy, smsCode, object : LoginCallback {

            override fun onLoginBegin() {

            }

            override fun onLoginSuccess(loginInfo: LoginInfo?) {
                val accountService = MainApplication.instance.getDomainManager().accountService
                UtilLog.d(
                    "PhoneVerifyCodeFragment",
                    "-----onLoginSuccess ${accountService.currentAccount}" +
                            " || ${accountService.currentAccount?.basicInfo?.mPhone}"
                )
                // UI work is posted through the root view, so the user-info request and the toast
                // run from its message queue after this callback returns.
                requireBinding.root.post {
                    viewModel.requestUserInfo()
                    UtilToast.show("验证码登录成功")
                }
            }

            override fun onLoginFailed(code: Int, message: String?) {
                // A null message skips everything, including clearing the input on code 31007,
                // because that check sits inside the let.
                message?.let { msg ->
                    UtilToast.show(msg)
                    if (code == 31007) {
                        clearInput()
                    }
                }
            }
        })
    }

    private fun clearInput() {
        // Emptying the field fires afterTextChange with length 0, which does not submit.
        requireBinding.inputET.setText("")
    }

    private fun goToPhoneVerify() {
        // Reuses a PhoneVerifyFragment found by its class-name tag, otherwise creates one, and
        // always overwrites its arguments.
        val fragment = fragmentManager?.findFragmentByTag(
            PhoneVerifyFragment::class.java.simpleName
        ) ?: PhoneVerifyFragment.newInstance()
        val bundle = Bundle().apply {
            // Type 2 sends the next screen into the bind flow, carrying the same bizKey.
            putInt("bind_phone", 2)
            putString("arg.biz_key", bizKey)

        }
        fragment.arguments = bundle
        // Without a fragment manager the method returns here, after the arguments are already set.
        UtilActivity.switchFragments(
            fragmentManager ?: return,
            this,
            fragment,
            R.id.contentFrame
        )
    }

    /**
     * Binds the phone with the entered code; errors may switch to PhoneVerifyFragment through
     * createBindCallback.
     */
    private fun bindPhoneWithParams(smsCode: String) {
        val launcher = LoginLauncher()
        launcher.registerService(WeakReference(loginListener))
        launcher.bindPhone(
            activity,
            phone,
            smsCode,
            createBindCallback(),
            bizKey,
            false
        )
    }

    /**
     * Each call builds a new callback object; onSuccess follows onLoginSuccess but shows a
     * different toast.
     */
    private fun createBindCallback(): LoginCallbackBase<String> =
         object : LoginCallbackBase<String> {
            override fun onSuccess(t: String?) {
                val accountService = MainApplication.instance.getDomainManager().accountService
                UtilLog.d(
                    "PhoneVerifyCodeFragment",
                    "-----onLoginSuccess ${accountService.currentAccount}" +
                            " || ${accountService.currentAccount?.basicInfo?.mPhone}"
                )
                requireBinding.root.post {
                    viewModel.requestUserInfo()
                    UtilToast.show("绑定手机号成功")
                }
            }

            override fun onError(code: Int, message: String?) {
                message?.let { msg ->
                    UtilToast.show(msg)
                }
                // Unlike onLoginFailed, these run even when message is null: 31007 clears the
                // input and 33009 switches to the phone entry screen in bind mode.
                when (code) {
                    31007 -> clearInput()
                    33009 -> goToPhoneVerify()
                }
            }
        }

    /**
     * One instance shared by every resend in submitLogin.
     */
    private val loginCallback: LoginCallbackBase<LoginResult> = LoginVerifyCodeCallback()

    /**
     * Held strongly here so that the WeakReference given to each launcher stays valid.
     */
    private val loginListener: LoginListener = DefaultLoginListener()


    /**
     * Replaces back navigation with a confirmation dialog; nothing happens while the fragment has
     * no context.
     */
    override fun navBack() {
        context?.let {
            showBackDialog(it, "确认返回吗？", true, "验证码的短信可能略有延迟")
        }
    }

    private fun showBackDialog(ctx: Context, headTitle: CharSequence, isShowMessage: Boolean?, messageText: CharSequence) {
        // Declared before the listeners and assigned at the end; the click lambdas read it only
        // when clicked, by which time it holds the dialog.
        var backDialog: DialogFragment? = null
        val bindView = View.inflate(ctx, R.layout.view_dialog_change_accept, null)
        val contentBinding = ViewDialogChangeAcceptBinding.bind(bindView)

        contentBinding.messageTV.gravity = Gravity.CENTER
        contentBinding.title.text = headTitle
        contentBinding.cancelBtn.text = "取消"
        // Only an explicit false hides the message; null and true both show messageText.
        if (isShowMessage == false) {
            contentBinding.messageTV.visibility = View.GONE
        } else
            contentBinding.messageTV.text = messageText
        contentBinding.cancelBtn.setOnClickListener {
            backDialog?.dismiss()
            backDialog = null

        }
        // Confirm dismisses, then performs the activity's back press through
        // BaseActivity.superOnBackPressed; with a null activity only the dismissal happens.
        contentBinding.confirmBtn.setOnClickListener {
            backDialog?.dismiss()
            backDialog = null
            UtilLog.d(TAG, "navBack")
            (activity as BaseActivity?)?.superOnBackPressed()
        }
        backDialog = CommonDialog.newInstance(
            view = bindView,
            canceledOnTouchOutside = true
        )
        // Shown on the activity's fragment manager under a fixed tag; with no activity the dialog
        // is never shown.
        activity?.let { (backDialog as CommonDialog).showSafe(it.supportFragmentManager, "VerifyCodeBackDialog") }
    }

    override fun onStop() {
        super.onStop()
        // The keyboard is hidden again here with the activity as context, skipped when detached.
        activity?.let { UtilKeyboard.hideSoftInput(it, requireBinding.inputET) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing binding here is why the delayed focus lambda must check for null.
        binding = null
    }

    companion object {
        /**
         * The only factory; it passes phone and agreePolicy straight to the constructor.
         */
        fun newInstance(phone: String?, agreePolicy: Boolean?) = PhoneVerifyCodeFragment(phone, agreePolicy)
    }
}
