/*
 * Builds the settings page. onCreateView inflates the layout, sets the header, binds each row
 * through item helpers and wires the logout button. The rows open cache cleaning, device
 * diagnosis, the about page and an account logoff confirmation, and each navigation is followed by
 * a tracking call. A test schema row is bound only when StateUtils.isStateZero() holds. Two
 * confirmation dialogs wrap inflated views in CommonDialog: the logoff one hands off to
 * LogoffActivity, and the logout one, kept in logoutDialog, clears the account through
 * MainApplication.
 */
package com.ximalaya.huibenguan.android.container.navigation.setting

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.talreto.common.android.lib.util.UtilResource
import com.talreto.common.android.lib.util.setTouchSpringAnimation
import com.google.android.material.button.MaterialButton
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.BaseFragment
import com.ximalaya.huibenguan.android.binding.ViewDialogAccountLogoffBinding
import com.ximalaya.huibenguan.android.container.logout.LogoffActivity
import com.ximalaya.huibenguan.android.container.navigation.mine.DeviceDiagnosisActivity
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.AboutAppActivity
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.items.CacheCleanItem
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.items.ClickActionItem
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.items.ParentCenterItemFactory
import com.ximalaya.huibenguan.android.container.policy.PolicyActivity
import com.ximalaya.huibenguan.android.tool.StateUtils
import com.ximalaya.huibenguan.android.trace.trackAboutUsClickThree
import com.ximalaya.huibenguan.android.trace.trackCancelAccountDialogConfirm
import com.ximalaya.huibenguan.android.trace.trackSetPageSwitch
import com.ximalaya.huibenguan.android.trace.trackSetPageToggle
import com.talreto.common.android.lib.widget.CommonDialog

class SettingFragment : BaseFragment() {

    override val layoutId: Int
        get() = R.layout.fragment_setting_layout

    /**
     * Holds the inflated root view, which is assigned in onCreateView. Reading binding before that
     * throws, because of the non-null assertion.
     */
    private var _binding: View? = null
    private val binding: View
        get() = _binding!!

