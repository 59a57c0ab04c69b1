/*
 * Builds the profile tab. It inflates fragment_mine, fills the header and setting rows from the
 * current account and user info, and routes taps to copying, dialogs and navigation. onCreateView
 * inflates into bindingView first. Then initViews fills the rows and asks the shared view model to
 * load order config, and setupListener wires the clicks and observes user info and config for the
 * view's lifetime. The header is redrawn on every user info emission, while the rows are filled
 * once per view from whatever account exists at that moment. The clean-cache and logout
 * confirmations are CommonDialog instances held in two fields, replaced on each open and cleared
 * together.
 */
package com.ximalaya.qiqi.android.container.navigation.mine

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import com.talreto.common.android.lib.FineLib
import com.talreto.common.android.lib.util.UtilDate
import com.talreto.common.android.lib.util.UtilImage
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilToast
import com.talreto.common.android.lib.util.setTouchSpringAnimation
import com.google.android.material.button.MaterialButton
import com.ximalaya.huibenguan.android.R
import com.ximalaya.qiqi.android.MainApplication
import com.ximalaya.qiqi.android.ResIds
import com.ximalaya.qiqi.android.base.BaseFragment
import com.ximalaya.qiqi.android.container.accompany.AccompanyTingActivity
import com.ximalaya.qiqi.android.container.usercenter.login.BindStatusResolver
import com.ximalaya.qiqi.android.container.usercenter.login.ThirdPartyLoginHelper
import com.ximalaya.qiqi.android.model.StoreManager
import com.ximalaya.huibenguan.android.model.info.UserInfo
import com.ximalaya.qiqi.android.router.ActivityLauncher
import com.ximalaya.qiqi.android.tool.ClipboardHelper
import com.ximalaya.qiqi.android.view.CommonDialog
import com.ximalaya.ting.android.xmlog.XmLogger
import com.ximalaya.ting.android.xmtrace.XmTrace
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.service.ServiceManager
import java.util.Date

@Suppress("DEPRECATION")
class MineFragment : BaseFragment() {

    /**
     * Display model for one settings row. A rightImage of 1 keeps the row's arrow slot as
     * invisible space; any other value, including null, removes it (see bindItem).
     */
    data class ItemData(
        val imageId: Int,
        val title: String,
        val subTitle: String? = null,
        val rightImage: Int? = null
    )

    private var bindingView: View? = null

    /**
     * Non-null view of bindingView; throws NullPointerException if read before onCreateView
     * assigns it.
     */
    private val binding: View
        get() = bindingView!!

    private var titleTypeface: Typeface? = null

    /**
     * Scoped to the host activity, so the loaded config outlives this fragment's view and is
     * shared with other fragments of that activity that request the same type.
     */
    private val viewModel: MineViewModel by activityViewModels()

    private var cleanCacheDialog: DialogFragment? = null

    private var logoutDialog: DialogFragment? = null

    override fun getLayoutRes(): Int = R.layout.fragment_mine

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated here so binding is set before initViews and setupListener read from it; these
        // three steps must run in this order.
        bindingView = inflater.inflate(R.layout.fragment_mine, container, false)
        initViews()
        setupListener()

