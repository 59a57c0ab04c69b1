/*
 * Shows the account-cancellation page in the web view provided by AbstractWebViewFragment.
 * onCreate builds the page URL once and stores it in userLogOutUrl, which getPageUrl returns, so
 * onCreate must run before the base class asks for the URL. getUserAgentSuffix builds a combined
 * user-agent string and also pushes it to HybridEnv. The other overrides log lifecycle steps and
 * send the back button to the host activity.
 */
package com.ximalaya.huibenguan.android.container.logout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.talreto.common.android.lib.FineLib
import com.talreto.common.android.lib.util.UtilLog
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.AbstractWebViewFragment
import com.ximalaya.huibenguan.android.tool.StateUtils
import com.ximalaya.huibenguan.android.web.env.WebEnvironment
import com.ximalaya.ting.android.hybridview.HybridEnv

class LogoffWebFragment : AbstractWebViewFragment() {
    companion object {
        fun create(): LogoffWebFragment {
            return LogoffWebFragment()
        }
    }

    /**
     * Set only in onCreate; reading it before then throws, because it is lateinit.
     */
    private lateinit var userLogOutUrl: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        UtilLog.d(TAG, "------onCreateView ")
        UtilLog.printBundle(TAG, arguments)
        return super.onCreateView(inflater, container, savedInstanceState)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilLog.d(TAG, "------onCreate")
        setWideViewportEnabled(false)
        UtilLog.printBundle(TAG, arguments)
        // State 0 picks the test page; every other state picks the production page.
        val baseUrl = if (StateUtils.state == 0) {
            "http://static2.test.portal.example/yx/account-cancellation/last/dist/index.html"
        } else {
            "http://m.portal.example/account-cancellation/index.html"
        }
        // Appending the current time in milliseconds as v gives every fragment creation a
        // different query string, so each visit requests a distinct URL.
        userLogOutUrl = "$baseUrl?from=qimiaohuiben&v=${System.currentTimeMillis()}"
    }

    override fun getPageUrl(): String {
        return userLogOutUrl
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The back view is optional: if the layout has no hbBack, no listener is attached and
        // nothing fails.
        view.findViewById<View?>(R.id.hbBack)?.run {
            setOnClickListener(this@LogoffWebFragment::onBackClicked)
        }
        UtilLog.d(TAG, "------onViewCreated")
    }

    private fun onBackClicked(clicked: View) {
        requireActivity().onBackPressed()
    }

    override fun getUserAgentSuffix(): String {
        val version = WebEnvironment.getInstance(getApp()).clientInfo.version
        // Only state one selects the android_1 client suffix; every other state selects android_4.
        val userAgentClientIdSuffix = if (StateUtils.isStateOne()) {
            "android_1"
        } else {
            "android_4"
        }

        // Two formats are joined with a semicolon, new one first: for version 2.0 in state one the
        // result is xmly(qimeng)/2.0/android_1;iting(qimiaohuiben)/2.0/android_1.
        val oldUA = String.format("iting(%s)/%s/%s", "qimiaohuiben", version, userAgentClientIdSuffix)
        val newUA = String.format("xmly(qimeng)/%s/%s", version, userAgentClientIdSuffix)
        val userAgent = "$newUA;$oldUA"

        // Besides returning the string, each call also sets it globally on HybridEnv.
        HybridEnv.setUserAgent(userAgent)
        return userAgent
    }

    override fun onResume() {
        super.onResume()
        UtilLog.d(TAG, "----onResume font ${FineLib.customFontTf}")
    }

    override fun onDestroy() {
        super.onDestroy()
        UtilLog.d(TAG, "------onDestroy")
    }

    override fun inflateNetworkErrorView(): String {
        return ""
    }
}
