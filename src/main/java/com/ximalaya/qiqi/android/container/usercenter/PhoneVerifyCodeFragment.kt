/*
 * Verifies an SMS code sent to one phone number, in one of three modes picked by the "bind_phone"
 * argument: 3 changes the phone, 2 binds it, and anything else (including no arguments) logs in.
 * onDataRefresh reads the mode before the listeners can use it; onViewCreated then starts a
 * 60-second lock on the resend button. Entering six characters submits the code through a fresh
 * LoginManager. On success the shared VerifyViewModel is told and a toast is posted. The
 * StoreManager user-info observer then opens either the setup or the navigation screen and
 * finishes the host activity. Leaving the screen with back requires confirming a dialog.
 */
package com.ximalaya.qiqi.android.container.usercenter

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.talreto.common.android.lib.util.UtilActivity
import com.talreto.common.android.lib.util.UtilKeyboard
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilResource
import com.talreto.common.android.lib.util.UtilToast
import com.talreto.common.android.lib.util.afterTextChange
import com.talreto.common.android.lib.widget.CustomInputView
import com.google.android.material.button.MaterialButton
import com.ximalaya.huibenguan.android.R
import com.ximalaya.qiqi.android.MainApplication
import com.ximalaya.qiqi.android.ResIds
import com.ximalaya.qiqi.android.base.BaseActivity
import com.ximalaya.qiqi.android.base.BaseFragment
import com.ximalaya.qiqi.android.container.navigation.NavigationActivity
import com.ximalaya.qiqi.android.container.usercenter.login.LoginCallback
import com.ximalaya.qiqi.android.container.usercenter.login.LoginListenerAdapter
import com.ximalaya.qiqi.android.container.usercenter.login.LoginManager
import com.ximalaya.qiqi.android.container.usercenter.model.LoginInfo
import com.ximalaya.qiqi.android.container.usercenter.setupuser.SetupUserActivity
import com.ximalaya.qiqi.android.model.StoreManager
import com.ximalaya.huibenguan.android.model.info.UserInfo
import com.ximalaya.qiqi.android.view.CommonDialog
import com.ximalaya.ting.android.loginservice.BaseResponse
import com.ximalaya.ting.android.loginservice.LoginStateListener
import com.ximalaya.ting.android.loginservice.base.LoginDataCallback
import com.ximalaya.ting.android.xmtrace.XMTraceApi
import java.lang.ref.WeakReference
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 验证码登录/绑定手机号页面
 * 通过 bind_phone ,'arg.biz_key', 可设置绑定手机号逻辑
 */
