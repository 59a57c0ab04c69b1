/*
 * Shows and edits the child's profile: avatar, nickname, sex and birth year-month. onCreateView
 * binds the layout, fills the three rows with default titles and wires click handlers; a
 * StoreManager.userInfo observer then overwrites the rows and avatar on every emission. Sex,
 * birthday and avatar source are picked in a BottomSheetDialog held in one field, so each sheet's
 * buttons dismiss whichever sheet is current, while the nickname is edited in a CommonDialog.
 * Edits go to the activity-scoped UserInfoViewModel, and a new avatar passes through the camera
 * permission, album or camera capture, compression and a three-step upload before its URL is
 * saved. A companion flag shared by every instance makes pause or teardown send one refresh
 * broadcast.
 */
package com.ximalaya.huibenguan.android.container.navigation.mine

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import com.talreto.common.android.lib.util.UtilImageCoil
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilResource
import com.talreto.common.android.lib.util.UtilToast
import com.talreto.common.android.lib.util.afterTextChange
import com.albera.xmdisney.module.PermissionTipInfo
import com.albera.xmdisney.module.showPermissionDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.BaseActivity
import com.ximalaya.huibenguan.android.base.BaseFragment
import com.ximalaya.huibenguan.android.binding.UserInfoBinding
import com.ximalaya.huibenguan.android.binding.ViewDialogChangeNameBinding
import com.ximalaya.huibenguan.android.container.helper.CompressImageHelper
import com.ximalaya.huibenguan.android.container.helper.SelectPicHelper
import com.ximalaya.huibenguan.android.container.helper.TakePicWithCameraHelper
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.model.info.UserInfo
import com.ximalaya.huibenguan.android.tool.BottomSheetUtil
import com.ximalaya.huibenguan.android.tool.ClickDebounce
import com.ximalaya.huibenguan.android.tool.PermissionGuideDialogs
import com.ximalaya.huibenguan.android.tool.PickerDataUtil
import com.ximalaya.huibenguan.android.tool.SwitchConfigManager
import com.ximalaya.huibenguan.android.view.BirthdayView
import com.talreto.common.android.lib.widget.CommonDialog
import com.ximalaya.huibenguan.android.view.NumberPickerView
import com.ximalaya.ting.kid.cocos.CocosBridge
import com.ximalaya.ting.kid.domain.service.ApiCallbacks
import com.ximalaya.ting.kid.domain.model.upload.UploadInfo
import com.ximalaya.ting.kid.domain.model.upload.UploadToken
import com.yalantis.ucrop.UCropFragment
import com.yalantis.ucrop.UCropFragmentCallback
import java.io.File
import java.net.URI
import java.net.URISyntaxException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import pub.devrel.easypermissions.EasyPermissions
import org.aspectj.lang.JoinPoint

/**
 * 用户信息界面
 */