    /**
     * Keeps the current logout dialog so the next tap or a button press can dismiss it.
     * dismissDialog resets it to null.
     */
    private var logoutDialog: DialogFragment? = null
    /**
     * The root must be assigned first, because the header, initView and setupLogoutButton all look
     * up children of binding.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = inflater.inflate(layoutId, container, false)
        setupHeadBar(binding, getString(R.string.mine_setting))
        initView()
        setupLogoutButton()
        return binding
    }

    private fun initView() {
        // With no attached activity, the method returns before binding any rows, so they stay
        // without click handling.
        val fragmentActivity = activity ?: return
        CacheCleanItem(fragmentActivity, binding.findViewById(R.id.clearCacheLayout), ParentCenterItemFactory.titleItem(getString(R.string.cache_clean))).bind()
        ClickActionItem({
            DeviceDiagnosisActivity.start(fragmentActivity)
            trackSetPageSwitch()
        }, binding.findViewById(R.id.deviceInfo), ParentCenterItemFactory.titleItem(getString(R.string.version_test))).bind()
        ClickActionItem(
            {
                openAboutApp()
                trackSetPageToggle()
            }, binding.findViewById(R.id.aboutApp),
            ParentCenterItemFactory.titleItem(getString(R.string.setting_about_app))
        ).bind()
        // Only when this check passes is the test schema row made visible and bound. It opens a
        // local HTML asset in PolicyActivity with an empty second argument.
        if (StateUtils.isStateZero()) {
            binding.findViewById<View>(R.id.testSchema).visibility = View.VISIBLE
            ClickActionItem(
                {
                    PolicyActivity.launch(
                        fragmentActivity, "file:///android_asset/testSchema.html",
                        ""
                    )
                }, binding.findViewById(R.id.testSchema), ParentCenterItemFactory.titleItem("测试Schema")
            ).bind()
        }
        ClickActionItem({
            showLogoffDialog()
            trackAboutUsClickThree()
        }, binding.findViewById(R.id.logoff), ParentCenterItemFactory.titleItem(getString(R.string.button_action_logout))).bind()
    }

    private fun showLogoffDialog() {
        val view = View.inflate(
            activity, R.layout.view_dialog_account_logoff, null
        )
        val binding = ViewDialogAccountLogoffBinding.bind(view)

        // Joins three string resources. Only the middle one gets the highlight color, through a
        // span running from 0 to its own length.
        binding.subTitleTv.text = SpannableStringBuilder().apply {
            append(getString(R.string.mine_logoff_confirm_title_1))
            append(SpannableString(getString(R.string.mine_logoff_confirm_title_2)).apply {
                setSpan(ForegroundColorSpan((UtilResource.getColor(R.color.colorff8400))), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            })
            append(getString(R.string.mine_logoff_confirm_title_3))
        }

        // Same three-part pattern for the second subtitle, with the fifth string highlighted.
        binding.subTitle2Tv.text = SpannableStringBuilder().apply {
            append(getString(R.string.mine_logoff_confirm_title_4))
            append(SpannableString(getString(R.string.mine_logoff_confirm_title_5)).apply {
                setSpan(ForegroundColorSpan((UtilResource.getColor(R.color.colorff8400))), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            })
            append(getString(R.string.mine_logoff_confirm_title_6))
        }

        // Declared before the listeners so their lambdas capture it, then assigned further down.
        // Each listener reads it when clicked, by which time the dialog has been created.
        var dialog: DialogFragment? = null

        binding.closeBtn.setOnClickListener {
            dialog?.dismiss()
        }

        // Starts the logoff flow first, then closes the dialog.
        binding.confirmBtn.setOnClickListener {
            LogoffActivity.start(activity)
            dialog?.dismiss()
        }
        binding.closeBtn.setTouchSpringAnimation(0.98f)
        binding.confirmBtn.setTouchSpringAnimation(0.98f)
        dialog = CommonDialog.newInstance(view, null, null, true)

        // The dialog is shown only while an activity is attached. The tracking call below runs
        // either way.
        activity?.also {
            (dialog as CommonDialog).showSafe(it.supportFragmentManager, "LogoffDialog")
        }
        trackCancelAccountDialogConfirm()
    }

    private fun setupLogoutButton() {
        binding.findViewById<MaterialButton>(R.id.logoutBtn).setOnClickListener {
            showLogoutDialog()
        }
    }

    private fun openAboutApp() {
        AboutAppActivity.start(activity)
    }

    private fun showLogoutDialog() {
        // Closes any logout dialog that is still visible before building a new one, so repeated
        // taps do not stack dialogs.
        dismissDialog(logoutDialog)
        val view = View.inflate(getActivity(), R.layout.view_dialog_change_accept, null)
        view.findViewById<TextView>(R.id.title).text = getString(R.string.logout_confirm)
        view.findViewById<TextView>(R.id.cancelBtn).text = getString(R.string.cancel)
        view.findViewById<TextView>(R.id.messageTV).visibility = View.GONE
        view.findViewById<MaterialButton>(R.id.cancelBtn).setOnClickListener {
            dismissDialog(logoutDialog)
        }
        // Clears the account before closing the dialog.
        view.findViewById<MaterialButton>(R.id.confirmBtn).setOnClickListener {
            logout()
            dismissDialog(logoutDialog)
        }
        logoutDialog = CommonDialog.newInstance(view, null, null, true)

        // As with the logoff dialog, nothing is shown without an attached activity, but
        // logoutDialog still holds the new instance.
        activity?.also {
            (logoutDialog as CommonDialog).showSafe(it.supportFragmentManager, "LogoutDialog")
        }

    }

    private fun logout() {
        MainApplication.instance.clearAccount(true)
    }

    /**
     * Dismisses the given dialog only if it is showing, then sets logoutDialog to null whichever
     * dialog was passed.
     */
    private fun dismissDialog(fragment: DialogFragment?) {
        if (fragment != null && fragment.isVisible) {
            fragment.dismiss()
        }
        logoutDialog = null
    }

    companion object {

        /**
         * Called by SettingActivity when no SettingFragment is found under its tag.
         */
        fun create(): SettingFragment {
            return SettingFragment()
        }
    }
}
