/*
 * Builds the profile screen: onCreateView inflates the layout into rootView, then fills the menu
 * rows, wires the click handlers and sets up the head bar, in that order. getRootView()
 * dereferences rootView with !!, so every helper depends on that assignment happening first. Menu
 * rows are filled once from the current account through buildMenuItem and bindMenuItem. Live
 * profile data comes from the StoreManager userInfo LiveData, which sets the nickname, age label,
 * gender icon and avatar. Clicks copy the account id, open other activities, the redeem page or
 * the order page from the activity-scoped view model, or show the cache and logout confirmation
 * dialogs; onResume and onPause send paired page-view and page-exit trace events.
 */
package com.ximalaya.huibenguan.android.container.navigation.mine

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.talreto.common.android.lib.FineLib
import com.talreto.common.android.lib.util.UtilDate
import com.talreto.common.android.lib.util.UtilImage
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilToast
import com.talreto.common.android.lib.util.setTouchSpringAnimation
import com.google.android.material.button.MaterialButton
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.WebActivity
import com.ximalaya.huibenguan.android.base.BaseFragment
import com.ximalaya.huibenguan.android.container.accompany.AccompanyTingActivity
import com.ximalaya.huibenguan.android.container.usercenter.login.DefaultAccountIdProvider
import com.ximalaya.huibenguan.android.container.usercenter.login.LoginManager
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.model.info.UserInfo
import com.ximalaya.huibenguan.android.schema.SchemaController2
import com.ximalaya.huibenguan.android.tool.DeviceUtils
import com.ximalaya.huibenguan.android.tool.ClickDebounce
import com.ximalaya.huibenguan.android.tool.ClipboardUtils
import com.talreto.common.android.lib.widget.CommonDialog
import com.ximalaya.ting.android.configurecenter.ConfigureCenterImpl
import com.ximalaya.ting.android.xmlog.XmLogger
import com.ximalaya.ting.android.xmtrace.XMTraceApi
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.service.ServiceManager
import java.util.Date

class MineFragment : BaseFragment() {

    /**
     * Content for one menu row; subTitle and rightImage are applied only when subTitle is not
     * blank, and a rightImage of 1 makes the arrow INVISIBLE (keeps its space) while any other
     * value, null included, makes it GONE.
     */
    data class ItemData(
        val imageId: Int,
        val title: String,
        val subTitle: String? = null,
        val rightImage: Int? = null
    )

    /**
     * Assigned in onCreateView and read only through getRootView(), which throws if it is still
     * null.
     */
    private var rootView: View? = null
    private var customTypeface: Typeface? = null
    /**
     * Filled from the configure center by setupExchangeMember; an empty value hides the redeem row
     * and makes openRedeemUrl do nothing.
     */
    private var exchangeUrl: String? = null
    /**
     * Scoped to the host activity, so the instance and its orderConfig outlive this fragment's
     * view and are shared with other fragments of the same activity.
     */
    private val viewModel by activityViewModels<MineViewModel>()
    /**
     * Held so that opening a dialog again first dismisses the previous instance; dismissDialog
     * resets both this and logoutDialog.
     */
    private var cleanCacheDialog: DialogFragment? = null
    private var logoutDialog: DialogFragment? = null

    private fun getRootView(): View {
        return rootView!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_mine, container, false)
        setupMenuItems()
        setupListeners()
        setupHeadBar(getRootView())

        UtilLog.d("MineFragment", "-----onCreateView")