class UserInfoFragment : BaseFragment(), UCropFragmentCallback,
        EasyPermissions.PermissionCallbacks {

    /**
     * Non-null only from onCreateView on; requireBinding asserts that, so reading it earlier
     * throws a NullPointerException.
     */
    private var binding: UserInfoBinding? = null
    internal val requireBinding: UserInfoBinding
        get() = binding!!

    companion object {

        fun newInstance() = UserInfoFragment()

        /**
         * Inflates the given layout without attaching it, so container only supplies layout
         * params, and returns the new root view.
         */
        @JvmStatic
        internal fun inflateLayout(
            fragment: UserInfoFragment,
            inflater: LayoutInflater,
            layoutId: Int,
            container: ViewGroup?,
            joinPoint: JoinPoint,
        ): View {
            return inflater.inflate(layoutId, container, false)
        }

        /**
         * 是否需要发送刷新儿童信息的广播
         */
        private var shouldSendBroadcast = false

        /**
         * The flag lives in the companion object, so it is shared by all instances;
         * sendBroadcastIfNeeded reads it and clears it after broadcasting.
         */
        fun setShouldSendBroadcast(shouldSendBroadcast: Boolean) {
            UserInfoFragment.shouldSendBroadcast = shouldSendBroadcast
        }

        /**
         * Holds only CAMERA; the same array feeds the permission check, the request and the
         * permanently-denied check.
         */
        private val cameraPermissions = arrayOf(Manifest.permission.CAMERA)

        /**
         * 资料修改请求是否在进行中
         */
        private var loading = false

        fun setLoading(loading: Boolean) {
            UserInfoFragment.loading = loading
        }
    }

    /**
     * 共用的整行
     */
    private var nicknameItemView: View? = null // 昵称
    private var sexItemView: View? = null // 性别
    private var birthdayItemView: View? = null // 生日

    /**
     * 底部弹出框：头像、生日、性别
     */
    private var bottomSheetDialog: BottomSheetDialog? = null

    /**
     * 昵称弹出框，使用时赋值，使用后释放
     */
    private var changeNameDialog: DialogFragment? = null
    /**
     * Scoped to the activity, so every fragment of that activity asking for UserInfoViewModel gets
     * this same instance.
     */
    internal val viewModel: UserInfoViewModel by activityViewModels()
    override val layoutId: Int get() {
        return R.layout.fragment_user_info
    }

    /**
     * binding must be set first because initItemViews and setupListener both read requireBinding;
     * initItemViews must run before setupListener, since the listeners are attached through the
     * nullable row fields and would be skipped silently if those were still null.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = UserInfoBinding.inflate(inflater, container, false)
        initItemViews()
        setupListener()
        setupHeadBar(requireBinding.root, "用户信息")
        UtilLog.d("UserInfoFragment", "-----onCreateView")
        return requireBinding.root
    }

    /**
     * Sheets are stored in bottomSheetDialog only after their views are built; the buttons inside
     * read that field when clicked, so they dismiss the sheet that was just shown.
     */
    private fun setupListener() {
        // 更换头像
        requireBinding.avatarCard.setOnClickListener { checkAvatarPermission() }
        requireBinding.avatarCamera.setOnClickListener { checkAvatarPermission() }
        // 性别
        sexItemView?.setOnClickListener {
            UtilLog.d("UserInfoFragment", "------sex userInfo:")
            (activity as? BaseActivity)?.setFullScreen()
            activity?.let {
                // Picker value 1 runs the first action and value 2 the second, as handled in
                // createSexPopView.
                val sexPopView = createSexPopView(BoyContentAction(this), GirlContentAction(this))
                bottomSheetDialog = BottomSheetUtil.createDialogContentFirst(sexPopView, it)
            }
        }
        // 昵称
        nicknameItemView?.setOnClickListener {
            // ClickDebounce drops a second tap in quick succession, so two rename dialogs are not
            // stacked.
            if (ClickDebounce.isDoubleClick()) return@setOnClickListener

            showChangeNameDialog()
        }
        // 生日
        birthdayItemView?.setOnClickListener {
            context?.let {
                bottomSheetDialog = BottomSheetUtil.createDialog(createBirthdayView(), it)
            }
        }
        // 监听用户信息
        StoreManager.userInfo().observe(viewLifecycleOwner) {
            // Tied to viewLifecycleOwner so it stops with the view; each emission dismisses the
            // activity's loading indicator and redraws the rows and avatar.
            UtilLog.d("UserInfoFragment", "-----userInfo $it")
            (activity as? BaseActivity)?.dismissLoading()
            refreshUserInfo(it)
        }
    }

    /**
     * 校验更换头像权限
     */
    private fun checkAvatarPermission() {
        // With the permission already held, the avatar source sheet opens at once; otherwise a tip
        // dialog is shown with requestPermission as its callback.
        if (ClickDebounce.isDoubleClick()) return
        activity?.let {
            if (EasyPermissions.hasPermissions(it, *cameraPermissions)) {
                startChangeAvatar()
            } else {
                val permissionTipInfo = PermissionTipInfo(
                        getString(R.string.ort_camera),
                        getString(R.string.ort_camera_tip),
                        R.drawable.ort_permission_ic_camera
                )
                showPermissionDialog(
                        it,
                        it.supportFragmentManager,
                        "CheckCameraPermission",
                        permissionTipInfo,
                        ::requestPermission,
                        false
                )
            }
        }
    }

    private fun requestPermission() {
        if (ClickDebounce.isDoubleClick()) return
        val hint = getString(R.string.permission_hint_for_camera)
        // Request code 5 is the only one issued here, which is why onPermissionsGranted and
        // onPermissionsDenied ignore requestCode; the result comes back through
        // onRequestPermissionsResult.
        EasyPermissions.requestPermissions(this, hint, 5, *cameraPermissions)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        startChangeAvatar()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // Once a permission is permanently denied the system request dialog no longer appears, so
        // the user is sent to a guide dialog instead; a plain denial only shows a toast.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, cameraPermissions.asList())) {
            activity?.let {
                PermissionGuideDialogs.showPermissionGuide(
                        it,
                        getString(R.string.open_album_fail),
                        getString(R.string.open_permission, getString(R.string.permission_album))
                )
            }
        } else {
            UtilToast.show(getString(R.string.permission_denied))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding to EasyPermissions is what calls onPermissionsGranted or onPermissionsDenied
        // on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * 更换头像
     */
    private fun startChangeAvatar() {
        // The album entry runs choicePicAndUpload and the photograph entry runs startCamera.
        activity?.let { act ->
            val avatarPopView = createAvatarPopView(::choicePicAndUpload, ::startCamera)
            bottomSheetDialog = BottomSheetUtil.createDialogContentFirst(avatarPopView, act)
        }
    }

    /**
     * 创建头像选择弹出视图
     */
    private fun createAvatarPopView(action1: (() -> Unit)?, action2: (() -> Unit)?): View {
        // Each entry dismisses the current sheet before running its action, so the sheet is closed
        // before the picker or camera starts; cancel only dismisses.
        val customView = View.inflate(activity, R.layout.custom_bottom_dialog_layout, null)

        customView.findViewById<TextView>(R.id.pop_cancel).let { tv ->
            tv.setOnClickListener {
                bottomSheetDialog?.dismiss()
            }
        }
        customView.findViewById<TextView>(R.id.album).let { tv ->
            tv.setOnClickListener {
                bottomSheetDialog?.dismiss()
                action1?.invoke()
            }
        }
        customView.findViewById<TextView>(R.id.photograph).let { tv ->
            tv.setOnClickListener {
                bottomSheetDialog?.dismiss()
                action2?.invoke()
            }
        }

        return customView
    }

    /**
     * 创建性别选择弹出视图
     */
    private fun createSexPopView(action1: (() -> Unit)?, action2: (() -> Unit)?): View {
        val customView = View.inflate(activity, R.layout.custom_bottom_dialog_sex_layout, null)

        val cancelTV = customView.findViewById<TextView>(R.id.pop_cancel)
        cancelTV.setOnClickListener {
            bottomSheetDialog?.dismiss()
        }
        customView.findViewById<TextView>(R.id.pop_ok).let { tv ->
            tv.setOnClickListener {
                // Picker value 1 maps to "boy" and 2 to "girl". The index starts from the
                // picker's preselected value and follows it as it is scrolled.
                when (selectedSexIndex) {
                    1 -> action1?.invoke()
                    2 -> action2?.invoke()
                    else -> {

                    }
                }
                bottomSheetDialog?.dismiss()
            }
        }

        // 性别选择
        val pickerView = customView.findViewById<NumberPickerView>(R.id.pickerView)
        // Values 1 and 2 map onto the two labels in order.
        pickerView.displayedValues = arrayOf(getString(R.string.user_info_boy), getString(R.string.user_info_girl))
        pickerView.minValue = 1
        pickerView.maxValue = 2
        // Preselects from the stored sex, with null or any other value falling back to 2. Example:
        // stored "boy" gives 1, so pressing OK without scrolling runs action1.
        pickerView.value = when (StoreManager.userInfo().value?.userSex) {
            "boy" -> 1
            "girl" -> 2
            else -> 2
        }
        // Reset each time a sheet is built, so a value scrolled in an earlier, cancelled sheet
        // does not carry over.
        selectedSexIndex = pickerView.value
        // Copies the cancel label's typeface to the picker; postInvalidate then redraws it with
        // that face.
        pickerView.contentTextTypeface = cancelTV.paint?.typeface
        pickerView.postInvalidate()
        pickerView.setOnValueChangedListener { picker, oldVal, newVal ->
            selectedSexIndex = newVal
        }
        return customView
    }

    /** 选中的生日*/
    private var selectedBirthday: String = ""

    /**
     * 创建生日选择视图
     */
    private fun createBirthdayView(): View {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.view_custom_seletdateview, null)
        val birthdayView = view.findViewById<BirthdayView>(R.id.birthdayView)
        /**
         * 设置回调
         * @param isValid 值是否有效
         * @param year 年
         * @param month 月
         */
        birthdayView.setCallback(object : BirthdayView.Callback {
            // An empty selectedBirthday marks an invalid or absent choice, which
            // submitBirthdayIfChanged ignores, so confirming an invalid date sends nothing.
            override fun valueChange(isValid: Boolean, year: Int, month: Int) {
                if (isValid) {
                    selectedBirthday = PickerDataUtil.formatYearMonth(year, month)
                } else {
                    selectedBirthday = ""
                }
                UtilLog.d("UserInfoFragment", "-----birthday $isValid $year $month all: $selectedBirthday")
            }
        })
        // 取消
        view.findViewById<TextView>(R.id.selectCancel).let { tv ->
            tv.setOnClickListener {
                bottomSheetDialog?.dismiss()
            }
        }
        // 确定
        view.findViewById<TextView>(R.id.selectOk).let { tv ->
            tv.setOnClickListener {
                // Dismiss first, then submit; the submit reads selectedBirthday as last set by the
                // callback above.
                bottomSheetDialog?.dismiss()
                submitBirthdayIfChanged()
            }
        }

        // 设置默认的 生日选择 视图
        val calendar = StoreManager.userInfo().value?.birthday?.let {
            // Parses a leading yyyy-MM-dd date from the stored birthday; text it cannot parse
            // makes parse throw ParseException. A null birthday leaves calendar null, so no date
            // is preselected.
            val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(it)
            Calendar.getInstance().apply { time = date }
        }
        if (null != calendar && birthdayView.checkTime(calendar)) {
            birthdayView.setStyel(1)
            // Calendar.MONTH is zero-based, hence the +1: "2019-03-15" gives MONTH 2 and
            // selectDate(2019, 3). Preselection happens only when checkTime accepts the date, with
            // setStyel(1) applied first.
            birthdayView.selectDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1)
        }
        birthdayView.initView()
        return view
    }

    /**
     * Looks up the three rows inside the bound root; only nickname and sex copy the title typeface
     * onto their value text.
     */
    private fun initItemViews() {
        nicknameItemView = requireBinding.root.findViewById(R.id.nickname)
        sexItemView = requireBinding.root.findViewById(R.id.userSex)
        birthdayItemView = requireBinding.root.findViewById(R.id.userBirthday)

        nicknameItemView?.let { inflateItem(it, true) }
        sexItemView?.let { inflateItem(it, true) }
        birthdayItemView?.let { inflateItem(it, false) }
    }

    /**
     * 从相册选择图片
     */
    private fun choicePicAndUpload() {
        // The helper is added as a lifecycle observer before launch, and its result goes to
        // startCrop with the picked uri and file name. Without an activity nothing is launched,
        // though the log still runs.
        activity?.let {
            val helper = SelectPicHelper(it) { uri, fileName ->
                startCrop(uri, fileName)
            }
            lifecycle.addObserver(helper)
            helper.launch()
        }
        UtilLog.d("UserInfoFragment", "-----choicePic")
    }

    /**
     * 拍照
     */
    private fun startCamera() {
        activity?.let {
            // Same flow as choicePicAndUpload, with a camera capture as the source.
            val helper = TakePicWithCameraHelper(it) { uri, fileName ->
                startCrop(uri, fileName)
            }
            lifecycle.addObserver(helper)
            helper.launch()
        }
    }

    private fun startCrop(uri: Uri, fileName: String) {
        UtilLog.d("UserInfoFragment", "-----startCrop uri $uri")
        (activity as? BaseActivity)?.setFullScreen()
        activity?.let {
            // The avatar ImageView's current width and height are passed as the target size; both
            // are 0 if the view has not been laid out yet. The result goes to CompressPicCallback
            // together with this fragment.
            val helper = CompressImageHelper(it, uri, requireBinding.avatarImage.width, requireBinding.avatarImage.height, fileName, CompressPicCallback(it, this))
            lifecycle.addObserver(helper)
            helper.launch()
        }
    }

    /**
     * 获取文件上传的token
     */
    internal fun uploadAvatar(uri: Uri) {
        // First step of a chain: get an upload token for the file, upload the file with it in
        // createFile, then register it in createFileAndUpload, which saves the URL. Each error or
        // cancel dismisses the loading indicator; a null success result ends the chain with no
        // further call.
        try {
            // File(URI) accepts only an absolute hierarchical file: URI and throws
            // IllegalArgumentException otherwise; only URISyntaxException is caught here.
            val uriPath = URI(uri.toString())
            val file = File(uriPath)
            MainApplication.instance.getDomainManager().uploader.getUploadToken(file, object : ApiCallbacks.Callback2<UploadToken> {
                override fun onSuccess(data: UploadToken?) {
                    data?.let { createFile(it, file) }
                }

                override fun onError(error: Throwable) {
                    (activity as? BaseActivity)?.dismissLoading()
                }

                override fun onCancel() {
                    (activity as? BaseActivity)?.dismissLoading()
                }
            })
        } catch (e: URISyntaxException) {
            (e as java.lang.Throwable).printStackTrace()
        }
    }

    /**
     * 上传文件
     */
    private fun createFile(data: UploadToken, file: File) {
        MainApplication.instance.getDomainManager().uploader
                .uploadFile(data.token, file, object : ApiCallbacks.Callback2<UploadInfo> {
                    override fun onSuccess(data1: UploadInfo?) {
                        data1?.let { createFileAndUpload(it, file, data) }
                    }

                    override fun onError(error: Throwable) {
                        UtilLog.d("UserInfoFragment", "-----uploadpic onError $error")
                        (activity as? BaseActivity)?.dismissLoading()
                    }

                    override fun onCancel() {
                        UtilLog.d("UserInfoFragment", "-----uploadpic onCancel")
                        (activity as? BaseActivity)?.dismissLoading()
                    }
                })
    }

    /**
     * 生成文件并上传到服务器
     */
    private fun createFileAndUpload(data: UploadInfo, file: File, token: UploadToken) {
        val romURL = file.name
        // Takes everything after the first dot: "avatar.crop.jpg" gives "crop.jpg"; with no dot
        // indexOf is -1, so the whole name is used.
        val fileType = romURL.substring(romURL.indexOf(".") + 1)
        // Passes the context and server IP returned by uploadFile, the token from the first step
        // and the file length in bytes as a string.
        MainApplication.instance.getDomainManager().uploader
                .createFile(data.context, data.serverIp, token.token, file.length().toString() + "", fileType, object : ApiCallbacks.Callback2<String> {
                    override fun onSuccess(url: String?) {
                        // The returned URL, possibly null, is handed to the view model as the new
                        // avatar; this branch does not dismiss loading itself.
                        viewModel.updateUserInfo(babyHeaderUrl = url)
                        UtilLog.d("UserInfoFragment", "-----createFile onSuccess data $url")
                    }

                    override fun onError(error: Throwable) {
                        UtilLog.d("UserInfoFragment", "-----createFile onError")
                        (activity as? BaseActivity)?.dismissLoading()
                    }

                    override fun onCancel() {
                        UtilLog.d("UserInfoFragment", "-----createFile onCancel")
                        (activity as? BaseActivity)?.dismissLoading()
                    }
                })
    }

    /**
     * 加载图片处理对话框
     */
    override fun loadingProgress(showLoadingProgress: Boolean) {
        // Required by UCropFragmentCallback; this and onCropFinish only log.
        UtilLog.d("UserInfoFragment", "------loadingProgress")
    }

    override fun onCropFinish(result: UCropFragment.UCropResult) {
        UtilLog.d("UserInfoFragment", "------onCropFinish")
    }

    private fun refreshUserInfo(userInfo: UserInfo) {
        nicknameItemView?.findViewById<TextView>(R.id.settingMessageTV)?.let { it.text = userInfo.nickNameNotEmpty2 }
        // 生日
        userInfo.birthday?.let { birthday ->
            val ary = birthday.split("-")
            // The birthday is shown as year-month with one leading zero dropped from the month:
            // "2019-03-15" gives "2019-3". Without a dash the row keeps its previous text.
            if (ary.size > 1) {
                var moth = ary[1]
                if (moth?.startsWith("0") == true) {
                    moth = moth.substring(1)
                }
                birthdayItemView?.findViewById<TextView>(R.id.settingMessageTV)?.let { tv -> tv.text = "${ary[0]}-$moth" }
            }
        }
        sexItemView?.findViewById<TextView>(R.id.settingMessageTV)?.let { it.text = sexText(userInfo) }
        // A blank URL leaves the current avatar image as it is.
        if (userInfo.babyHeaderUrl.isNullOrBlank().not()) {
            UtilImageCoil.load(requireBinding.avatarImage,
                    userInfo.babyHeaderUrl,
                    placeholderResId = R.drawable.svg_mine_avatar)
        }
    }

    private fun sexText(userInfo: UserInfo): String {
        // Uses the same "boy" and "girl" keys as the picker preselection in createSexPopView.
        return when (userInfo.userSex) {
            "boy" -> "男"
            "girl" -> "女"
            else -> "未填写"
        }
    }

    /**
     * Title and placeholder value text for one profile row, supplied by itemDataFor.
     */
    data class ItemData(
            val title: String,
            val subTitle: String?
    )

    private fun inflateItem(item: View, hasTypeface: Boolean) {
        /**
         * Rows whose id itemDataFor does not know are left untouched, and a blank subtitle keeps
         * the layout's own text.
         */
        val itemData = itemDataFor(item) ?: return
        UtilLog.d("UserInfoFragment", "-----inflateItem data $itemData")
        item.findViewById<TextView>(R.id.title).text = itemData.title
        itemData.subTitle?.takeIf { it.isNotBlank() }?.let {
            item.findViewById<TextView>(R.id.settingMessageTV).text = itemData.subTitle
        }
        if (hasTypeface) {
            // Copies the title's typeface onto the value text so both render alike.
            item.findViewById<TextView>(R.id.settingMessageTV).setTypeface(item.findViewById<TextView>(R.id.title).typeface)
        }
    }

    /**
     * These placeholders stay until refreshUserInfo overwrites them on the first user info
     * emission.
     */
    private fun itemDataFor(item: View): ItemData? {
        return when (item.id) {
            R.id.nickname -> ItemData("昵称", "小读者")
            R.id.userSex -> ItemData("性别", "未填写")
            R.id.userBirthday -> ItemData("出生年月", "未填写")
            else -> null
        }
    }

    /**
     * Drops the reference so the next showChangeNameDialog assigns a fresh dialog.
     */
    private fun clearChangeNameDialog() {
        changeNameDialog = null
    }

    /**
     * 选中的性别，1:男（默认），2:女
     */
    private var selectedSexIndex = 1

    /**
     * Builds the rename dialog from a new view each time. The listeners inside read
     * changeNameDialog when clicked, and it is assigned further down this block, so they reach the
     * dialog being shown.
     */
    private fun showChangeNameDialog() {
        val viewDialog = View.inflate(requireContext(), R.layout.view_dialog_change_name, null)
        val changeNameBinding = ViewDialogChangeNameBinding.bind(viewDialog)
        changeNameBinding.run {
            closeDialog.setOnClickListener {
                changeNameDialog?.dismiss()
                clearChangeNameDialog()
            }

            // 没有昵称时禁用确认按钮
            if (StoreManager.userInfo().value?.nickname.isNullOrBlank()) {
                // The confirm button starts disabled when no nickname is stored.
                this.confirmBtn.isEnabled = false
            }
            this.confirmBtn.setOnClickListener {
                // Sends the entered text as it stands and passes the dialog along with it.
                viewModel.updateUserInfo(nickname = this.infoET.text.toString(), fragment = changeNameDialog)
            }
            // 输入变化时更新清空按钮的显示和确认按钮的颜色
            // Listeners are registered before the initial setText below, so that call already
            // sets the clear button, the confirm state and the button colour for the prefilled name.
            this.infoET.afterTextChange(ChangeNameInputListener(this, this@UserInfoFragment))
            // 注册 清空按钮点击事件
            this.deleteActionIV.setOnClickListener { this.infoET.setText("") }

            this.title.text = "修改昵称"
            // Prefills with nickNameNotEmpty2, which fires the input listener registered above.
            this.infoET.setText(StoreManager.userInfo().value?.nickNameNotEmpty2)

            // Assigned before show; without an activity the dialog is created but never shown.
            changeNameDialog = CommonDialog.newInstance(viewDialog, canceledOnTouchOutside = true)
            activity?.let { act ->
                changeNameDialog?.show(act.supportFragmentManager, CommonDialog.javaClass.simpleName)
            }

            //给标题添加长按事件显示配置框
            this.title.setOnLongClickListener {
                // Long-pressing the title opens the SwitchConfigManager dialog only when the input
                // starts with this fixed prefix; returning true consumes the long press either
                // way.
                if (this.infoET.text?.toString()?.startsWith("888888") == true) {
                    SwitchConfigManager.showConfigDialog(activity, false)
                }
                true
            }

        }
    }

    /**
     * valid applies color713700, otherwise color66713700; the early return makes sure only one
     * colour is set.
     */
    internal fun updateChangeNameTint(valid: Boolean, mDialogBinding: ViewDialogChangeNameBinding) {
        if (valid) {
            mDialogBinding.confirmBtn.setTextColor(UtilResource.getColor(R.color.color713700))
            return
        }
        mDialogBinding.confirmBtn.setTextColor(UtilResource.getColor(R.color.color66713700))
    }

    /**
     * INVISIBLE keeps the button's space, so the layout does not shift as text appears or is
     * cleared; a null view is ignored.
     */
    internal fun updateVisibility(editText: TextView, imageView: View?) {
        imageView?.visibility = if (editText.text.isNotEmpty()) {
            View.VISIBLE //显示
        } else {
            View.INVISIBLE
        }
    }

    private fun submitBirthdayIfChanged() {
        // Sends only a non-blank selection that differs from the stored birthday string.
        if (selectedBirthday.isNotBlank() &&
                selectedBirthday != StoreManager.userInfo().value?.birthday) {
            viewModel.updateUserInfo(birthday = selectedBirthday)
        }
    }

    /**
     * sendBroadcastIfNeeded is called from onPause, onDestroyView and onDestroy; since it clears
     * the flag after sending, at most one broadcast goes out each time the flag is set.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        sendBroadcastIfNeeded()
    }

    override fun onDestroy() {
        super.onDestroy()
        sendBroadcastIfNeeded()
    }

    override fun onPause() {
        super.onPause()
        sendBroadcastIfNeeded()
    }

    /**
     * 是否刷新缓存的儿童信息
     */
    private fun sendBroadcastIfNeeded() {
        // Reads and clears the companion flag; the flag is cleared even when context is null and
        // nothing is sent.
        if (shouldSendBroadcast) {
            context?.sendBroadcast(Intent(CocosBridge.updateChildInfoAction))
            shouldSendBroadcast = false
        }
    }
}