class PhoneVerifyCodeFragment(
    private var phone: String? = null,
    private var loginFlag: Boolean? = false
) : BaseFragment() {

    /**
     * Scoped to the host activity, so other fragments of the same activity see the same
     * login-success signal.
     */
    private val viewModel: VerifyViewModel by activityViewModels()

    /**
     * Starts at 1 but is replaced in onDataRefresh; it becomes null when the fragment has no
     * arguments, and every `when` then takes its login branch.
     */
    private var bizType: Int? = 1

    /**
     * Passed unchanged to the bind and change calls and forwarded to PhoneVerifyFragment by
     * goToPhoneVerify.
     */
    private var bizKey: String? = null

    private lateinit var rootView: View

    /**
     * One instance serves every code request, whatever the mode, so the same "sent" and error
     * toasts appear for all three.
     */
    private val loginCallback: LoginDataCallback<BaseResponse> = LoginVerifyCallback()
    /**
     * Kept as a field because LoginManager only gets a WeakReference to it; the field keeps it
     * reachable for as long as the fragment lives.
     */
    private val loginListener: LoginStateListener = EmptyLoginListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored values override the constructor arguments when the fragment is recreated; a
        // missing key keeps the current value.
        savedInstanceState?.let {
            phone = it.getString("state.phone", phone)
            // containsKey is checked because getBoolean would otherwise return false for a missing
            // key.
            if (it.containsKey("state.login_flag")) loginFlag = it.getBoolean("state.login_flag")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("state.phone", phone)
        // A null loginFlag is not written, so after recreation it keeps the constructor default of
        // false.
        loginFlag?.let { outState.putBoolean("state.login_flag", it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_phone_verify_code, container, false)
        // Must run before setupListeners, because the resend button and the code input both branch
        // on bizType.
        onDataRefresh()
        showPhoneNumber()
        setupListeners()
        setupHeadBarWhite(
            rootView, "", false, null, null, {
                // The tracking events here and in onResume and onPause are all skipped in
                // change-phone mode (bizType 3).
                if (bizType != 3) {
                    XMTraceApi.Trace().click(28202)
                        .put("click_return", "1")
                        .put("currPage", "VerificationCode_View")
                        .commit()
                }
            }
        )
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Locks the resend button for 60 seconds as soon as the view exists; no code request is
        // made here.
        runCountDown()
    }

    override fun onResume() {
        super.onResume()
        // Opening the keyboard is posted 250 ms later rather than done directly in onResume.
        rootView.postDelayed({
            UtilKeyboard.showSoftInput(
                requireContext(),
                rootView.findViewById<CustomInputView>(ResIds.ViewIds.inputET)
            )
        }, 250L)
        if (bizType != 3) {
            XMTraceApi.Trace().pageView(28121, "验证码页面").commit()
        }
    }

    override fun onPause() {
        super.onPause()
        UtilKeyboard.hideSoftInput(
            requireContext(),
            rootView.findViewById<CustomInputView>(ResIds.ViewIds.inputET)
        )
        if (bizType != 3) {
            XMTraceApi.Trace().pageExit(28122).put("currPage", "验证码页面").commit()
        }
    }

    private fun showPhoneNumber() {
        val mob2TV: TextView = rootView.findViewById(ResIds.ViewIds.mob2TV)
        mob2TV.text = "(+86)" + phone
    }

    override fun onDataRefresh() {
        bizType = arguments?.getInt("bind_phone", 1)
        bizKey = arguments?.getString("arg.biz_key")
    }

    private fun setupListeners() {
        val inputET = rootView.findViewById<CustomInputView>(ResIds.ViewIds.inputET)

        inputET.afterTextChange {
            UtilLog.d("PhoneVerifyCodeFragment", "-----inputET $it")
            // Only a length of exactly 6 submits. Deleting one digit and typing another submits
            // again with the new six-character value.
            if (it.length == 6) {
                dispatchVerify(it)
            }
        }
        rootView.findViewById<MaterialButton>(ResIds.ViewIds.pinCodeBtn)
            ?.setOnClickListener {
                // Sends a new code and restarts the countdown; runCountDown makes the button
                // unclickable first, so a second tap has no effect until the countdown ends.
                requestVerifyCode()
                runCountDown()
            }

        // 监听登录结束
        StoreManager.userInfo().observe(viewLifecycleOwner, Observer<UserInfo> {
            activity?.apply {
                // Fires for each user-info update while the view is alive. shouldShow true leads
                // to SetupUserActivity and false to NavigationActivity; either way the host
                // activity is finished.
                if (it.shouldShow) {
                    SetupUserActivity.start(context, null)
                } else {
                    NavigationActivity.start(requireContext())
                }
                finish()
            }
        })
    }

    private fun requestVerifyCode() {
        // A new LoginManager is made per request; mode 3 asks for a change code, 2 for a bind
        // code, and any other value (including null) for a login code.
        val loginManager = LoginManager()
        loginManager.setListener(WeakReference(loginListener))
        when (bizType) {
            3 -> loginManager.requestChangeCode(
                activity,
                phone,
                loginCallback
            )
            2 -> loginManager.requestBindCode(
                activity,
                phone,
                loginCallback
            )
            else -> loginManager.requestLoginCode(activity, phone, loginCallback)
        }
    }

    private fun dispatchVerify(code: String) {
        // Note the pairing: mode 3 goes to loginByCode and mode 2 to bindPhone, and both use the
        // callback from createBindCallback.
        when (bizType) {
            2 -> bindPhone(code)
            3 -> loginByCode(code)
            else -> loginWithPhone(code)
        }
    }

    private fun loginByCode(code: String) {
        val loginManager = LoginManager()
        loginManager.setListener(WeakReference(loginListener))
        loginManager.loginWithCode(activity, phone, code, createBindCallback(), bizKey)
    }

    private fun loginWithPhone(code: String) {
        LoginManager().loginWithPhone(
            activity, phone, loginFlag, code,
            object : LoginCallback {
                override fun onSuccess(loginInfo: LoginInfo) {
                    val service =
                        MainApplication.instance.getServiceManager().accountService
                    UtilLog.d(
                        "PhoneVerifyCodeFragment",
                        "-----onLoginSuccess ${service.currentAccount} || ${service.currentAccount?.basicInfo?.mPhone}"
                    )
                    viewModel.onLoginSuccess()
                    rootView.post(LoginSuccessToast)
                }

                override fun onCancel() {
                }

                // Toast and input clearing both depend on a non-null message: code 31007 with a
                // null message leaves the input as it is, unlike the bind callback.
                override fun onError(code: Int, message: String?) {
                    message?.let {
                        UtilToast.show(message)
                        when (code) {
                            31007 -> clearInput()
                        }
                    }
                }
            }
        )
    }

    private fun clearInput() {
        val inputET = rootView.findViewById<CustomInputView>(ResIds.ViewIds.inputET)
        inputET.setText("")
    }

    private fun goToPhoneVerify() {
        // Reuses a PhoneVerifyFragment already registered under its class name if there is one,
        // otherwise creates one.
        val fm = fragmentManager?.findFragmentByTag(PhoneVerifyFragment::class.java.simpleName)
        val fragment = fm ?: PhoneVerifyFragment.newInstance()
        val args = Bundle().apply {
            // Forces bind mode (2) on the phone-entry screen and carries bizKey over, so the next
            // verification binds rather than logs in.
            putInt("bind_phone", 2)
            putString("arg.biz_key", bizKey)
        }
        fragment.arguments = args
        fragmentManager?.let {
            UtilActivity.switchFragments(it, this@PhoneVerifyCodeFragment, fragment, R.id.contentFrame)
        }
    }

    private fun bindPhone(code: String) {
        val loginManager = LoginManager()
        loginManager.setListener(WeakReference(loginListener))
        loginManager.bindWithCode(activity, phone, code, createBindCallback(), bizKey, false)
    }

    private fun createBindCallback(): LoginDataCallback<String> {
        return object : LoginDataCallback<String> {

            override fun onSuccess(t: String?) {
                val service =
                    MainApplication.instance.getServiceManager().accountService
                UtilLog.d(
                    "PhoneVerifyCodeFragment",
                    "-----onLoginSuccess ${service.currentAccount} || ${service.currentAccount?.basicInfo?.mPhone}"
                )
                viewModel.onLoginSuccess()
                // Posted to rootView, so the toast runs on the view's thread after this callback
                // returns.
                rootView.post(BindSuccessToast)
            }

            override fun onError(code: Int, message: String?) {
                message?.let {
                    UtilToast.show(message)
                }
                // Unlike the message check above, these actions run even when message is null:
                // 31007 clears the typed code and 33009 switches to the phone-entry screen in bind
                // mode.
                when (code) {
                    31007 -> clearInput()
                    33009 -> goToPhoneVerify()
                }
            }

        }
    }

    private fun runCountDown() {
        lifecycleScope.launch {
            requireView().findViewById<MaterialButton>(ResIds.ViewIds.pinCodeBtn).isClickable = false
            // Each pass shows the remaining seconds and then waits one second. With 60 passes, the
            // label reads "60s" down to "1s", and about 60 s pass before the button is re-enabled.
            for (countDown in 60 downTo 1) {
                try {
                    UtilLog.d("PhoneVerifyCodeFragment", "-----countDown $countDown")
                    requireView().findViewById<MaterialButton>(ResIds.ViewIds.pinCodeBtn)
                        .setTextColor(UtilResource.getColor(R.color.colorBdbdbd))
                    requireView().findViewById<MaterialButton>(ResIds.ViewIds.pinCodeBtn).text =
                        getString(R.string.login_reacquire_vcode, "${countDown}s")
                    delay(1000)
                    // True only on the last pass, after its one-second wait: the plain label, the
                    // orange colour and clickability are restored.
                    if (countDown <= 1) {
                        requireView().findViewById<MaterialButton>(ResIds.ViewIds.pinCodeBtn)
                            .text = getString(R.string.login_reacquire_vcode, "")
                        requireView().findViewById<MaterialButton>(ResIds.ViewIds.pinCodeBtn)
                            .setTextColor(UtilResource.getColor(R.color.colorff8400))
                        requireView().findViewById<MaterialButton>(ResIds.ViewIds.pinCodeBtn)
                            .isClickable = true
                    }
                } catch (e: Exception) {
                    break
                }
            }
        }
    }

    /**
     * Names the same layout that onCreateView inflates.
     */
    override val layoutRes: Int
        get() = R.layout.fragment_phone_verify_code

    /**
     * A stateless singleton Runnable, so a posted toast holds no reference to the fragment.
     */
    private object LoginSuccessToast : Runnable {
        override fun run() {
            UtilToast.show("验证码登录成功")
        }
    }

    private object BindSuccessToast : Runnable {
        override fun run() {
            UtilToast.show("绑定手机号成功")
        }
    }

    /**
     * Result of a code request: an error shows the server message if there is one; success shows
     * "sent" only when a response object came back.
     */
    private class LoginVerifyCallback : LoginDataCallback<BaseResponse> {

        override fun onError(code: Int, message: String?) {
            Log.e("PhoneVerifyCodeFragment", "loginVerifyCodeCallback >> code=$code, message=$message")
            message?.let {
                UtilToast.show(it)
            }
        }

        override fun onSuccess(response: BaseResponse?) {
            UtilLog.d("PhoneVerifyCodeFragment", "loginVerifyCodeCallback onSuccess >> ")
            val service =
                MainApplication.instance.getServiceManager().accountService
            UtilLog.d("PhoneVerifyCodeFragment", "-----login verify ${service.currentAccount}")
            if (response != null) {
                Log.d("PhoneVerifyCodeFragment", "ret=${response.ret}, msg=${response.msg}")
                UtilToast.show("已发送验证码")
            }
        }
    }

    /**
     * Fail events from LoginManager are received and ignored.
     */
    private class EmptyLoginListener : LoginListenerAdapter() {
        override fun onFail(code: Int) {
            // nothing
        }
    }

    /**
     * Back does not leave directly; the dialog's confirm button calls the activity's
     * handleBackPress.
     */
    override fun navBack() {
        context?.let {
            showCommonDialog(it, "确认返回吗？", true, "验证码的短信可能略有延迟")
        }
    }

    private fun showCommonDialog(
        context: Context,
        title: CharSequence,
        showMessage: Boolean?,
        message: CharSequence
    ) {
        // The button lambdas read dialog when clicked, which is after it is assigned below, so
        // dismiss reaches the created dialog.
        var dialog: DialogFragment? = null
        val view = View.inflate(context, R.layout.view_dialog_change_accept, null)
        view.findViewById<TextView>(R.id.messageTV).apply {
            gravity = Gravity.CENTER
        }
        view.findViewById<TextView>(R.id.title).text = title
        view.findViewById<MaterialButton>(R.id.cancelBtn).text = "取消"
        // Only an explicit false hides the message; null and true both show it.
        if (showMessage == false) {
            view.findViewById<TextView>(R.id.messageTV).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.messageTV).text = message
        }

        view.findViewById<MaterialButton>(ResIds.ViewIds.cancelBtn).setOnClickListener {
            dialog?.dismiss()
            dialog = null
        }
        view.findViewById<MaterialButton>(ResIds.ViewIds.confirmBtn)
            .setOnClickListener {
                dialog?.apply {
                    dismiss()
                    dialog = null
                }
                UtilLog.d(logTag, "navBack")
                (activity as BaseActivity?)?.handleBackPress()
            }

        // Created last so the view passed in already has its text and click handlers set.
        dialog = CommonDialog.newInstance(view, autoDismiss = true)

        // show dialog
        activity?.let {
            dialog?.show(it.supportFragmentManager, CommonDialog.javaClass.simpleName)
        }
    }

    companion object {
        /**
         * Hands the arguments to the constructor; onSaveInstanceState and onCreate carry them
         * across recreation.
         */
        fun newInstance(phone: String?, loginFlag: Boolean?): PhoneVerifyCodeFragment {
            return PhoneVerifyCodeFragment(phone, loginFlag)
        }
    }
}