        UtilLog.d(TAG, "-----onCreateView")
        return binding
    }

    @SuppressLint("SetTextI18n")
    private fun setupListener() {

        binding.findViewById<View>(ResIds.ViewIds.userId).setOnClickListener {
            copyUserId()
        }
        binding.findViewById<View>(ResIds.ViewIds.deviceInfo).setOnClickListener {
            openDeviceDiagnosis()
        }
        binding.findViewById<View>(ResIds.ViewIds.clearCache).setOnClickListener {
            showCleanCache()
        }
        binding.findViewById<CardView>(ResIds.ViewIds.avatar).setOnClickListener {
            openUserInfo()
        }
        binding.findViewById<MaterialButton>(ResIds.ViewIds.logoutBtn).setOnClickListener {
            showLogout()
        }

        // 设置按钮点击动画
        binding.findViewById<View>(ResIds.ViewIds.logoutBtn).setTouchSpringAnimation(0.98f)
        binding.findViewById<View>(ResIds.ViewIds.continueBtn).setTouchSpringAnimation(0.98f, true)
        binding.findViewById<View>(ResIds.ViewIds.rightClip).setOnClickListener {
            copyUserId()
        }

        binding.findViewById<MaterialButton>(ResIds.ViewIds.continueBtn).setOnClickListener {
            AccompanyTingActivity.factory.start(context)
        }

        // Tied to viewLifecycleOwner, so updates stop when this view is destroyed and never reach
        // a detached binding. LiveData also replays the current value on registration, so the
        // header fills at once if user info is already stored.
        StoreManager.userInfo().observe(viewLifecycleOwner) { userInfo ->
            onUserInfoChanged(userInfo)
        }

        // Observed after initViews has called loadConfig; a value that arrived in between is still
        // delivered on registration.
        viewModel.config.observe(viewLifecycleOwner, OrderConfigObserver)
        binding.findViewById<View>(ResIds.ViewIds.orderDelivery).setOnClickListener {
            // Config is read at tap time. The row opens addressURL only when enable is exactly the
            // string "true" and addressURL is non-blank; otherwise the tap does nothing.
            val value = viewModel.config.value
            if (value != null && "true" == value.enable) {
                if (!value.addressURL.isNullOrBlank()) {
                    ActivityLauncher.open(activity, value.addressURL)
                }
            }
        }
    }

    private fun onUserInfoChanged(userInfo: UserInfo) {
        binding.findViewById<TextView>(ResIds.ViewIds.avatarRightTV).text = userInfo.nickNameNotEmpty
        UtilLog.d(TAG, "-----storeManager $userInfo")
        val stringBirthday = userInfo.birthday
        // A non-null birthday shows the age label. If parsing the yyyy-MM-dd text fails, the label
        // stays visible with whatever text it already had.
        if (stringBirthday != null) {
            binding.findViewById<TextView>(ResIds.ViewIds.avatarAgeTV).visibility = View.VISIBLE
            val birthDate = UtilDate.string2Date(stringBirthday, "yyyy-MM-dd")
            if (birthDate != null) {
                val now = Date()
                // Age in whole calendar months using the deprecated Date year and month getters;
                // days are ignored. Example: a year difference of 1, current month 5 and birth
                // month 3 give months = 12 + 2 = 14.
                val years = now.year - birthDate.year
                var months = years * 12 + (now.month - birthDate.month)
                // A birth year later than the current year clamps the count to 0, which renders as
                // "0个月".
                if (years < 0) {
                    months = 0
                }
                val subMonths = months % 12
                val years1 = months / 12
                // Twelve or more months show years, rounded up when months remain: 14 gives
                // subMonths 2 and years1 1, shown as "2岁", and 24 also shows "2岁". Under twelve
                // the month count is shown, e.g. "7个月".
                binding.findViewById<TextView>(ResIds.ViewIds.avatarAgeTV).text = when {
                    months >= 12 -> {
                        if (subMonths == 0) {
                            "${years1 + 0}岁"
                        } else {
                            "${years1 + 1}岁"
                        }
                    }
                    else -> {
                        "${months}个月"
                    }
                }
            }
        }
        // A missing birthday hides the label and resets its text, so an emission with no birthday
        // does not leave an earlier age on screen.
        if (userInfo.birthday == null) {
            binding.findViewById<TextView>(ResIds.ViewIds.avatarAgeTV).visibility = View.GONE
            binding.findViewById<TextView>(ResIds.ViewIds.avatarAgeTV).text = "0个月"
        }
        val sex = userInfo.userSex
        binding.findViewById<ImageView>(ResIds.ViewIds.avatarSexIV).apply {
            // Only the exact strings "girl" and "boy" show an icon; anything else, including null,
            // hides it but keeps its layout space.
            when (sex) {
                "girl" -> {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.svg_mine_gender_girl)
                }
                "boy" -> {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.svg_mine_gender_boy)
                }
                else -> {
                    visibility = View.INVISIBLE
                }
            }
        }
        // Without a URL, the camera hint is shown and avatarIV keeps its current image. With a
        // URL, the image is loaded via UtilImage with svg_mine_avatar as the drawable argument,
        // and the hint is hidden.
        if (userInfo.babyHeaderUrl.isNullOrBlank()) {
            binding.findViewById<ImageView>(ResIds.ViewIds.avatarCamera).visibility = View.VISIBLE
        } else {
            UtilImage.loadImage(
                binding.findViewById(ResIds.ViewIds.avatarIV),
                userInfo.babyHeaderUrl,
                R.drawable.svg_mine_avatar
            )
            binding.findViewById<ImageView>(ResIds.ViewIds.avatarCamera).visibility = View.GONE
        }
    }

    private fun copyUserId() {
        // Reads the account at tap time; with no logged-in account, nothing is copied and no toast
        // appears.
        val accountService = MainApplication.getInstance().serviceManager2.accountService
        val account = accountService.account
        if (account != null) {
            ClipboardHelper.copy(context, account.id.toString())
            UtilToast.show("复制成功")
        }
    }

    @SuppressLint("NewApi")
    private fun initViews() {
        // 设置自定义字体
        FineLib.setCustomFontTf(
            Typeface.create(
                binding.findViewById<TextView>(ResIds.ViewIds.avatarRightTV).typeface,
                Typeface.NORMAL
            )
        )

        // UserId number
        bindItem(binding.findViewById(ResIds.ViewIds.userId))

        // UserNum
        bindItem(binding.findViewById(ResIds.ViewIds.userNum))

        // device info
        bindItem(binding.findViewById(ResIds.ViewIds.deviceInfo))

        // order delivery
        bindItem(binding.findViewById(ResIds.ViewIds.orderDelivery))

        // Starts the config load whose result setupListener observes and the order delivery click
        // reads.
        viewModel.loadConfig()

    }

    /**
     * Fills a row from getItemData. When that returns null (no account or an unhandled id), the
     * row keeps its layout defaults. Subtitle text and arrow visibility are set only when the
     * subtitle is non-blank.
     */
    private fun bindItem(view: View) {
        val data = getItemData(view)
        if (data != null) {
            UtilLog.d(TAG, "-----inflateItem data $data")
            view.findViewById<ImageView>(ResIds.ViewIds.image).setImageResource(data.imageId)
            view.findViewById<ImageView>(ResIds.ViewIds.image).visibility = View.VISIBLE
            view.findViewById<ImageView>(ResIds.ViewIds.bottomLine).visibility = View.GONE
            view.findViewById<TextView>(ResIds.ViewIds.title).text = data.title
            if (titleTypeface != null) {
                view.findViewById<TextView>(ResIds.ViewIds.title).typeface = titleTypeface
            }
            if (!data.subTitle.isNullOrBlank()) {
                view.findViewById<TextView>(ResIds.ViewIds.settingMessageTV).text = data.subTitle
                val rightImage = data.rightImage
                val rightArrow = view.findViewById<ImageView>(ResIds.ViewIds.rightArrow)
                when (rightImage) {
                    1 -> {
                        rightArrow.visibility = View.INVISIBLE
                    }
                    else -> {
                        rightArrow.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Builds the row model from the row view's id and the current account. Returns null when no
     * account is logged in or the id is not one of the five handled ones.
     */
    private fun getItemData(view: View): ItemData? {
        val accountService = MainApplication.getInstance().serviceManager2.accountService
        val account = accountService.account
        var data: ItemData? = null
        if (account != null) {
            when (view.id) {
                R.id.userId -> data = ItemData(
                    R.drawable.svg_ic_mine_number,
                    "学号",
                    subTitle = account.id.toString(),
                    rightImage = 1
                )
                R.id.userNum -> {
                    // 微信 手机
                    val info = getThirdPartyInfo(4)
                    // With a matching bound third-party entry, the row shows that entry's nickname
                    // under the nickname title; without one, it falls back to the account's phone
                    // number.
                    data = if (info == null) {
                        ItemData(R.drawable.svg_ic_mine_telephone, "登录手机号", subTitle = account.phone)
                    } else {
                        ItemData(R.drawable.svg_ic_mine_telephone, "微信昵称", subTitle = info.thirdpartyNickname)
                    }
                }
                R.id.deviceInfo -> data = ItemData(R.drawable.svg_ic_mine_testing, "信息检测")
                R.id.clearCache -> data = ItemData(R.drawable.svg_ic_mine_clean, "清除缓存")
                R.id.orderDelivery -> data = ItemData(R.drawable.svg_ic_mine_order, "订单物流")

                else -> {}
            }
        }
        return data
    }

    /**
     * Resolves the requested type to a third-party id through BindStatusResolver, then scans the
     * current account's bindStatus list and returns the first entry with that id. Returns null if
     * the account, its basic info or the list is missing, or if nothing matches.
     */
    private fun getThirdPartyInfo(type: Int): Account.ThirdPartyUserInfo? {
        val thirdPartyType = BindStatusResolver(
            ServiceManager.getInstance().accountService,
            ThirdPartyLoginHelper(ServiceManager.getInstance().accountService, activity)
        ).resolve(type)
        val accountService = MainApplication.getInstance().serviceManager2.accountService
        val account = accountService.account
        val basicInfo = account?.basicInfo
        val bindStatus = basicInfo?.bindStatus
        if (bindStatus != null) {
            for (info in bindStatus) {
                if (thirdPartyType == info.thirdpartyId) {
                    return info
                }
            }
        }
        return null
    }

    private fun logout() {
        UtilLog.d(TAG, "-----action Logout")
        // Any Throwable raised while building or sending the log is logged and swallowed, so
        // MainApplication.logout(true) runs regardless.
        try {
            val builder = XmLogger.Builder.buildLog("TingKid", "TingKid")
                .put("logType", "webview")
                .put("method", "loadPage")
                .put("msg", "xixixi:test")
            XmLogger.log(builder)
        } catch (e: Throwable) {
            UtilLog.d(TAG, "------exception $e")
            e.printStackTrace()
        }
        MainApplication.getInstance().logout(true)
    }

    private fun openUserInfo() {
        UserInfoActivity.launcher.launch(context)
    }

    private fun openDeviceDiagnosis() {
        DeviceDiagnosisActivity.launcher.launch(context)
    }

    override fun onResume() {
        super.onResume()

        // The page view sent on resume and the page exit sent on pause bracket each visible period
        // of this page; both carry the same currPage value.
        XmTrace.Trace()
            .pageView(29891, "me_page")
            .put("currPage", "me_page")
            .send()


    }

    override fun onPause() {
        super.onPause()

        XmTrace.Trace()
            .pageExit(29892)
            .put("currPage", "me_page")
            .send()

    }

    private fun showCleanCache() {
        // Closes any earlier instance first, so repeated taps do not stack dialogs; dismissDialog
        // also nulls both dialog fields.
        dismissDialog(cleanCacheDialog)
        val messageView =
            View.inflate(requireContext(), R.layout.view_dialog_change_accept, null).apply {
                findViewById<TextView>(ResIds.ViewIds.title).apply {
                    text = "清除缓存"
                }
                findViewById<TextView>(ResIds.ViewIds.messageTV).apply {
                    visibility = View.VISIBLE
                    text = "确认清除存储在手机的数据吗？清除后，旧的内容需要重新下载。"
                }
                findViewById<MaterialButton>(ResIds.ViewIds.cancelBtn).setOnClickListener {
                    // These listeners read cleanCacheDialog when tapped, not when built, so they
                    // reach the instance assigned below.
                    dismissDialog(cleanCacheDialog)
                }
                findViewById<MaterialButton>(ResIds.ViewIds.confirmBtn).setOnClickListener {
                    UtilToast.show("数据已清除！")

                    dismissDialog(cleanCacheDialog)
                }
            }
        cleanCacheDialog = CommonDialog.newInstance(messageView, cancelable = true)
        // Showing needs the host activity's fragment manager; if the fragment is detached,
        // activity is null and the dialog is created but never shown.
        activity?.apply {
            cleanCacheDialog?.show(
                this.supportFragmentManager,
                CommonDialog.javaClass.simpleName
            )
        }
    }

    private fun showLogout() {
        // Reuses the clean-cache dialog's layout, hiding its message and relabelling the cancel
        // button.
        dismissDialog(logoutDialog)
        val logoutView =
            View.inflate(requireContext(), R.layout.view_dialog_change_accept, null).apply {
                findViewById<TextView>(ResIds.ViewIds.title).apply {
                    text = "确认要退出登录吗？"
                }
                findViewById<MaterialButton>(ResIds.ViewIds.cancelBtn).apply {
                    text = "取消"
                }
                findViewById<TextView>(ResIds.ViewIds.messageTV).apply {
                    visibility = View.GONE
                }
                findViewById<MaterialButton>(ResIds.ViewIds.cancelBtn).setOnClickListener {
                    dismissDialog(logoutDialog)
                }
                findViewById<MaterialButton>(ResIds.ViewIds.confirmBtn).setOnClickListener {
                    // 退出登录
                    logout()
                    // logout runs before the dialog is dismissed, within the same click.
                    dismissDialog(logoutDialog)
                }
            }
        logoutDialog = CommonDialog.newInstance(logoutView, cancelable = true)
        activity?.apply {
            logoutDialog?.show(this.supportFragmentManager, CommonDialog.javaClass.simpleName)
        }
    }

    /**
     * Dismisses the given dialog if there is one, then clears both dialog fields whichever was
     * passed, so after any close neither field refers to a dialog.
     */
    private fun dismissDialog(dialog: DialogFragment?) {
        dialog?.dismiss()
        logoutDialog = null
        cleanCacheDialog = null
    }

    companion object {
        private const val TAG = "MineFragment"
    }

}
