/*
 * Collects a phone number and requests a verification code for its digits, then opens
 * PhoneVerifyCodeFragment when the request succeeds. Arguments read in onDataRefresh decide
 * whether the back button shows, and bind_phone and arg.biz_key are forwarded to the next
 * fragment. onCreateView must read arguments before inflating and binding views, because bindViews
 * depends on needBackBtn. The keyboard is shown shortly after resume and hidden on pause, and a
 * layout listener logs keyboard visibility changes.
 */
package com.ximalaya.qiqi.android.container.usercenter

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentManager
import com.talreto.common.android.lib.util.UtilActivity
import com.talreto.common.android.lib.util.UtilKeyboard
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilToast
import com.talreto.common.android.lib.util.afterTextChange
import com.talreto.common.android.lib.widget.CustomPhoneEditText
import com.ximalaya.huibenguan.android.R
import com.ximalaya.qiqi.android.base.BaseFragment
import com.ximalaya.qiqi.android.container.usercenter.login.LoginListenerAdapter
import com.ximalaya.qiqi.android.container.usercenter.login.LoginManager
import com.ximalaya.qiqi.android.tool.ClickGuard
import com.ximalaya.ting.android.loginservice.LoginResult
import com.ximalaya.ting.android.loginservice.LoginStateListener
import com.ximalaya.ting.android.loginservice.base.LoginCallback
import java.lang.ref.WeakReference

class VerifyMobileFragment : BaseFragment() {

    /**
     * Root view inflated in onCreateView; requireBinding throws if it is called before then.
     */
    private var binding: View? = null
    private fun requireBinding() = binding!!

    private var loginManager: LoginManager? = null
    private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var keyboardVisible: Boolean = false
    /**
     * The default of 1 is overwritten with null when the fragment has no arguments, so the success
     * path falls back with ?: 3.
     */
    private var bindPhone: Int? = 1
    private var bizKey: String? = null
    /**
     * Anything other than true, including null, hides the back button in bindViews.
     */
    private var needBackBtn: Boolean? = false

