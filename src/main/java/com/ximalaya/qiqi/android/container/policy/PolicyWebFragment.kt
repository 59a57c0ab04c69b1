/*
 * Shows a web page on top of AbstractWebViewFragment, using the URL and title handed over in its
 * arguments. create stores both in the arguments bundle. onCreate copies the URL into webUrl,
 * which getUrl hands to the base class, and onViewCreated puts the title on a white head bar. The
 * remaining lifecycle overrides only log.
 */
package com.ximalaya.qiqi.android.container.policy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.talreto.common.android.lib.FineLib
import com.talreto.common.android.lib.util.bindBundle
import com.talreto.common.android.lib.util.UtilLog
import com.ximalaya.qiqi.android.base.AbstractWebViewFragment
import com.ximalaya.qiqi.android.container.navigation.dashboard.DashboardViewModel

class PolicyWebFragment : AbstractWebViewFragment() {

    /**
     * Fallback used only when the arguments hold no URL string. It is overwritten in onCreate
     * otherwise.
     */
    private var webUrl: String = "https://m.test.app.example/gatekeeper/ort-h5/"

    private val viewModel by activityViewModels<DashboardViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        UtilLog.d(TAG, "------onCreateView ")
        UtilLog.printBundle(TAG, arguments)

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilLog.d(TAG, "------onCreate")

        setWideViewPort(false)
        UtilLog.printBundle(TAG, arguments)

        // Any non-null URL argument replaces the fallback, even an empty one. For example,
        // PolicyActivity with no URL extra passes "", so getUrl returns "" rather than the
        // fallback. Because create always stores a non-null url, fragments built through it never
        // keep the fallback.
        arguments?.getString(KEY_URL)?.let {
            webUrl = it
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null title passed to create ends up here as an empty head bar title.
        val title = arguments?.getString(KEY_TITLE) ?: ""
        setupHeadBarWhite(view, title)
        UtilLog.d(TAG, "------onViewCreated title $title")
    }

    override fun onResume() {
        super.onResume()
        UtilLog.d(TAG, "----onResume font ${FineLib.customFontTf}")
    }

    override fun onDestroy() {
        super.onDestroy()
        UtilLog.d(TAG, "------onDestroy")
    }

    /**
     * Read by the base class. Its value is fixed once onCreate has run.
     */
    override fun getUrl(): String {
        return webUrl
    }

    override fun createNetworkErrorView(): String {
        return "dashboard test"
    }

    companion object Factory {
        private const val KEY_TITLE = "TITLE"
        private const val KEY_URL = "URL"

        /**
         * The bundle keys share their names with PolicyActivity's intent extras, but this fragment
         * reads only its own arguments.
         */
        fun create(url: String, title: String?) = PolicyWebFragment().apply {
            bindBundle {
                it.putString(KEY_TITLE, title)
                it.putString(KEY_URL, url)
            }
        }
    }

}
