/*
 * Shows one web page through AbstractWebViewFragment, taking its address and title from the
 * argument bundle that newInstance fills. onCreate turns the wide viewport off and copies the
 * address argument over the default url. getPageUrl reads that argument again and uses url as the
 * fallback. The back view triggers the activity's back handling. Most other overrides only log
 * lifecycle steps.
 */
package com.ximalaya.huibenguan.android

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talreto.common.android.lib.FineLib
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.bindBundle
import com.ximalaya.huibenguan.android.base.AbstractWebViewFragment

class WebViewFragment : AbstractWebViewFragment() {

    /**
     * This is the fallback address, used when no address argument was given.
     */
    private var url: String = "https://m.test.h5host.example/gatekeeper/ort-h5/"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        UtilLog.d(TAG, "------onCreateView ")
        UtilLog.printBundle(TAG, arguments)
        val view = super.onCreateView(inflater, container, savedInstanceState)

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilLog.d(TAG, "------onCreate")
        setWideViewportEnabled(false)
        UtilLog.printBundle(TAG, arguments)
        // A missing address argument leaves the default url in place.
        arguments?.getString(ARG_URI)?.let { url = it }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // hbBack must exist in the view the base class creates, otherwise findViewById returns
        // null and this call throws.
        view.findViewById<View>(R.id.hbBack).setOnClickListener { requireActivity().onBackPressed() }
        UtilLog.d(TAG, "------onViewCreated")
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
        // Supplies the title argument, or an empty string when none was passed.
        return arguments?.getString(ARG_TITLE) ?: ""
    }

    override fun getPageUrl(): String {
        // The argument is checked first, so a caller's address wins even if url was changed.
        return arguments?.getString(ARG_URI) ?: url
    }

    companion object {
        private const val ARG_URI = "arg.uri"
        private const val ARG_TITLE = "arg.title"
        fun newInstance(url: String?, title: String?): WebViewFragment {
            return WebViewFragment().bindBundle {
                putString(ARG_TITLE, title)
                putString(ARG_URI, url)
            }
        }
    }
}