        return getRootView()
    }

    @SuppressLint("SetTextI18n")
    private fun setupListeners() {
        // The copy action is not debounced, unlike the navigation and logout handlers below.
        getRootView().findViewById<View>(R.id.userId).setOnClickListener {
            copyUserId()
        }
        getRootView().findViewById<View>(R.id.deviceInfo).setOnClickListener {
            // A rapid second tap returns early so the target activity is not started twice.
            if (ClickDebounce.isDoubleClick()) {
                return@setOnClickListener
            }

            openDeviceDiagnosis()
        }
        getRootView().findViewById<View>(R.id.exchangeMember).setOnClickListener {
            if (ClickDebounce.isDoubleClick()) {
                return@setOnClickListener
            }

            openRedeemUrl()
        }
        getRootView().findViewById<View>(R.id.clearCache).setOnClickListener {
            showCleanCacheDialog()
        }
        getRootView().findViewById<CardView>(R.id.avatar).setOnClickListener {
            if (ClickDebounce.isDoubleClick()) {
                return@setOnClickListener
            }

            openUserInfo()
        }
        getRootView().findViewById<MaterialButton>(R.id.logoutBtn).setOnClickListener {
            if (ClickDebounce.isDoubleClick()) {
                return@setOnClickListener
            }

            showLogoutDialog()
        }
        // Both buttons shrink to 98% scale while pressed.
        getRootView().findViewById<MaterialButton>(R.id.logoutBtn).setTouchSpringAnimation(0.98f)
        getRootView().findViewById<MaterialButton>(R.id.continueBtn).setTouchSpringAnimation(0.98f, true)
        getRootView().findViewById<ImageView>(R.id.rightClip).setOnClickListener {
            copyUserId()
        }

        getRootView().findViewById<MaterialButton>(R.id.continueBtn).setOnClickListener {
            AccompanyTingActivity.start(context)
        }

        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed and resume for
        // the next view without stacking observers.
        StoreManager.userInfo().observe(
            viewLifecycleOwner,
            Observer<UserInfo> { userInfo ->
                getRootView().findViewById<TextView>(R.id.avatarRightTV).text =
                    userInfo.nickNameNotEmpty

                UtilLog.d("MineFragment", "-----storeManager $userInfo")

                userInfo.birthday?.let {
                    getRootView().findViewById<TextView>(R.id.avatarAgeTV).visibility =
                        View.VISIBLE
                    // Age in whole months; only calendar year and month are compared, so the day
                    // of birth is ignored.
                    var month = 0
                    UtilDate.string2Date(it, "yyyy-MM-dd")?.let { birthdayDate ->
                        val nowData = Date()
                        // Date.year counts from 1900 and Date.month is zero-based, but both
                        // offsets cancel in the differences.
                        val yearDiff = nowData.year - birthdayDate.year
                        val monthDiff = nowData.month - birthdayDate.month

                        //以月份为单位
                        month = yearDiff * 12 + monthDiff
                        // A birthday in a later year than today is clamped to zero months.
                        if (yearDiff < 0) {
                            month = 0
                        }

                        //不足一年按月展示，满一年按岁展示
                        val year = month / 12
                        // Example: born in month 8 of one year, now month 3 of the next: yearDiff
                        // 1, monthDiff -5, so month = 12 - 5 = 7 and the label reads "7个月"; at
                        // month 26 it reads "2岁", and zero months shows "1个月".
                        if (month == 0) {
                            getRootView().findViewById<TextView>(R.id.avatarAgeTV).text = "1个月"
                        } else if (month >= 12) {
                            getRootView().findViewById<TextView>(R.id.avatarAgeTV).text =
                                "${year}岁"
                        } else {
                            getRootView().findViewById<TextView>(R.id.avatarAgeTV).text =
                                "${month}个月"
                        }
                    }
                }

                //默认为三岁
                if (userInfo.birthday == null) {
                    getRootView().findViewById<TextView>(R.id.avatarAgeTV).visibility =
                        View.VISIBLE
                    getRootView().findViewById<TextView>(R.id.avatarAgeTV).text = "3岁"
                }

                // Only the exact strings "boy" and "girl" show an icon; any other value, null
                // included, hides it while keeping its layout space.
                when (userInfo.userSex) {
                    "boy" -> {
                        getRootView().findViewById<ImageView>(R.id.avatarSexIV).visibility =
                            View.VISIBLE
                        getRootView().findViewById<ImageView>(R.id.avatarSexIV)
                            .setImageResource(R.drawable.svg_mine_gender_boy)
                    }
                    "girl" -> {
                        getRootView().findViewById<ImageView>(R.id.avatarSexIV).visibility =
                            View.VISIBLE
                        getRootView().findViewById<ImageView>(R.id.avatarSexIV)
                            .setImageResource(R.drawable.svg_mine_gender_girl)
                    }
                    else -> getRootView().findViewById<ImageView>(R.id.avatarSexIV).visibility =
                        View.INVISIBLE
                }

                // When a URL is present, the avatar loads with svg_mine_avatar as placeholder and
                // the camera hint is hidden; otherwise the hint is shown and the ImageView is left
                // as it is.
                if (!userInfo.babyHeaderUrl.isNullOrBlank()) {
                    UtilImage.loadImage(
                        getRootView().findViewById<ImageView>(R.id.avatarIV),
                        userInfo.babyHeaderUrl,
                        R.drawable.svg_mine_avatar
                    )
                    getRootView().findViewById<ImageView>(R.id.avatarCamera).visibility =
                        View.GONE
                } else {
                    getRootView().findViewById<ImageView>(R.id.avatarCamera).visibility =
                        View.VISIBLE
                }

            }
        )
        // 订阅订单配置
        viewModel.orderConfig.observe(viewLifecycleOwner, Observer { })

        getRootView().findViewById<View>(R.id.orderDelivery).setOnClickListener {
            //跳转到订单页面
            val orderConfigBean = (viewModel.orderConfig.value ?: null) ?: return@setOnClickListener
            val isEnable = orderConfigBean.enable
            // The enable flag is a string and must equal "true" exactly, so "TRUE" or null both
            // block navigation.
            if (!TextUtils.equals("true", isEnable)) {
                return@setOnClickListener
            }
            if (!orderConfigBean.addressURL.isNullOrBlank()) {
                // The address URL is handed to the scheme router with the host activity, which may
                // be null if the fragment is detached.
                SchemaController2.handleScheme(this@MineFragment.activity, orderConfigBean.addressURL)
            }

        }
    }

    /**
     * Without a logged-in account nothing is copied and no toast appears.
     */
    private fun copyUserId() {
        val account =
            MainApplication.instance.getDomainManager().accountService.account
        if (account != null) {
            ClipboardUtils.copyText(context, account.id.toString())
            UtilToast.show("复制成功")
        }
    }


    @SuppressLint("NewApi")
    private fun setupMenuItems() {
        // Derives a regular-weight face from the header label and registers it with FineLib.
        val fontTypeface =
            Typeface.create(getRootView().findViewById<TextView>(R.id.avatarRightTV).typeface, Typeface.NORMAL)
        // Registered globally with FineLib, so it affects more than this screen.
        FineLib.setCustomFontTf(fontTypeface)
        bindMenuItem(getRootView().findViewById<View>(R.id.userId))
        bindMenuItem(getRootView().findViewById<View>(R.id.userNum))
        bindMenuItem(getRootView().findViewById<View>(R.id.deviceInfo))
        setupExchangeMember()
        bindMenuItem(getRootView().findViewById<View>(R.id.orderDelivery))
        // Starts loading the order config; the result is consumed only when the order row is
        // tapped.
        viewModel.loadOrderConfig()
        // The customer-service label and phone are shown on phones and hidden on tablets.
        if (!DeviceUtils.isTablet(requireContext())) {
            getRootView().findViewById<AppCompatTextView>(R.id.customServiceLabelTv).visibility =
                View.VISIBLE
            getRootView().findViewById<AppCompatTextView>(R.id.customServicePhoneTv).visibility =
                View.VISIBLE
        } else {
            getRootView().findViewById<AppCompatTextView>(R.id.customServiceLabelTv).visibility =
                View.GONE
            getRootView().findViewById<AppCompatTextView>(R.id.customServicePhoneTv).visibility =
                View.GONE
        }
    }

    /**
     * A null ItemData leaves the row exactly as inflated; this happens for every row when no
     * account is logged in.
     */
    private fun bindMenuItem(itemView: View) {
        val data = buildMenuItem(itemView)

        data?.let {
            UtilLog.d("MineFragment", "-----inflateItem data $it")
            itemView.findViewById<ImageView>(R.id.image).setImageResource(it.imageId)
            itemView.findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.bottomLine).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.title).text = it.title
            // Applied only when customTypeface has been set, leaving the layout's font otherwise.
            customTypeface?.let { tf ->
                itemView.findViewById<TextView>(R.id.title).typeface = tf
            }

            if (!it.subTitle.isNullOrBlank()) {
                itemView.findViewById<TextView>(R.id.settingMessageTV).text = it.subTitle

                when (it.rightImage) {
                    1 -> {
                        itemView.findViewById<ImageView>(R.id.rightArrow).visibility =
                            View.INVISIBLE
                    }

                    else -> {
                        itemView.findViewById<ImageView>(R.id.rightArrow).visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Chooses row content by the view id; ids with no branch, or a missing account, give null.
     */
    private fun buildMenuItem(itemView: View): ItemData? {
        val account =
            MainApplication.instance.getDomainManager().accountService.account

        return when {
            account != null -> when (itemView.id) {
                R.id.userId -> ItemData(
                    R.drawable.svg_ic_mine_number,
                    "学号",
                    account.id.toString(),
                    rightImage = 1
                )
                // A matching third-party binding takes precedence: its nickname is shown,
                // otherwise the account phone under the phone label.
                R.id.userNum -> {
                    val thirdPartyInfo = findBindingInfo(4)
                    if (thirdPartyInfo == null) {
                        ItemData(
                            R.drawable.svg_ic_mine_telephone,
                            "登录手机号",
                            account.phone
                        )
                    } else {
                        ItemData(
                            R.drawable.svg_ic_mine_telephone,
                            "微信昵称",
                            thirdPartyInfo.thirdpartyNickname
                        )
                    }
                }

                R.id.deviceInfo -> ItemData(R.drawable.svg_ic_mine_testing, "信息检测")
                R.id.orderDelivery -> ItemData(R.drawable.svg_ic_mine_order, "订单物流")
                R.id.clearCache -> ItemData(R.drawable.svg_ic_mine_clean, "清除缓存")
                R.id.exchangeMember -> ItemData(
                    R.drawable.ic_home_icon_gift,
                    getString(R.string.mine_exchange)
                )

                else -> null
            }

            else -> {
                null
            }
        }
    }

    /**
     * A LoginManager is built only to translate loginType into a third-party id; the first
     * bindStatus entry with that id is returned, and null is returned when there is no account, no
     * bind list or no match.
     */
    private fun findBindingInfo(loginType: Int): Account.ThirdPartyUserInfo? {
        val bindingTypeId =
            LoginManager(
                ServiceManager.getInstance()
                    .accountService,
                DefaultAccountIdProvider(
                    ServiceManager.getInstance().accountService,
                    activity
                )
            ).toThirdPartyCode(loginType)
        val account =
            MainApplication.instance.getDomainManager().accountService.account
        account?.basicInfo?.bindStatus?.forEach {
            if (bindingTypeId == it.thirdpartyId) {
                // forEach is inline, so this return exits findBindingInfo itself, not just the
                // lambda.
                return it
            }
        }

        return null
    }

    /**
     * The row is made visible before it is bound, and it is bound only when a URL exists, so a
     * hidden row keeps its inflated content.
     */
    private fun setupExchangeMember() {
        // The default "" makes a missing key behave like an empty value, which hides the row.
        exchangeUrl =
            ConfigureCenterImpl.getInstance().getString("AppVersion", "QMRedeemUrl_Android", "")
        if (!TextUtils.isEmpty(exchangeUrl)) {
            getRootView().findViewById<View>(R.id.exchangeMember).visibility = View.VISIBLE
            bindMenuItem(getRootView().findViewById<View>(R.id.exchangeMember))
        } else {
            getRootView().findViewById<View>(R.id.exchangeMember).visibility = View.GONE
        }

        UtilLog.d("MineFragment", "inflateExchangeMember url: $exchangeUrl")
    }

    private fun openRedeemUrl() {
        // The same emptiness check as setupExchangeMember, so taps never open an empty URL.
        if (!TextUtils.isEmpty(exchangeUrl)) {
            WebActivity.start(context, "", exchangeUrl)
        }
    }

    private fun openUserInfo() {
        UserInfoActivity.start(context)
    }

    private fun openDeviceDiagnosis() {
        DeviceDiagnosisActivity.start(context)
    }

    /**
     * Paired with the page-exit event in onPause, both tagged with currPage "me_page", so each
     * visit is recorded as a view and an exit.
     */
    override fun onResume() {
        super.onResume()
        XMTraceApi.EventBuilder()
            .pageView(29891, "me_page")
            .addParam("currPage", "me_page")
            .send()
    }

    override fun onPause() {
        super.onPause()
        XMTraceApi.EventBuilder()
            .pageExit(29892)
            .addParam("currPage", "me_page")
            .send()
    }

    /**
     * Any earlier cache dialog is dismissed first, so repeated taps leave only one on screen.
     */
    private fun showCleanCacheDialog() {
        dismissDialog(cleanCacheDialog)
        // Shares the confirmation layout with the logout dialog; the message line is shown here
        // and hidden there.
        val view =
            View.inflate(requireContext(), R.layout.view_dialog_change_accept, null)
        view.findViewById<TextView>(R.id.title).text = "清除缓存"
        view.findViewById<TextView>(R.id.messageTV).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.messageTV).text = "确认清除存储在手机的数据吗？清除后，旧的内容需要重新下载。"
        view.findViewById<MaterialButton>(R.id.cancelBtn).setOnClickListener {
            dismissDialog(cleanCacheDialog)
        }
        view.findViewById<MaterialButton>(R.id.confirmBtn).setOnClickListener {
            UtilToast.show("数据已清除！")
            dismissDialog(cleanCacheDialog)
        }

        cleanCacheDialog = CommonDialog.newInstance(
            view,
            isShow = true
        )
        val activity: FragmentActivity? = getActivity()
        // Shown only while attached to an activity; otherwise the instance is created but never
        // displayed.
        if (activity != null && cleanCacheDialog != null) {
            cleanCacheDialog!!.show(
                activity.supportFragmentManager,
                CommonDialog.javaClass.simpleName
            )
        }
    }

    /**
     * Dismisses whichever dialog was passed, then clears both fields regardless of which one it
     * was.
     */
    private fun dismissDialog(dialog: DialogFragment?) {
        dialog?.dismiss()
        cleanCacheDialog = null
        logoutDialog = null
    }

    /**
     * Same pattern as showCleanCacheDialog: dismiss any earlier one, inflate a fresh view, show
     * only when attached to an activity.
     */
    private fun showLogoutDialog() {
        dismissDialog(logoutDialog)
        val view =
            View.inflate(requireContext(), R.layout.view_dialog_change_accept, null)
        view.findViewById<TextView>(R.id.title).text = "确认要退出登录吗？"
        view.findViewById<MaterialButton>(R.id.cancelBtn).text = "取消"
        view.findViewById<TextView>(R.id.messageTV).visibility = View.GONE
        view.findViewById<MaterialButton>(R.id.cancelBtn).setOnClickListener {
            dismissDialog(logoutDialog)
        }
        view.findViewById<MaterialButton>(R.id.confirmBtn).setOnClickListener {
            // Logout runs before the dialog is dismissed.
            performLogout()
            dismissDialog(logoutDialog)
        }

        logoutDialog = CommonDialog.newInstance(
            view,
            isShow = true
        )
        val activity: FragmentActivity? = getActivity()
        if (activity != null && logoutDialog != null) {
            logoutDialog!!.show(
                activity.supportFragmentManager,
                CommonDialog.javaClass.simpleName
            )
        }
    }

    private fun performLogout() {
        UtilLog.d("MineFragment", "-----action Logout")
        // Any Throwable from building or sending the log record is caught and printed, so logging
        // cannot stop the logout call below.
        try {
            val log = XmLogger.Builder.buildLog("TingKid", "TingKid")
                .put("logType", "webview")
                .put("method", "loadPage")
                .put("msg", "xixixi:test")

            XmLogger.log(log)
        } catch (e: Throwable) {
            UtilLog.d("MineFragment", "------exception $e")
            (e as java.lang.Throwable).printStackTrace()
        }

        // Runs whether or not the log record was sent.
        MainApplication.instance.logout(true)
    }

    /**
     * Returns the same layout that onCreateView inflates itself.
     */
    override val layoutId: Int get() {
        return R.layout.fragment_mine
    }

    companion object {
        /**
         * Creates the fragment with no arguments bundle; all its data comes from the account,
         * StoreManager and the view model.
         */
        fun newInstance(): MineFragment {
            return MineFragment()
        }
    }
}
