/*
 * Builds the parent-center page from one inflated layout. After the base head bar is set up,
 * initViews binds a holder object to each row, pairing a child view found by id with item data
 * from ParentCenterItemFactory. Only the head holder gets the fragment and the whole root view.
 * onResume and onPause send matching page-view and exit trace events, and the root view is dropped
 * in onDestroyView.
 */
package com.ximalaya.huibenguan.android.container.navigation.parentcenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.BaseFragment
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.items.ParentCenterCopyHolder
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.items.ParentCenterFeedbackHolder
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.items.ParentCenterHeadHolder
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.items.ParentCenterItemFactory
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.items.ParentCenterLinkHolder
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.items.ParentCenterSettingHolder
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.items.ParentCenterTextHolder
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.items.SettingItem
import com.ximalaya.ting.android.configurecenter.ConfigureCenterImpl
import com.ximalaya.ting.android.xmtrace.XMTraceApi

class ParentCenterFragment : BaseFragment() {

    /**
     * Holds the inflated layout only between onCreateView and onDestroyView; requireRootView
     * throws while it is null.
     */
    private var rootView: View? = null
    private val requireRootView: View get() = rootView!!

    override val layoutId: Int get() {
        return R.layout.fragment_parent_center
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(layoutId, container, false)

        setupHeadBar(requireRootView)

        initViews()

        return requireRootView
    }

    private fun initViews() {
        // Without an attached activity, no row is bound and the page keeps only its inflated
        // layout and head bar.
        val act = activity ?: return

        // Gets a plain SettingItem.ItemData, unlike the other rows, which get data built by
        // ParentCenterItemFactory.
        ParentCenterHeadHolder(
            act,
            this,
            requireRootView,
            SettingItem.ItemData()
        ).bind2()

        ParentCenterCopyHolder(
            act,
            requireRootView.findViewById(R.id.userId),
            ParentCenterItemFactory.userIdItem(act)
        ).bind2()

        ParentCenterTextHolder(
            act,
            requireRootView.findViewById(R.id.userNum),
            ParentCenterItemFactory.accountInfoItem(act)
        ).bind2()

        // Read on each view creation from group AppVersion, key QMRedeemUrl_Android, and handed to
        // the link holder for the exchange-member row.
        val redeemUrl = ConfigureCenterImpl.getInstance().getString(
            "AppVersion",
            "QMRedeemUrl_Android",
            ""
        )

        ParentCenterLinkHolder(
            act,
            redeemUrl,
            requireRootView.findViewById(R.id.exchangeMember),
            ParentCenterItemFactory.exchangeItem(act)
        ).bind2()

        ParentCenterFeedbackHolder(
            act,
            requireRootView.findViewById(R.id.feedback),
            ParentCenterItemFactory.feedbackItem(act)
        ).bind2()

        ParentCenterSettingHolder(
            act,
            requireRootView.findViewById(R.id.basicSetting),
            ParentCenterItemFactory.settingItem(act)
        ).bind2()
    }

    /**
     * Runs each time the page returns to the foreground, so coming back from a child screen sends
     * a fresh page-view event, paired with the exit event sent in onPause.
     */
    override fun onResume() {
        super.onResume()

        // page view event of the "me" page
        XMTraceApi.EventBuilder()
            .pageView(29891, "me_page")
            .addParam("currPage", "me_page")
            .send()
    }

    override fun onPause() {
        super.onPause()

        // page exit event of the "me" page
        XMTraceApi.EventBuilder()
            .pageExit(29892)
            .addParam("currPage", "me_page")
            .send()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        rootView = null
    }

    companion object Factory {

        /**
         * Returns a new fragment with no arguments; ParentCenterActivity calls it only when none
         * is found by tag.
         */
        fun create(): ParentCenterFragment {
            return ParentCenterFragment()
        }
    }
}
