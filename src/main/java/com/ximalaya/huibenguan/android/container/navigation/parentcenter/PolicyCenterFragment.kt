/*
 * Builds the policy screen, a list of five agreement rows that each open a policy page.
 * onCreateView inflates layoutId, sets the head bar and then binds the rows. Each row is a
 * PolicyItem holding a URL, a tracking id from 1 to 5, its row view and a title-only ItemData. The
 * first two URLs are fixed. The other three are read from ConfigureCenterImpl, with a built-in
 * default for each. The inflated root is stored in binding, which is cleared in onDestroyView, so
 * row lookups only work while the view exists.
 */
package com.ximalaya.huibenguan.android.container.navigation.parentcenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.BaseFragment
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.items.ParentCenterItemFactory
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.items.PolicyItem
import com.ximalaya.ting.android.configurecenter.ConfigureCenterImpl

/**
 * description ：协议页面
 */
class PolicyCenterFragment :
    BaseFragment() {

    companion object {
        /**
         * A getter, so each access builds a new fragment instead of reusing one.
         */
        val create get() = PolicyCenterFragment()
    }

    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment does not hold onto a
     * destroyed view.
     */
    private var binding: View? = null

    /**
     * Throws if read outside the window between onCreateView and onDestroyView, because binding is
     * null there.
     */
    private val inflateNetworkErrorView
        get() = binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        binding = inflater.inflate(layoutId, container, false)

        setupHeadBar(inflateNetworkErrorView, getString(R.string.about_app_policy))
        // Must run after the inflate above, since every row is looked up by id in the inflated
        // view.
        bindPolicyItems()
        return inflateNetworkErrorView
    }

    private fun bindPolicyItems() {
        // If the fragment has no activity, no row is bound and the rows stay as laid out, with no
        // click handlers.
        val context = this.activity ?: return

        PolicyItem(
            context,
            "http://files.example/storages/policy/user-agreement.html",
            1,
            inflateNetworkErrorView.findViewById(R.id.policyAboutUser),
            ParentCenterItemFactory.titleItem(getString(R.string.policy_about_user))
        ).bind()

        PolicyItem(
            context,
            "https://m.policy.example/privacy?type=1",
            2,
            inflateNetworkErrorView.findViewById(R.id.policyAboutPrivacy),
            ParentCenterItemFactory.titleItem(getString(R.string.policy_about_privacy))
        ).bind()

        // The configured value under group "AppVersion" and the given key wins; the third argument
        // is used when nothing is configured.
        PolicyItem(
            context,
            ConfigureCenterImpl.getInstance().getString(
                "AppVersion",
                "QMThirdSDKListURL",
                "http://files.example/storages/policy/third-party-sdk.html"
            ),
            3,
            inflateNetworkErrorView.findViewById(R.id.policyAboutThirdpartSdk),
            ParentCenterItemFactory.titleItem(getString(R.string.policy_about_thirdpart_sdk))
        ).bind()

        PolicyItem(
            context,
            ConfigureCenterImpl.getInstance().getString(
                "AppVersion",
                "QMApplyPermissionListURL",
                "http://files.example/storages/policy/permissions.html"
            ),
            4,
            inflateNetworkErrorView.findViewById(R.id.policyAboutPermissions),
            ParentCenterItemFactory.titleItem(getString(R.string.policy_about_permissions))
        ).bind()

        PolicyItem(
            context,
            ConfigureCenterImpl.getInstance().getString(
                "AppVersion",
                "QMChildInfoProtectionURL",
                "http://files.example/storages/policy/child-protection.html"
            ),
            5,
            inflateNetworkErrorView.findViewById(R.id.policyAboutChildProtection),
            ParentCenterItemFactory.titleItem(getString(R.string.policy_about_child_protection))
        ).bind()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }


    /**
     * Read by onCreateView when inflating, so the layout must contain every row id used in
     * bindPolicyItems.
     */
    override val layoutId: Int
        get() = R.layout.fragment_policy_center
}
