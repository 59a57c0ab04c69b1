/*
 * Builds the about-app page. onCreateView inflates the view binding, sets the head bar title and
 * runs initView, which fills the version label and binds one item object per row. The
 * business-license row opens an image screen, five PolicyItem rows each get a URL and a type
 * number from 1 to 5, and the last row is a PhoneItem. Three policy URLs and the license image URL
 * are read from ConfigureCenterImpl rather than fixed in code.
 */
package com.ximalaya.huibenguan.android.container.navigation.parentcenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.BaseFragment
import com.ximalaya.huibenguan.android.binding.FragmentAboutAppBinding
import com.ximalaya.huibenguan.android.container.navigation.mine.ShowImageActivity
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.items.ClickActionItem
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.items.ParentCenterItemFactory
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.items.PhoneItem
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.items.PolicyItem
import com.ximalaya.huibenguan.android.trace.trackAboutUsClickOne
import com.ximalaya.ting.android.configurecenter.ConfigureCenterImpl

class AboutAppFragment : BaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment holds no views after they
     * are destroyed.
     */
    private var binding: FragmentAboutAppBinding? = null
    /**
     * Throws a NullPointerException if read while binding is null, that is before onCreateView or
     * after onDestroyView.
     */
    private val requireBinding: FragmentAboutAppBinding get() = binding!!

    override val layoutId: Int get() {
        return R.layout.fragment_about_app
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentAboutAppBinding.inflate(inflater, container, false)

        val headBar = requireBinding.root
        setupHeadBar(headBar, getString(R.string.mine_about_app))

        initView()

        return requireBinding.root
    }


    /**
     * Binds rows in page order. The license row is bound before the activity check, so if the
     * fragment has no activity, only that row and the version text are set up.
     */
    private fun initView() {
        showVersion()

        // 营业执照
        val businessLicenseItem = ClickActionItem({
            // The click opens the license image first, then sends the about-us click tracking
            // event.
            openBusinessLicense()
            trackAboutUsClickOne()
        }, requireBinding.businessLicense.root, ParentCenterItemFactory.titleItem(getString(R.string.about_business_license)))
        businessLicenseItem.bind2()

        val activity = this.activity ?: return

        // 用户协议 (policy type 1)
        PolicyItem(
            activity,
            "http://cdn.example/storages/policy-user.html",
            1,
            requireBinding.userPolicyItem.root,
            ParentCenterItemFactory.titleItem(getString(R.string.policy_about_user))
        ).bind2()

        // 隐私政策 (policy type 2)
        PolicyItem(
            activity,
            "https://m.example/gatekeeper/privacy?type=1",
            2,
            requireBinding.privacyItem.root,
            ParentCenterItemFactory.titleItem(getString(R.string.policy_about_privacy))
        ).bind2()

        // 第三方SDK清单 (policy type 3)

        val sdksUrl = ConfigureCenterImpl.getInstance().getString(
            "AppVersion",
            "QMThirdSDKListURL",
            "http://cdn.example/storages/third-party-sdk-list.html"
        )
        // The SDK list URL comes from ConfigureCenterImpl group AppVersion, key QMThirdSDKListURL,
        // with a built-in URL given as the last argument. The same pattern feeds the permission
        // and child-protection rows below, each with its own key.
        PolicyItem(
            activity,
            sdksUrl,
            3,
            requireBinding.thirdPartySdkItem.root,
            ParentCenterItemFactory.titleItem(getString(R.string.policy_about_thirdpart_sdk))
        ).bind2()

        // 应用权限 (policy type 4)
        val appPermissionsUrl = ConfigureCenterImpl.getInstance().getString(
            "AppVersion",
            "QMApplyPermissionListURL",
            "http://cdn.example/storages/app-permissions.html"
        )
        PolicyItem(
            activity,
            appPermissionsUrl,
            4,
            requireBinding.permissionsItem.root,
            ParentCenterItemFactory.titleItem(getString(R.string.policy_about_permissions))
        ).bind2()

        // 儿童信息保护指引 (policy type 5)
        val childProtectionUrl = ConfigureCenterImpl.getInstance().getString(
            "AppVersion",
            "QMChildInfoProtectionURL",
            "http://cdn.example/storages/child-protection.html"
        )
        PolicyItem(
            activity,
            childProtectionUrl,
            5,
            requireBinding.childProtectionItem.root,
            ParentCenterItemFactory.titleItem(getString(R.string.policy_about_child_protection))
        ).bind2()

        // 客服电话
        val titleSubtitleItem = ParentCenterItemFactory.titleSubtitleItem(getString(R.string.about_customer_service_telephone), getString(R.string.mine_company_phone))
        // The row gets the activity plus a title/subtitle pair made of the service-telephone label
        // and the phone string resource.
        PhoneItem(activity, requireBinding.customerServicePhone.root, titleSubtitleItem).bind2()
    }

    /**
     * Formats the fixed string "1.5.4" into the mine_version_code string resource; the installed
     * package version is not read here.
     */
    private fun showVersion() {
        val versionText = getString(R.string.mine_version_code, "1.5.4")
        requireBinding.versionText.text = versionText
    }

    /**
     * Reads the license image URL from ConfigureCenterImpl on each click, then passes the host
     * activity, that URL and the license title to ShowImageActivity.start.
     */
    private fun openBusinessLicense() {
        val ctx = activity

        val imageUrl = ConfigureCenterImpl.getInstance().getString(
            "AppVersion",
            "QMBusinessLicenseURL",
            "https://images.example/storages/business-license.png"
        )
        ShowImageActivity.start(ctx, imageUrl, getString(R.string.about_business_license))
    }

    override fun onDestroyView() {
        super.onDestroyView()

        binding = null
    }

    companion object Factory {

        /**
         * Returns a new fragment with no arguments; AboutAppActivity calls it only when none is
         * already found by tag.
         */
        fun create(): AboutAppFragment {
            return AboutAppFragment()
        }
    }
}
