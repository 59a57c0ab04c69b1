/*
 * Shows a screen for entering a phone number and requests a verification code for it. onCreateView
 * first reads the arguments through onPostCreateHook, then inflates the binding, sets up the views
 * and wires the listeners. The next button becomes active when the input reaches 13 characters. A
 * debounced click sends the digits through a new LoginLauncher, and a successful send opens
 * PhoneVerifyCodeFragment with the bind-phone and biz-key values. The binding exists only from
 * onCreateView to onDestroyView, so callbacks that can arrive later check it for null first.
 */
package com.ximalaya.huibenguan.android.container.usercenter

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import com.talreto.common.android.lib.util.UtilActivity
import com.talreto.common.android.lib.util.UtilKeyboard
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilToast
import com.talreto.common.android.lib.util.afterTextChange
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.BaseFragment
import com.ximalaya.huibenguan.android.binding.FragmentPhoneVerifyBinding
import com.ximalaya.huibenguan.android.container.usercenter.login.LoginLauncher
import com.ximalaya.huibenguan.android.container.usercenter.login.LoginRequestCodeAdapter
import com.ximalaya.huibenguan.android.tool.ClickDebounce
import com.ximalaya.ting.android.loginservice.LoginListener
import com.ximalaya.ting.android.loginservice.LoginResult
import com.ximalaya.ting.android.loginservice.base.LoginCallbackBase
import java.lang.ref.WeakReference

class VerifyMobileFragment : BaseFragment() {

    private var binding: FragmentPhoneVerifyBinding? = null
    /**
     * Throws NullPointerException if used before onCreateView or after onDestroyView.
     */
    private val requireBinding: FragmentPhoneVerifyBinding get() = binding!!