    companion object {
        private const val TAG = "VerifyMobileFragment"

        fun newInstance(
        ): VerifyMobileFragment {
            return VerifyMobileFragment()
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_phone_verify
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        // Must run before bindViews, which reads needBackBtn.
        onDataRefresh()
        binding = inflater.inflate(R.layout.fragment_phone_verify, container, false)
        bindViews()
        setupListeners()
        return requireBinding()
    }

    override fun onDataRefresh() {
        // getInt gives 1 when the key is absent; the whole expression is null when arguments is
        // null.
        bindPhone = this.arguments?.getInt("bind_phone", 1)
        bizKey = this.arguments?.getString("arg.biz_key",)
        // getBoolean gives false when the key is absent.
        needBackBtn = this.arguments?.getBoolean("need_back_btn")
    }

    private fun bindViews() {
        if(needBackBtn == true) {
            setupHeadBarWhite(requireBinding(),"")
            requireBinding().findViewById<ImageView>(R.id.hbBack)
                .apply {
                    visibility = View.VISIBLE
                }
        } else {
            requireBinding().findViewById<ImageView>(R.id.hbBack)
                .apply {
                    visibility = View.GONE
                }
        }

        requireBinding().findViewById<TextView>(R.id.titleTV).apply {
            text = getString(R.string.login_bind_wechat_title)
        }

        requireBinding().findViewById<TextView>(R.id.mobTV).apply {
            text = getString(R.string.login_bind_wechat)
        }

        // Starts dimmed at 0.4 to match the empty input; the text listener switches it to 1.0 at a
        // valid length.
        requireBinding().findViewById<CardView>(R.id.avatar).apply {
            alpha = 0.4f
        }
    }

    private fun setupListeners() {
        requireBinding().findViewById<CardView>(R.id.avatar).setOnClickListener {
            // Clicks that ClickGuard reports as blocked are dropped.
            if (ClickGuard.isBlocked()) return@setOnClickListener
            sendVerifyCode()
        }
        requireBinding().findViewById<CustomPhoneEditText>(R.id.phoneNumET).apply {
            afterTextChange { phoneNum ->
                UtilLog.d(TAG, "-----phoneNum $phoneNum")
            // Checks the length of the displayed text, not of the digits from getPhoneDigits. Only
            // exactly 13 characters brightens the card, but a click sends the request at any
            // length.
            val isValidPhoneNum = (phoneNum.length == 13)
                requireBinding().findViewById<CardView>(R.id.avatar).alpha = if (isValidPhoneNum) 1.0f else 0.4f
                requireBinding().findViewById<View>(R.id.avatarGap).visibility = if (isValidPhoneNum) View.GONE else View.VISIBLE
                // Keeps the delete icon in step with whether the field has text.
                updateDeleteButtonVisibility(this, requireBinding().findViewById(R.id.phoneDeleteActionIV))
            }
        }

        requireBinding().findViewById<ImageView>(R.id.phoneDeleteActionIV).setOnClickListener {
            requireBinding().findViewById<CustomPhoneEditText>(R.id.phoneNumET).apply {
                setText("")
            }
        }
    }

    private fun updateDeleteButtonVisibility(editText: TextView, deleteButton: View?) {
        val hasText = editText.text.isNotEmpty()
        // INVISIBLE rather than GONE, so the icon keeps its layout space.
        deleteButton?.visibility = if (hasText) View.VISIBLE else View.INVISIBLE
    }

    override fun onResume() {
        super.onResume()
        // Runs 250 ms later and does nothing if the fragment no longer has an activity.
        requireBinding().postDelayed({
            activity?.also {
                UtilKeyboard.showSoftInput(
                    it,
                    requireBinding().findViewById(R.id.phoneNumET)
                )
            }
        }, 250L)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback ignores repeated reports of the same visibility and logs only changes.
        keyboardListener = UtilKeyboard.doMonitorSoftKeyboard(requireActivity().window.decorView) { visible, height ->
            if (keyboardVisible == visible) return@doMonitorSoftKeyboard
            keyboardVisible = visible
            UtilLog.d(TAG, "-----visible $visible height $height")
        }
    }

    private fun getPhoneDigits(): String {
        // Removes every non-digit character, e.g. "138 0013 8000" becomes "13800138000".
        return requireBinding().findViewById<CustomPhoneEditText>(R.id.phoneNumET).text.toString().replace("[^\\d]".toRegex(), "")
    }

    override fun onPause() {
        super.onPause()
        UtilKeyboard.hideSoftInput(
            requireContext(),
            requireBinding().findViewById(R.id.phoneNumET)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        loginManager?.setListener(null)
    }

    private fun sendVerifyCode() {
        // Each send creates a new LoginManager. The listener is wrapped in a WeakReference, so the
        // manager does not hold loginListener strongly.
        LoginManager()
            .apply {
                val phone = getPhoneDigits()
                setListener(WeakReference(loginListener))
                requestVerifyCode(activity, phone, loginVerifyCodeCallback)
            }
    }

    /**
     * A null result does nothing. A non-null result shows a toast and pushes the code-entry
     * fragment.
     */
    private val loginVerifyCodeCallback = object : LoginCallback<LoginResult?>() {
        override fun onSuccess(loginResult: LoginResult?) {
            Log.d(TAG, "loginVerifyCodeCallback onSuccess >> ")
            if (loginResult != null) {
                Log.d(TAG, "ret=${loginResult.ret}, msg=${loginResult.msg}")
                UtilToast.show("已发送验证码")

                // Reads the digits again when the request succeeds, so edits made after the click
                // change the number that is passed on.
                val fragment = PhoneVerifyCodeFragment.newInstance(phoneNumber = getPhoneDigits(), isChangePhone = false).apply {
                    val args = Bundle()
                    // A null bindPhone is sent as 3.
                    args.putInt("bind_phone", bindPhone ?: 3)
                    arguments = args
                    // args is already set as arguments, so adding the key here still reaches the
                    // new fragment through the same Bundle.
                    bizKey?.let {
                        args.putString("arg.biz_key", it)
                    }
                }
                val parentFragmentManager: FragmentManager? = this@VerifyMobileFragment.parentFragmentManager
                parentFragmentManager?.let {
                    // Adds the fragment into contentFrame and hides the current one.
                    UtilActivity.addFragment(it, fragment, containerId = R.id.contentFrame, hideLastFragment = true)
                }
            }
        }

        override fun onError(code: Int, msg: String?) {
            Log.e(TAG, "loginVerifyCodeCallback >> code=$code, message=$msg")
            // Errors with a null message are only logged.
            msg?.let {
                UtilToast.show(msg)
            }
        }
    }

    /**
     * Error codes reported through this listener are ignored.
     */
    private val loginListener: LoginStateListener = object : LoginListenerAdapter() {
        override fun onErrorCode(code: Int) {
        }
    }
}