    override val layoutId: Int
        get() = R.layout.fragment_phone_verify

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Runs before initViews so that needBackBtn has been read when the back button is set up.
        onPostCreateHook()
        binding = FragmentPhoneVerifyBinding.inflate(layoutInflater, container, false)
        initViews()
        setupListeners()
        return requireBinding.root
    }

    /**
     * With no arguments bundle at all these become null, not their defaults. With a bundle that
     * lacks the key, bindPhone is 1 and needBackBtn is false.
     */
    private var bindPhone: Int? = 1
    private var bizKey: String? = null
    private var needBackBtn: Boolean? = false

    override fun onPostCreateHook() {
        val args = arguments
        bindPhone = args?.getInt(ARG_BIND_PHONE, 1)
        bizKey = args?.getString(ARG_BIZ_KEY)
        needBackBtn = args?.getBoolean(ARG_NEED_BACK_BTN)
    }

    private fun initViews() {
        if (needBackBtn == true) {
            setupHeadBar(requireBinding.root, "")

            requireBinding.headBar.back.visibility = View.VISIBLE

        } else {
            requireBinding.headBar.back.visibility = View.GONE

        }

        requireBinding.titleText.text = getString(R.string.login_bind_wechat_title)
        requireBinding.mobText.text = getString(R.string.login_bind_wechat)

        // 初始化按钮状态
        requireBinding.avatarCard.alpha = 0.4f
    }

    private fun setupListeners() {
        requireBinding.avatarCard.setOnClickListener {
            onNextClick(it)
        }

        requireBinding.phoneNumberInput.afterTextChange {
            UtilLog.d(TAG, "-----phoneNum $it")
            // Counts the raw text, separator characters included, while extractDigits later strips
            // them.
            val isActive = it.length == 13
            requireBinding.avatarCard.alpha = if (isActive) 1f else 0.4f
            requireBinding.avatarGap.visibility = if (isActive) View.GONE else View.VISIBLE
            updateClearButton(
                requireBinding.phoneNumberInput,
                requireBinding.phoneDeleteAction
            )
        }

        requireBinding.phoneDeleteAction.setOnClickListener {
            onClearClick(it)
        }
    }

    private fun onNextClick(view: View) {
        if (ClickDebounce.isDoubleClick())
            return
        requestVerifyCode()
    }

    private fun onClearClick(view: View) {
        requireBinding.phoneNumberInput.setText("")
    }

    private fun updateClearButton(byView: TextView, clearButton: View?) {
        val hasText = byView.text.length > 0
        // INVISIBLE rather than GONE keeps the button's layout space, so the input does not shift.
        clearButton?.visibility = if (hasText) View.VISIBLE else View.INVISIBLE
    }

    override fun onResume() {
        super.onResume()
        // This is posted on the root view with a 250 ms delay, so it runs on the main thread after
        // the view is attached. The task is skipped if the view is destroyed before the delay
        // ends.
        requireBinding.root.postDelayed({
            if (binding != null) showKeyboard()
        }, 250)
    }

    private fun showKeyboard() {
        activity?.let {
            UtilKeyboard.showSoftInput(it, requireBinding.phoneNumberInput)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        keyboardListener = UtilKeyboard.doMonitorSoftKeyboard(requireActivity().window.decorView) { visible, height ->
            if (keyboardVisible == visible) {
                return@doMonitorSoftKeyboard
            }
            keyboardVisible = visible
            UtilLog.d(TAG, "-----visible $visible height $height")
        }
    }

    private var keyboardVisible: Boolean = false

    private fun extractDigits(): String {
        // Removes every non-digit character, for example "138 0000 0000" becomes "13800000000".
        return requireBinding.phoneNumberInput.text.toString().replace(Regex("[^\\d]"), "")
    }

    override fun onPause() {
        super.onPause()
        UtilKeyboard.hideSoftInput(requireContext(), requireBinding.phoneNumberInput)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so that the delayed keyboard task and loginCallback can tell that the view is
        // gone.
        binding = null
        loginHelper?.registerService(null)
    }

    private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    private var loginHelper: LoginLauncher? = null

    private fun requestVerifyCode() {
        // A new launcher is created on each click. verifyCallback is a field, so its weak
        // reference stays reachable while the fragment lives.
        val launcher = LoginLauncher()
        val phoneNumber = extractDigits()
        launcher.registerService(WeakReference(verifyCallback))
        launcher.sendVerifyCode2Verify(
            activity,
            phoneNumber,
            loginCallback
        )
    }

    /**
     * 发送验证码的回调
     * */
    private val loginCallback = object : LoginCallbackBase<LoginResult> {
        override fun onSuccess(result: LoginResult?) {
            Log.d(TAG, "loginVerifyCodeCallback onSuccess >> ")
            // A null result gives neither a toast nor navigation.
            result?.apply {
                Log.d(TAG, "ret=$ret, msg=$msg")
                UtilToast.show("已发送验证码")
                // The toast is still shown after the view is destroyed, but navigation is skipped.
                if (binding == null) return@apply
                PhoneVerifyCodeFragment.newInstance(extractDigits(), false).apply {
                    val bundle = Bundle().apply {
                        // bindPhone is null only when this fragment had no arguments, and then 3
                        // is passed on.
                        putInt(ARG_BIND_PHONE, bindPhone ?: 3)
                    }
                    // This replaces any arguments newInstance may have set. bizKey is put into the
                    // same Bundle object afterwards, so it still reaches the new fragment.
                    arguments = bundle
                    bizKey?.let {
                        bundle.putString(ARG_BIZ_KEY, it)
                    }
                    // Added to the back stack, so Back returns to this screen.
                    UtilActivity.addFragment(
                        this@VerifyMobileFragment.parentFragmentManager,
                        this@apply,
                        R.id.contentFrame,
                        isAddToStack = true
                    )
                }
            }
        }

        override fun onError(code: Int, message: String?) {
            Log.e(TAG, "loginVerifyCodeCallback >> code=$code, message=$message")
            // A null message gives no toast; the error is only logged.
            message?.let {
                UtilToast.show(it)
            }
        }
    }

    private val verifyCallback: LoginListener = object : LoginRequestCodeAdapter() {
        // Empty override, so status codes reported through this listener produce no message here.
        override fun showMessageRes(status: Int) {
        }
    }

    companion object {
        const val TAG = "VerifyMobileFragment"
        const val ARG_BIZ_KEY = "arg.biz_key"
        const val ARG_BIND_PHONE = "bind_phone"
        const val ARG_NEED_BACK_BTN = "need_back_btn"

        /**
         * Sets no arguments. The back button is therefore hidden, and the bind-phone value passed
         * on after a successful send is 3.
         */
        fun createInstance(): VerifyMobileFragment {
            return VerifyMobileFragment()
        }
    }

}
